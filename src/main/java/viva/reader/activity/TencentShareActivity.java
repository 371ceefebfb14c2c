/*
 * Runs a web sign-in for a share account, stores the returned credentials and hands the share on
 * to ShareContentActivity. onCreate restores the share fields, sets up the WebView and runs
 * ShareRequest with REQUEST_GET_URL; afterGetUrl Base64-decodes the result and loads it. When a
 * loaded page's URL carries openid and openkey, its query becomes authText, and a REQUEST_GET_AUTH
 * run posts it through YoucanClient. afterGetAuthSuccess then saves the credentials in the
 * share_tencent preferences and finishes. sp is first set in getAuthRequestContentHandler, so the
 * auth result can only be handled after that background step, and pd is shared by the task and the
 * page-progress callback.
 */
package viva.reader.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import viva.reader.app.BaseFragmentActivity;
import viva.reader.common.CommonUtils;
import viva.reader.contenthandler.TencentContentHandler;
import viva.reader.contenthandler.TencentRequestContentHandler;
import viva.reader.net.YoucanClient;
import viva.util.Base64;
import viva.util.Log;

import solnorix.reader.R;

public class TencentShareActivity extends BaseFragmentActivity 
{
	/**
	 * Bundle keys written by invoke and read by onCreate, so both sides must use the same names.
	 */
	private static final String VMAG_ID = "vmagid";
	private static final String ARTICLE_ID = "articleid";
	private static final String PAGE_NUM = "pageNum";
	private static final String PAGE_INDEX = "pageIndex";
	private static final String AD_ID = "ADId";
	private static final String CONTENT = "content";
	private static final String SHARE_KEY = "sharekey";
	private static final String AD_COMPEX= "adcompex";
	
	/**
	 * Preference file and keys that hold the stored credentials; tencentBind reads them and
	 * afterGetAuthSuccess writes them.
	 */
	public static final String SP_TENCENT = "share_tencent";
	public static final String ACCESS_TOKEN_KEY = "access_token";
	/**
	 * Boolean flag that stays true until a first-bind request succeeds; after that,
	 * getAuthRequestContentHandler can send mode 2.
	 */
	public static final String IS_FIRST_BIND = "first_bind";
	public static final String EXPIRES_IN_KEY = "expires_in";
	public static final String OPENID_KEY = "openid";
	public static final String OPENKEY_KEY = "openkey";
	public static final String REFRESH_TOKEN_KEY = "refresh_token";
	
	private static final String MODE_LIST = "modeList";
	/**
	 * Request codes passed to ShareRequest.execute; doInBackground switches on them and returns
	 * null for any other value.
	 */
	public static final int REQUEST_GET_URL = 1001;
	public static final int REQUEST_GET_AUTH = 1002;
	private String vmagId;
	private String articleId;
	private int adId;
	private int pageNum;
	private int pageIndex;
	private String content;
	private String request_msg;
	private String key;
	private boolean isad;
	/**
	 * Query part of the callback URL, set in onPageFinished and read on the background thread by
	 * getAuthRequestContentHandler.
	 */
	public String authText;
	WebView webView;
	String openid;
	String openkey;
	String expires_in;
	String access_token;
	String refresh_token;
	
	/**
	 * Shared loading dialog. Either ShareRequest.onPreExecute or onProgressChanged creates it on
	 * first need, and whichever finishes dismisses it.
	 */
	ProgressDialog pd;
	ProgressDialog waiting;
	/**
	 * Assigned in getAuthRequestContentHandler; afterGetAuthSuccess relies on that step having
	 * already run.
	 */
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	WebViewClient viewClient;
	
