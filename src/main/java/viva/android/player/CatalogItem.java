/*
 * Shows a table-of-contents page in a WebView. It works like the article page but has no banner,
 * font size or video handling. The constructor loads the zine's cached catalog file for
 * mCatalogIndex at once, or else shows a spinner until onPageFinish is called. Night mode is
 * passed in the URL when the page loads, and through JavaScript by setNightMode later.
 */
package viva.android.player;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import viva.reader.fragments.SettingFragment;
import viva.util.Log;

public class CatalogItem extends PageItem {
	
	private static final String TAG=CatalogItem.class.getSimpleName();
	
	private ViewGroup mLayout;
	
	private WebView mPageWebView;
	
	private ProgressBar mProgressBar;
	
	private TextView mPageErrorMsgTextView;
	
	private Zine mZine;
	
	/**
	 * Index passed to the zine to look up the cached catalog file.
	 */
	private int mCatalogIndex;
	
	public CatalogItem(int catalogIndex,Zine zine,PageItemParams pageParams,Context context,
			CatalogJsInterface jsInterface,
			UserBehavior userBehavior){
		
		super(context,pageParams,userBehavior);
		
		mZine = zine;
		mCatalogIndex = catalogIndex;
		// Runs last because it may call onPageFinish, which needs mZine and mCatalogIndex.
		init(context,jsInterface);
		
	}
	
	private void init(Context context,CatalogJsInterface jsInterface){
		//init ui
		mLayout = (ViewGroup) View.inflate(context, solnorix.reader.R.layout.vp_catalog_item, null);
		mProgressBar=(ProgressBar) mLayout.findViewById(solnorix.reader.R.id.loading_progress);
		mPageWebView=(WebView) mLayout.findViewById(solnorix.reader.R.id.page_webview);
		mPageErrorMsgTextView = (TextView)mLayout.findViewById(solnorix.reader.R.id.vp_article_item_error_msg);
		

		WebSettings settings = mPageWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		mPageWebView.setHorizontalScrollBarEnabled(false);
		mPageWebView.setBackgroundColor(0);
		// WebClient does not override shouldOverrideUrlLoading, so links follow the WebViewClient
		// default and load inside this WebView.
		mPageWebView.setWebViewClient(new WebClient());
		mPageWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		
		if(jsInterface != null){
			// Registered under the name Android; without an interface, the page has no native
			// object to call.
			mPageWebView.addJavascriptInterface(jsInterface, "Android");
		}
		
		//whether has cache
		String cachePath = mZine.getCachedCatalogPath(mCatalogIndex);
		if(cachePath != null){
			onPageFinish(cachePath);
		} else {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public View getLayout(){
		return mLayout;
	}
	
	@Override
	public void onPageFinish(String path){
		super.onPageFinish(path);
		StringBuffer url=new StringBuffer("file://");
		url.append(path);
		final boolean isNightMode = SettingFragment.isNightTheme(getContext());
		if (isNightMode) {
			url.append("?setViewMode#1");
		}
		Log.d(TAG, "onPageFinish url:"+url.toString());
		mPageWebView.loadUrl(url.toString());
	}
	
	@Override
	public void onPageError() {
		super.onPageError();
		mProgressBar.setVisibility(View.GONE);
		mPageErrorMsgTextView.setVisibility(View.VISIBLE);
	}

	@Override
	public String getTitle() {
		// A fixed title, whatever the page content.
		return "目录";
	}
	
	class WebClient extends WebViewClient{
		
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mProgressBar.setVisibility(View.GONE);
			mPageWebView.setVisibility(View.VISIBLE);
			// Unlike the article page, no script call follows the finished load.
			setPageState(PAGE_STATE_FINISH);
		}
	}

	@Override
	public void setNightMode(boolean bln) {
		
		// The page script receives '1' for night mode and '0' for day mode.
		int i = bln ? 1 : 0;
		mPageWebView.loadUrl("javascript:setViewMode('" + i + "')");
		
	}
}
