package viva.android.player;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import viva.android.ad.AdInfo;
import viva.android.ad.OnAdClickedListener;
import viva.android.cache.CacheManager;
import viva.reader.fragments.SettingFragment;
import viva.util.Log;

public class ArticleItem extends PageItem implements View.OnClickListener {

	private static final String TAG = ArticleItem.class.getSimpleName();

	private ViewGroup mLayout;

	private WebView mPageWebView;

	private ImageView mBannerImageView;

	/**
	 * Null when the short constructor is used; the banner is then hidden.
	 */
	private AdInfo mBannerAdInfo;
	private ProgressBar mProgressBar;
	private TextView mPageIndicatorTextView;
	private TextView mPageErrorMsgTextView;

	/**
	 * Zero-based page index, used both for the indicator text and for the cache lookup.
	 */
	private int mPageIndex;
	private int mPageCount;

	private Zine mZine;

	private UnbelievableChromeClient chromeClient;

	private CacheManager mCacheManager;

	public ArticleItem(int pageCount, int pageIndex, Zine zine,
			PageItemParams pageParams, Context context,
			PageJsInterface jsInterface, CacheManager cacheManager,
			UserBehavior userBehavior) {

		// Article page with no banner ad and no banner listener.
		this(pageCount, pageIndex, zine, pageParams, context, jsInterface,
				null, null, cacheManager, userBehavior);
	}

	public ArticleItem(int pageCount, int pageIndex, Zine zine,
			PageItemParams pageParams, Context context,
			PageJsInterface jsInterface, AdInfo adInfo,
			OnAdClickedListener bannerListener, CacheManager cacheManager,
			UserBehavior userBehavior) {

		super(context, pageParams, userBehavior);

		mPageCount = pageCount;
		mPageIndex = pageIndex;
		mZine = zine;
		mBannerAdInfo = adInfo;
		this.bannerListener = bannerListener;
		mCacheManager = cacheManager;
		// Runs last because it may call onPageFinish, which needs mZine, mPageIndex and the other
		// fields set above.
		initLayout(context, jsInterface);

	}