	private String title;
	private String imageID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tencent_share_layout);
		
		ImageView btn_back = (ImageView)findViewById(R.id.close_common);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		((TextView)(findViewById(R.id.common_title_textview))).setText(R.string.tencent_weibo_auth);
		
		// Restored state is read when it holds the share keys, else the launch extras. If both are
		// null, the first read throws inside the try and every field keeps its default.
		Bundle bundle=savedInstanceState;
		
		if(bundle==null||!bundle.containsKey(VMAG_ID)){
			Intent intent = getIntent();
			bundle = intent.getExtras();
		}
		try{
			vmagId = bundle.getString(VMAG_ID);
			articleId = bundle.getString(ARTICLE_ID);
			pageNum = bundle.getInt(PAGE_NUM);
			pageIndex = bundle.getInt(PAGE_INDEX);
			adId = bundle.getInt(AD_ID);
			content = bundle.getString(CONTENT);
			key = bundle.getString(SHARE_KEY);
			isad = bundle.getBoolean(AD_COMPEX);
			title = bundle.getString("title");
			imageID = bundle.getString("imageID");
		}catch(Exception e){
			e.printStackTrace();
		}
		init();
		// tencentBind's result is only logged, and the web flow starts either way.
		Log.d("TencentShareActivity", "isBind===" + tencentBind(this));
		new ShareRequest().execute(REQUEST_GET_URL);
	}

	private void init() 
	{
		webView = (WebView)findViewById(R.id.tencent_share_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) 
			{
				Log.d("TencentShareActivity", "--------------------onFpageFinished");
				// The callback is recognised by both parameters following an ampersand. For a page
				// ending in ?x=1&openid=A&openkey=B, authText becomes x=1&openid=A&openkey=B; a
				// URL with no question mark gives index -1, so authText is the whole URL.
				if(url.contains("&openid")&&url.contains("&openkey"))
				{
					int index = url.indexOf("?");
					authText = url.substring(index+1, url.length());
					new ShareRequest().execute(REQUEST_GET_AUTH);
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				Log.d("TencentShareActivity", "--------------------onReceivedError");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
				Log.d("TencentShareActiivty", "url============"+url);
				// Each navigated URL is loaded here and true is returned, which keeps the flow
				// inside this WebView where onPageFinished can see the callback URL.
				webView.loadUrl(url);
				return true;
			}
		});
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) 
			{
				Log.d("TencentShareActivity", "onProgressChange===="+newProgress);
				// Below 100 the shared dialog is shown only if it is hidden, and at 100 it is
				// dismissed, so repeated progress calls do not stack dialogs.
				if(newProgress<100)
				{
					if(pd==null)
					{
						pd = new ProgressDialog(TencentShareActivity.this);
					}
					if(pd!=null&&!pd.isShowing())
					{
						pd.setMessage(getString(R.string.tencent_loading_tip));
						pd.setCancelable(false);
						pd.show();
					}
				}
				else 
				{
					if(pd!=null)
					{
						pd.dismiss();
					}
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		
	}

	/**
	 * Reports bound only when all five credential keys are stored. Because afterGetAuthSuccess
	 * writes only non-empty values, a field the server leaves empty on a first bind stays absent
	 * and keeps this false.
	 */
	public static boolean tencentBind(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(SP_TENCENT, Context.MODE_PRIVATE);
		// Only whether each credential is stored is logged, never its value
		Log.d("TencengShareActivity", "token_key=="+(sp.getString(ACCESS_TOKEN_KEY, null)!=null)
									+" expires_in_key=="+sp.getString(EXPIRES_IN_KEY, null)
									+"openid=="+sp.getString(OPENID_KEY, null)
									+"openkey=="+(sp.getString(OPENKEY_KEY, null)!=null)
									+"refresh_token=="+(sp.getString(REFRESH_TOKEN_KEY, null)!=null));
		boolean isBind = sp.getString(ACCESS_TOKEN_KEY, null)!=null &&
						sp.getString(EXPIRES_IN_KEY, null)!=null&&
						sp.getString(OPENID_KEY, null)!=null&&
						sp.getString(OPENKEY_KEY, null)!=null&&
						sp.getString(REFRESH_TOKEN_KEY, null)!=null;
		return isBind;
	}
	
	class ShareRequest extends AsyncTask<Integer, Integer, Object>
	{

		@Override
		protected void onPreExecute() 
		{
			// Reuses the dialog the page-progress callback may already have created.
			if(pd==null)
			{
				pd = new ProgressDialog(TencentShareActivity.this);
			}
			pd.setMessage(getString(R.string.tencent_loading_tip));
			pd.setCancelable(false);
			pd.show();
			super.onPreExecute();
		}
		
		@Override
		protected Object doInBackground(Integer... params) 
		{
			Object object=null;
			switch(params[0])
			{
			case REQUEST_GET_URL:
				object = getTencentRequestContentHandler();
				break;
			case REQUEST_GET_AUTH:
				object = getAuthRequestContentHandler();
				break;
			default:
				break;
			}
			return object;
		}

		@Override
		protected void onPostExecute(Object result) 
		{
			// A null result from a failed request or parse matches neither branch, so only the
			// dialog is dismissed and the screen stays as it is.
			if(result instanceof TencentContentHandler)
			{
				afterGetAuthSuccess((TencentContentHandler)result);
			}
			else if(result instanceof TencentRequestContentHandler)
			{
				afterGetUrl((TencentRequestContentHandler)result);
			}
			if(pd!=null)
			{
				pd.dismiss();
			}
			super.onPostExecute(result);
		}
	}

	private void afterGetAuthSuccess(TencentContentHandler handler) 
	{
		// Only result code 0 saves credentials and goes on to sharing; any other code still shows
		// the server message and closes the screen.
		if(0==handler.getResultCode())
		{
			openid = handler.getOpeninid();
			openkey = handler.getOpenkey();
			expires_in = handler.getExpiresIn();
			access_token = handler.getAccessToken();
			refresh_token = handler.getRefreshToken();
			Log.e("afterGetAuthSucess", "openid="+openid+" openkey="+(openkey!=null)
									 +" expires_in=="+expires_in+" access_token=="+(access_token!=null)
									 +" resfesh_token=="+(refresh_token!=null));
			
			// sp here is the field set by getAuthRequestContentHandler during the same request.
			if(editor==null)
			{
				editor = sp.edit();
			}
			// Each value is written only if it is non-empty, so a missing field keeps whatever was
			// stored before. commit is synchronous, so the values are saved before they are read
			// back below.
			if(openid!=null&&!TextUtils.isEmpty(openid))
			{
				editor.putString(OPENID_KEY, openid);
				editor.commit();
			}
			if(openkey!=null&&!TextUtils.isEmpty(openkey))
			{
				editor.putString(OPENKEY_KEY, openkey);
				editor.commit();
			}
			if(expires_in!=null&&!TextUtils.isEmpty(expires_in))
			{
				editor.putString(EXPIRES_IN_KEY, expires_in);
				editor.commit();
			}
			if(access_token!=null&&!TextUtils.isEmpty(access_token))
			{
				editor.putString(ACCESS_TOKEN_KEY, access_token);
				editor.commit();
			}
			if(refresh_token!=null&&!TextUtils.isEmpty(refresh_token))
			{
				editor.putString(REFRESH_TOKEN_KEY, refresh_token);
				editor.commit();
			}
			
			// Without both ids there is nothing to share, so the credentials are only saved.
			if(vmagId!=null&&articleId!=null)
			{
				ArrayList<String> modeList = new ArrayList<String>();
				SharedPreferences sp = getSharedPreferences(SP_TENCENT, Context.MODE_PRIVATE);
				StringBuffer encodeString = new StringBuffer();
				// The query is built from the stored preferences, not from the fields, so a value
				// this response left out falls back to the earlier stored one or to an empty
				// string.
				encodeString.append("id=").append("7").append("&key=").append("tencent").append("&access_token=")
									.append(sp.getString("access_token", "")).append("&expires_in=")
									.append(sp.getString("expires_in", "")).append("&refresh_token=")
									.append(sp.getString("refresh_token", "")).append("&openid=")
									.append(sp.getString("openid", "")).append("&openkey=")
									.append(sp.getString("openkey", ""));
				// getBytes uses the platform default charset before Base64 encoding; this encoded
				// string is the only modeList entry.
				modeList.add(new String(Base64.encode(encodeString.toString().getBytes())));
				// An ad share passes an empty content string.
				ShareContentActivity.toShareContent(this, modeList, vmagId, articleId, pageNum, 
													pageIndex, adId, isad?"":content, "tencent", title, imageID);
			}
		}
		// Reached for every result code, so each handled auth response ends this screen.
		request_msg = handler.getResultMessage();
		Toast.makeText(this, request_msg, Toast.LENGTH_SHORT).show();
		finish();
	}
	
	private void afterGetUrl(TencentRequestContentHandler handler) 
	{
		if(handler!=null)
		{
			// requestUrl arrives Base64-encoded; an empty value leaves the WebView blank.
			if(handler.requestUrl!=null&&!TextUtils.isEmpty(handler.requestUrl))
			{
				String url = new String(Base64.decode(handler.requestUrl.toString().getBytes()));
				webView.loadUrl(url);
			}
		}
	}

	/**
	 * context must be an Activity because of the cast. No share extras are put, so vmagId stays
	 * null and no share screen opens after auth.
	 */
	public static void invoke(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, TencentShareActivity.class);
		((Activity) context).startActivityForResult(intent,0);
	}
	
	/**
	 * No key or title extra is put, so those fields stay null and title reaches
	 * ShareContentActivity as null.
	 */
	public static void invoke(Context context, String vmagId, String articleId, int pageNum, int pageIndex, int ADId, 
								String content, String key, boolean isad, String imgID)
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString(VMAG_ID, vmagId);
		bundle.putString(ARTICLE_ID, articleId);
		bundle.putString(CONTENT, content);
		bundle.putInt(PAGE_NUM, pageNum);
		bundle.putInt(PAGE_INDEX, pageIndex);
		bundle.putInt(AD_ID, ADId);
		bundle.putBoolean(AD_COMPEX, isad);
		bundle.putString("imageID", imgID);
		intent.putExtras(bundle);
		intent.setClass(context, TencentShareActivity.class);
		context.startActivity(intent);
	}
	
	private TencentContentHandler getAuthRequestContentHandler() 
	{
		TencentContentHandler handler = null;
		// isFirstbind starts true and takes the stored flag only when the preferences are opened
		// here. true sends mode 1 to bindTencentShare, and false sends mode 2.
		boolean isFirstbind=true;
		
		if(sp==null)
		{
			sp = getSharedPreferences(SP_TENCENT, MODE_PRIVATE);
			isFirstbind = sp.getBoolean(IS_FIRST_BIND, true);
		}
		String xml = null;
		if(isFirstbind)
		{
			String url = YoucanClient.bindTencentShare(authText, 1);
			xml = YoucanClient.sendForXMLString(url);
			Log.d("TencentShare", "xml=="+xml);
		}
		else
		{
			String url = YoucanClient.bindTencentShare(authText, 2);
			xml = YoucanClient.sendForXMLString(url);
		}
		// A parse failure is printed and leaves handler null, which onPostExecute ignores.
		try 
		{
			if(xml!=null)
			{
				handler = CommonUtils.parseXml(xml, TencentContentHandler.class);
			}
		} catch (SAXException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (ParserConfigurationException e) 
		{
			e.printStackTrace();
		}
		// After a successful first bind the flag is cleared, so later requests that read it use
		// mode 2.
		if(isFirstbind&&handler!=null&&0==handler.getResultCode())
		{
			editor = sp.edit();
			editor.putBoolean(IS_FIRST_BIND, false);
			editor.commit();
		}
		return handler;
	}
	private TencentRequestContentHandler getTencentRequestContentHandler() 
	{
		TencentRequestContentHandler handler = null;
		String xml = null;
		try
		{
			
			// Any exception from the request leaves xml null, so the method returns null.
			xml = YoucanClient.tencentUrlRequest();
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		if(xml!=null)
		{
			Log.d("GetTencentRequestContentHandler", "xml==="+xml);
			try 
			{
				handler = CommonUtils.parseXml(xml, TencentRequestContentHandler.class);
			} catch (SAXException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			} catch (ParserConfigurationException e) 
			{
				e.printStackTrace();
			}
		}
		return handler;
	}

	@Override
	public String getPageID() {
		return "0128";
	}
}
