/*
 * WebView that lets page content go fullscreen by adding the view given to onShowCustomView to the
 * activity's content frame and hiding the layout with id vp_root, then undoing both on hide.
 * mCustomView and mCustomViewCallback hold the one view shown. inCustomView and hideCustomView let
 * the host check for and leave that state, and Back steps back through web history only while no
 * custom view is shown.
 */
package viva.android.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import viva.util.Log;

import solnorix.reader.R;

public class HTML5WebView extends WebView {
	
	static final String TAG = "HTML5WebView";

	/**
	 * Every constructor calls init, so the chrome client is set whichever one the inflater uses.
	 */
	private void init(Context context) {
		mWebChromeClient = new MyWebChromeClient();
		

		setWebChromeClient(mWebChromeClient);
		
		Log.d(TAG, "initinitinitinitinitinit" + (mWebChromeClient == null));

	}

	public HTML5WebView(Context context) {
		super(context);
		init(context);
	}

	public HTML5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HTML5WebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private MyWebChromeClient mWebChromeClient;
	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;

	private class MyWebChromeClient extends WebChromeClient {

		// 请求全屏充当播放器的插件，JS要请求全屏
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			Log.d(TAG, "onShowCustomViewonShowCustomViewonShowCustomView");
			
			// Only the first custom view is tracked. A later request is reported hidden straight
			// away through its callback and is not added.
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}

			FrameLayout activityNonVideoView = (FrameLayout) getRootView()
					.findViewById(android.R.id.content);
			
			view.setBackgroundColor(Color.BLACK);
			// 隐藏原视图
			ViewGroup viewGroup = (ViewGroup) activityNonVideoView.findViewById(R.id.vp_root);
			viewGroup.setVisibility(View.GONE);

			// 将JS需要播放的视图添加进来
			activityNonVideoView.addView(view);

			mCustomView = view;
			mCustomViewCallback = callback;

		}

		@Override
		public void onHideCustomView() {
			Log.d(TAG, "onHideCustomViewonHideCustomViewonHideCustomViewonHideCustomView" + (mCustomView==null));
			
			// Hide the custom view.
			if (mCustomView != null) {

				// 移除假的全屏View
				FrameLayout fullScreen = (FrameLayout) getRootView()
						.findViewById(android.R.id.content);
				fullScreen.removeView(mCustomView);

				// Hide the custom view.
				mCustomView.setVisibility(View.GONE);

				// Null out the custom view.
				mCustomView = null;

				// The callback is told only after the view is removed and mCustomView is cleared,
				// so a new show request is accepted afterwards.
				mCustomViewCallback.onCustomViewHidden();

				// 显示原视图
				ViewGroup viewGroup = (ViewGroup) fullScreen.findViewById(R.id.vp_root);
				viewGroup.setVisibility(View.VISIBLE);

			}
		}

	}
	
	public boolean inCustomView() {
		return (mCustomView != null);
	}
	
	/**
	 * Does nothing when no custom view is shown, because onHideCustomView checks mCustomView
	 * first.
	 */
	public void hideCustomView() {
		mWebChromeClient.onHideCustomView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			Log.d(TAG, "onKeyDownonKeyDownonKeyDownonKeyDown" + (mCustomView==null));
			// While a custom view is shown, or there is no history, the key falls through to
			// WebView's default handling.
			if ((mCustomView == null) && canGoBack()) {
				Log.d(TAG, "canGoBackcanGoBackcanGoBackcanGoBack");
				goBack();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
}
