/*
 * Callback taking an ad together with one of its AdFocus hot areas.
 */
package viva.android.ad;

public interface OnAdClickedListener {

	public void onFocusClicked(AdInfo adInfo, AdInfo.AdFocus adFocus);
}
