/*
 * Acts as an in-app web browser for a URL passed as intent data, and shows the title extra once a
 * page finishes loading. Link clicks are intercepted: media files and .apk links go to external
 * viewers through ACTION_VIEW intents, phone numbers and tel: links go to the dialer, and all
 * other URLs load in the same WebView. The close button steps back through the WebView history
 * before it finishes the activity.
 */
package viva.reader.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import viva.reader.app.BaseFragmentActivity;
import viva.util.Log;

import solnorix.reader.R;

public class BrowseActivity extends BaseFragmentActivity implements View.OnClickListener{
	public static final String EXTRA_KEY_WAP_NAME = "wap_name"; 
	WebView webView;
	String wapUrl;
	String title;
	private ImageView close;
	private ImageView reflash;
	private TextView webtitle;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must be requested before setContentView; it enables the window progress bar that
		// onProgressChanged drives.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.browse_layout);
		String wapName = getIntent().getStringExtra(EXTRA_KEY_WAP_NAME);
		if(wapName!=null){
			title=wapName;
		}
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		
		close = (ImageView) findViewById(R.id.close_common);
		reflash = (ImageView) findViewById(R.id.browse_layout_reflash);
		close.setOnClickListener(this);
		reflash.setOnClickListener(this);
		webtitle = (TextView) findViewById(R.id.common_title_textview);
		webtitle.setText(R.string.webview_title);
		webView.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				webtitle.setText("loading...");
				// Window progress runs from 0 to 10000, so the WebView's 0 to 100 is multiplied by
				// 100, e.g. 45 becomes 4500.
				setProgress(newProgress*100);
				if(newProgress >= 100){
					// At 100 the title extra replaces "loading..."; if the extra was absent, title
					// is still null here.
					webtitle.setText(title);
				}
			}
			
		});
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// deal with some special kind of urls
				try {
					// The checks run in this order: audio or video, then .apk, then bare phone
					// numbers, then tel: links that are not http URLs, and only then loading in
					// the WebView.
					if(!onlinePlayer(url, view) && !onDownload(url, view)) {
						if (PhoneNumberUtils.isGlobalPhoneNumber(url)) {
							Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + url));
							startActivity(intent);
						} else if(url.contains("tel:") && !URLUtil.isHttpUrl(url)) {
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
							startActivity(intent);
						}else{
							view.loadUrl(url);
						}
					}
				} catch (ActivityNotFoundException e) {
					// A URL that no installed app can open is logged, and the click is otherwise
					// ignored.
					Log.e("BrowseActivity", "no activity for url:" + url);
				}
				// Returning true tells the WebView the URL was handled here, so it never navigates
				// on its own; the final else branch loads the URL explicitly.
				return true;
			}
		});

		wapUrl=getIntent().getDataString();
		if (wapUrl != null) {
			// A media URL given as the starting address opens the player and returns early, which
			// leaves the WebView blank.
			if(onlinePlayer(wapUrl, webView))
				return;
			webView.loadUrl(wapUrl);
		}

		webView.requestFocus();
	}
	
	/**
	 * Online audio and video player.
	 * @return true if object is executed,false if object is ignored
	 */
	public boolean onlinePlayer(String url, View view){
		boolean flag=false;
		// The suffix checks are case-sensitive, so ".MP4" is not matched; both .mp4 and .3gp open
		// as video/mp4.
		if(url.endsWith(".mp4") || url.endsWith(".3gp")){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(url);
			intent.setDataAndType(uri, "video/mp4");
			view.getContext().startActivity(intent);
			flag=true;
		}
		if(url.endsWith(".mp3")){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);
				intent.setDataAndType(uri, "audio/mp3");
				view.getContext().startActivity(intent);
				flag=true;
		}
		return flag;
	}
	
	/**
	 *  Online download Apk
	 */
	public boolean onDownload(String url, View view){
		if(url.endsWith(".apk")){
			Uri uri = Uri.parse(url);
			Intent hIntent = new Intent(Intent.ACTION_VIEW, uri);
			view.getContext().startActivity(hIntent);
			return true;
		}
		return false;
	}
	public void setFullScreenMode() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	@Override
	protected void onPause() {
		// Stops any page load while the activity is paused.
		webView.stopLoading();
		super.onPause();
	}
	public static void invoke(Context ctx,String title,String url){
		// A null url starts nothing.
		if(url != null){
			Intent intent = new Intent();
			intent.setClass(ctx, BrowseActivity.class);
			intent.putExtra(BrowseActivity.EXTRA_KEY_WAP_NAME, title);
			intent.setData(Uri.parse(url));
			ctx.startActivity(intent);
		}
	}
	public boolean isPhoneNumberValid(String phoneNumber)
	{
		boolean isValid = false;
		// Both patterns take eleven digits, grouped 3-3-5 or 3-4-4, with optional parentheses
		// around the first group and an optional space or hyphen after each group; e.g.
		// "123-4567-8901" matches the second pattern.
		String expression = "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{5})$";
		String expression2 = "^\\(?(\\d{3})\\)?[- ]?(\\d{4})[- ]?(\\d{4})$";
		CharSequence inputStr = phoneNumber;

		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(inputStr);
		Pattern pattern2 = Pattern.compile(expression2);
		Matcher matcher2 = pattern2.matcher(inputStr);

		if(matcher.matches()||matcher2.matches())
		{
			isValid = true;
		}
		Log.d("BrowseActivity", "isPhoneNumberValid==="+isValid);
		return isValid;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.close_common:
			// Close goes back one history entry while there is one, and finishes the activity only
			// from the first page.
			if(webView.canGoBack()){
				webView.goBack();
			}else{
				finish();
			}
			break;
		case R.id.browse_layout_reflash:
			webView.reload();
			break;
		}
	}
	@Override
	public String getPageID() {
		return null;
	}
}
