package viva.android.player;

import java.io.Serializable;

/**
 * It extends Serializable, so implementations can be put in Intent or Bundle extras.
 */
public interface PageJsInterface extends Serializable {
	/**
	 * 供H5调用的action接口
	 * 
	 * @param action
	 */
	void call(String action);

	/**
	 * 供H5调用原生浏览图片的接口
	 * 
	 * @param paths
	 */
	void actionPopPictures(String paths);

}