	private void initLayout(Context context, PageJsInterface jsInterface) {

		mLayout = (ViewGroup) View.inflate(context,
				solnorix.reader.R.layout.vp_page_item, null);
		mBannerImageView = (ImageView) mLayout
				.findViewById(solnorix.reader.R.id.banner_imageview);
		mProgressBar = (ProgressBar) mLayout
				.findViewById(solnorix.reader.R.id.loading_progress);
		mPageWebView = (WebView) mLayout
				.findViewById(solnorix.reader.R.id.page_webview);
		mPageIndicatorTextView = (TextView) mLayout
				.findViewById(solnorix.reader.R.id.vp_article_item_indicator);
		// The indicator is one-based, so index 0 of 12 shows "1/12". When the position is negative
		// or itemCount is not positive, the text is left as the layout defines it.
		if (params.position >= 0 && params.itemCount > 0) {
			mPageIndicatorTextView.setText((mPageIndex + 1) + "/" + mPageCount);
		}
		mPageErrorMsgTextView = (TextView) mLayout
				.findViewById(solnorix.reader.R.id.vp_article_item_error_msg);

		WebSettings settings = mPageWebView.getSettings();
		// JavaScript is required for the javascript: calls this class makes: viewToBack,
		// viewToFront, switchVideo and setViewMode.
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		mPageWebView.setHorizontalScrollBarEnabled(false);
		mPageWebView.setBackgroundColor(0);
		chromeClient = new UnbelievableChromeClient();
		mPageWebView.setWebViewClient(new WebClient());
		mPageWebView.setWebChromeClient(chromeClient);
		mPageWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		if (jsInterface != null) {
			// Page scripts reach the interface as the global object named Android.
			mPageWebView.addJavascriptInterface(jsInterface, "Android");
		}

		// The banner image is set only if the cached bitmap file exists; otherwise the view stays
		// visible with whatever the layout gives it. With no ad info or no pic1, the banner is
		// hidden.
		if (mBannerAdInfo != null && mBannerAdInfo.pic1 != null) {
			String path = mCacheManager
					.getAdBitmapCachePath(mBannerAdInfo.pic1);
			if (new File(path).exists()) {
				mBannerImageView.setImageURI(Uri.parse(path));
			}
		} else {
			mBannerImageView.setVisibility(View.GONE);
		}
		// The listener is attached even when the banner is hidden; onClick itself checks for a
		// listener.
		mBannerImageView.setOnClickListener(this);

		// whether has cache
		String cachePath = mZine.getCachedPagePath(mPageIndex);
		// A null path means the page is not cached, so it waits for an outside call to
		// onPageFinish.
		if (cachePath != null) {
			onPageFinish(cachePath);
		} else {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Calls the page's own viewToBack function, which only has an effect once a page defining it
	 * has loaded.
	 */
	public void pauseVideo() {
		if (mPageWebView != null) {
			Log.e("pause","articleItem pause video:");
			mPageWebView.loadUrl("javascript:viewToBack();");
		}
	}

	public void initVideo() {
		if (mPageWebView != null) {
			mPageWebView.loadUrl("javascript:viewToFront();");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "consumed onKeyDown");		
		// Back first closes a fullscreen custom view if one is showing, and consumes the key.
		// Otherwise the base class handles it.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Log.d(TAG, "consumed KeyEvent.KEYCODE_BACK");
			if(chromeClient.canBack()){
				Log.d(TAG, "consumed canBack");
				chromeClient.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		// Reports the banner ad's first focus entry, so focusList is expected to hold at least one
		// item whenever a listener is set.
		if (view == mBannerImageView && bannerListener != null) {
			bannerListener.onFocusClicked(mBannerAdInfo,
					mBannerAdInfo.focusList.get(0));
		}
	}

	@Override
	public void onPageFinish(String path) {
		super.onPageFinish(path);
		StringBuffer url = new StringBuffer("file://");
		url.append(path);
		// Both settings are read on every load, so a reload picks up changes made in settings.
		final int fontSize = SettingFragment.getFontSize(getContext());
		final boolean isNightMode = SettingFragment
				.isNightTheme(getContext());
		url.append("?setFontSize#" + fontSize);
		if (isNightMode) {
			url.append("&setViewMode#1");
		}
		Log.d(TAG, "onPageFinish url:" + url.toString());
		mPageWebView.loadUrl(url.toString());
	}

	@Override
	public void onPageError() {
		super.onPageError();
		mProgressBar.setVisibility(View.GONE);
		mPageErrorMsgTextView.setVisibility(View.VISIBLE);
	}

	@Override
	public ViewGroup getLayout() {
		return mLayout;
	}

	@Override
	public String getTitle() {
		// Returns whatever the WebView reports as the title of the loaded page.
		String title = mPageWebView.getTitle();
		return title;
	}

	public AdInfo getBannerAdInfo() {
		return this.mBannerAdInfo;
	}

	/**
	 * No null check is needed here; onClick already ignores a null listener.
	 */
	public void setBannerListener(OnAdClickedListener listener) {
		this.bannerListener = listener;
	}

	@Override
	public void setNightMode(boolean bln) {

		// The page script receives '1' for night mode and '0' for day mode.
		int i = bln ? 1 : 0;
		mPageWebView.loadUrl("javascript:setViewMode('" + i + "')");

	}

	class WebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView webview, String url) {
			// Every link is opened by an external activity, and returning true keeps the WebView
			// on the current page. NEW_TASK lets this start from a non-Activity context. When no
			// activity can handle the link, it is only logged.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				webview.getContext().startActivity(i);
			} catch (ActivityNotFoundException e) {
				Log.e(TAG, "no activity for url:" + url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Runs for each finished load: it hides the spinner, reveals the WebView, marks the
			// page finished, then calls the page's switchVideo function.
			mProgressBar.setVisibility(View.GONE);
			mPageWebView.setVisibility(View.VISIBLE);
			setPageState(PAGE_STATE_FINISH);
			view.loadUrl("javascript:switchVideo();");
		}
	}

	private OnAdClickedListener bannerListener;

	private class UnbelievableChromeClient extends WebChromeClient {

		/**
		 * Non-null exactly while a fullscreen view is attached; canBack relies on this.
		 */
		private View myView = null;
		private CustomViewCallback myCallback = null;

		public boolean canBack() {
			return (myView != null);
		}

		public void goBack() {
			onHideCustomView();
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// A second request while a view is already showing is refused at once by reporting it
			// as hidden.
			if (myView != null) {
				callback.onCustomViewHidden();
				return;
			}

			FrameLayout contentView = (FrameLayout) mLayout.getRootView()
					.findViewById(android.R.id.content);
			ViewGroup parent = (ViewGroup) contentView
					.findViewById(solnorix.reader.R.id.vp_root);
			// Hides the viewer root so the custom view fills the activity content area;
			// onHideCustomView restores it. This requires vp_root to be present in the window.
			parent.setVisibility(View.GONE);
			view.setBackgroundColor(Color.BLACK);
			// Forces the custom view to fill its parent whether or not it came with layout params.
			ViewGroup.LayoutParams params = view.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			} else {
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			view.setLayoutParams(params);
			contentView.addView(view);
			myView = view;
			myCallback = callback;
			// Keeps onKeyDown pointing at the client that holds the shown view.
			chromeClient = this;
		}

		@Override
		public void onHideCustomView() {
			if (myView != null) {
				// The callback is notified once and then cleared, so a repeated hide does not
				// notify it twice.
				if (myCallback != null) {
					myCallback.onCustomViewHidden();
					myCallback = null;
				}

				FrameLayout contentView = (FrameLayout) mLayout.getRootView()
						.findViewById(android.R.id.content);
				ViewGroup parent = (ViewGroup) contentView
						.findViewById(solnorix.reader.R.id.vp_root);
				contentView.removeView(myView);
				parent.setVisibility(View.VISIBLE);
				myView = null;
			}
		}
	}
}
