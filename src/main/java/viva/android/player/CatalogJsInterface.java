/*
 * A callback that takes a JSON string, registered on catalog WebViews as "Android".
 */
package viva.android.player;

import java.io.Serializable;

public interface CatalogJsInterface extends Serializable{

	public void actionForwardPage(String strJson);
}
