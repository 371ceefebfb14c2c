/*
 * Routes a share request to the chosen target without showing a layout of its own. toShareMode
 * packs page, article, ad and target ids into extras, and onCreate reads them and calls
 * shareListShow, which branches on the "shareKey" id. "1" forwards to ShareContentActivity with an
 * entry built from the stored login, or shows SinaBindDialog first. "3" forwards with
 * Base64-encoded stored credentials when bound, or else opens TencentShareActivity. "8987" logs
 * the share and opens an email chooser. In each forwarding path this screen finishes itself; while
 * the bind dialog is open it stays until the dialog is dismissed.
 */
package viva.reader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import java.util.ArrayList;

import viva.reader.fragments.SettingFragment;
import viva.reader.net.YoucanClient;
import viva.reader.share.SinaBindDialog;
import viva.util.Base64;
import viva.util.Log;

import solnorix.reader.R;

public class ShareModeActivity extends Activity implements DialogInterface.OnDismissListener,SinaBindDialog.OnBindFinishListener {

	private static final String VMAG_ID = "vmagid";
	private static final String ARTICLE_ID = "articleid";
	private static final String PAGE_NUM = "pageNum";
	private static final String PAGE_INDEX = "pageIndex";
	private static final String AD_ID = "ADId";
	private static final String CONTENT = "content";
	private static final String AD_COMPEX = "adcompex";
	/**
	 * When forwarded, holds exactly one encoded entry; it is cleared and refilled on each attempt.
	 */
	private ArrayList<String> modeList;
	private int pageNum, pageIndex, adId;
	private String vmagId, articleId,shareID,title,imageID;
	/**
	 * These ids are compared with the "shareKey" extra in shareListShow. Callers pass them as the
	 * ID argument of toShareMode.
	 */
	public static final String SHARE_ID_SINA = "1"; 
	public static final String SHARE_ID_TENCENT = "3";   //腾讯微博
	public static final String SHARE_ID_EMAIL = "8987"; 
	private SinaBindDialog mSinaBindDialog;
	private String content;
	/**
	 * When isad is true, the content forwarded to the sina and tencent paths is replaced by an
	 * empty string. The email path still receives the original content.
	 */
	boolean isad,isNewMagFormat;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			bundle = getIntent().getExtras();
		}
		
		vmagId = bundle.getString(VMAG_ID);
		articleId = bundle.getString(ARTICLE_ID);
		pageNum = bundle.getInt(PAGE_NUM);
		pageIndex = bundle.getInt(PAGE_INDEX);
		adId = bundle.getInt(AD_ID);
		content = bundle.getString(CONTENT);
		title = bundle.getString("title");
		shareID = bundle.getString("shareKey");
		isad = bundle.getBoolean(AD_COMPEX);
		imageID=bundle.getString("imageID");
		isNewMagFormat = bundle.getBoolean("magformat");


		Log.e("vmagid=", "" + vmagId);
		Log.e("articleid=", "" + articleId);
		Log.e("pageNum=", "" + pageNum);
		Log.e("index=", "" + pageIndex);
		
		shareListShow();

	}
	
	public void shareListShow(){
		
		// A null id closes the screen at once.
		if(shareID!=null)
		{
		if (shareID.equals(SHARE_ID_SINA)) { 
				String userPwd = SettingFragment.getShare(SHARE_ID_SINA, ShareModeActivity.this);
				if (userPwd != null) {
					if (modeList != null) {
						modeList.clear();
					} else {
						modeList = new ArrayList<String>();
					}
					// The entry joins four fields with ";". For a stored value "a&b" it becomes
					// "a&b;sina;a;b". The stored value must contain "&", otherwise index 1 throws
					// ArrayIndexOutOfBoundsException.
					StringBuffer sb = new StringBuffer();
					sb.append(userPwd).append(";");
					sb.append("sina").append(";");
					sb.append(userPwd.split("&")[0]).append(";");
					sb.append(userPwd.split("&")[1]);
					
					modeList.add(sb.toString());
					ShareContentActivity.toShareContent(ShareModeActivity.this, modeList, vmagId, articleId, pageNum, pageIndex, adId,(isad ? "" : content),"sina",title,imageID);
					finish();
				} else {
					// The dialog is created once and reused. Dismissing it finishes this screen
					// through onDismiss, and a successful bind forwards through onBindFinish.
					if(mSinaBindDialog == null){
						mSinaBindDialog = new SinaBindDialog(this);
				        mSinaBindDialog.setOnDismissListener(this);
						mSinaBindDialog.setOnBindFinishListener(this);
					}
					mSinaBindDialog.show();
				}
			} else if (shareID.equals(SHARE_ID_TENCENT)) {    //腾讯微博

				boolean tencentBind = TencentShareActivity.tencentBind(this);
				if (tencentBind) {	//已经绑定过
					if (modeList != null) {
						modeList.clear();
					} else {
						modeList = new ArrayList<String>();
					}
					SharedPreferences sp = getSharedPreferences("share_tencent",Context.MODE_PRIVATE);
					StringBuffer sb = new StringBuffer();
					// Builds a query-style string such as "id=3&key=tencent&access_token=...",
					// with missing preferences as empty values. The whole string is Base64-encoded
					// using the platform default charset.
					sb.append("id=").append(SHARE_ID_TENCENT).append("&key=").append("tencent").append("&access_token=")
					.append(sp.getString("access_token", "")).append("&expires_in=").append(sp.getString("expires_in", ""))
					.append("&refresh_token=").append(sp.getString("refresh_token","")).append("&openid=").append(sp.getString("openid", ""))
					.append("&openkey=").append(sp.getString("openkey", ""));
					modeList.add(new String(Base64.encode(sb.toString().getBytes())));
					
					ShareContentActivity.toShareContent(this, modeList, vmagId, articleId, pageNum, pageIndex, adId,(isad ? "" : content),"tencent",title,imageID);
					Log.d("--------------------", "222222222222222222222");
					finish();
				}else{
					Log.d("--------------------", "333333333333333333333");
					
					// When not bound, the same data goes to TencentShareActivity. content has
					// already been blanked for ads, and isad is passed separately.
					TencentShareActivity.invoke(this,vmagId,articleId,pageNum,pageIndex, adId,isad ? "" : content,"tencent",isad,imageID);
					finish();
				}
		
				
			}else if(shareID.equals(SHARE_ID_EMAIL)){     //邮件分享
				
				// The log call runs in the background, and the email is built at once without
				// waiting for it.
				new SendEmailLog().execute(vmagId);
				// Converts the page for the link: pageIndex 3 gives page 2, and 0 stays 0. In the
				// old link format, page 0 leaves out the page segment.
				if(pageIndex>=1){
					emailShareMode(ShareModeActivity.this,vmagId,pageIndex-1,content,isad,isNewMagFormat,articleId,pageNum);			
				}else{
					emailShareMode(ShareModeActivity.this,vmagId,pageIndex,content,isad,isNewMagFormat,articleId,pageNum);			
				}
			}
	
		}
		else
		{
			finish();
			
		}

	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Only the bind dialog closes this screen, so the dialog is checked by identity.
		if (dialog == mSinaBindDialog) {
			finish();
		}
	}
	
	@Override
	public void onBindFinish(boolean succeed) {
		if(succeed){
			directToShareConentActivity(SHARE_ID_SINA,"sina",ShareModeActivity.this);
		}
	}
	
	/**
	 * Builds the same entry format as the sina branch, with key as the second field. mContext must
	 * be an Activity, because it is finished through a cast.
	 */
	public void directToShareConentActivity(String id,String key,Context mContext){
		String userPwd = SettingFragment.getShare(id,mContext);
		if (userPwd != null) 
		{
			if (modeList != null) 
			{
				modeList.clear();
			} 
			else 
			{
				modeList = new ArrayList<String>();
			}
			StringBuffer sb = new StringBuffer();
			sb.append(SettingFragment.getShare(id, ShareModeActivity.this)).append(";");
			sb.append(key).append(";");
			sb.append(userPwd.split("&")[0]).append(";");
			sb.append(userPwd.split("&")[1]);
			modeList.add(sb.toString());
			ShareContentActivity.toShareContent(mContext, modeList, vmagId, articleId, pageNum, pageIndex, adId,(isad ? "" : content),key,title,imageID);
			((Activity) mContext).finish();
	    }
	}
	@Override
	protected void onRestart() {	
		super.onRestart();
		Log.d("onRestart", "onRestart");
	}
	@Override
	protected void onPause() {	
		super.onPause();
		Log.d("onPause", "onPause");
	}
	protected void onResume() {	
		super.onResume();
		Log.d("onResume", "onResume");
	}
	@Override
	public void onDestroy() {	
		freeMemory();	
		super.onDestroy();		
	}
	private void freeMemory(){
		modeList = null;
	}

	/**
	 * The keys must match those read in onCreate. ID travels as "shareKey" and is expected to be
	 * one of the SHARE_ID constants.
	 */
	public static void toShareMode(Context context, String vmagid, String articleid, int pageNum, int pageIndex, int ADId,
			String content,boolean isad,String title,String peroid,String ID,boolean isNewMagFormat,String imageID) {
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putString(VMAG_ID, vmagid);
		mBundle.putString(ARTICLE_ID, articleid);
		mBundle.putString(CONTENT, content);
		mBundle.putInt(PAGE_NUM, pageNum);
		mBundle.putInt(PAGE_INDEX, pageIndex);
		mBundle.putInt(AD_ID, ADId);
		mBundle.putBoolean(AD_COMPEX, isad);
		mBundle.putString("title",title);
		mBundle.putString("peroid", peroid);
		mBundle.putString("shareKey", ID);
		mBundle.putBoolean("magformat", isNewMagFormat);
		mBundle.putString("imageID", imageID);
		intent.putExtras(mBundle);
		intent.setClass(context, ShareModeActivity.class);
		context.startActivity(intent);
	}
	/**
	 * The text depends on isNewMagFormat, whether content is empty, and isAd. The new-format link
	 * carries vmagid, articleID and pageNum; the old one carries vmagid and, when non-zero, page.
	 * An ad with content sends the content alone, and an ad without content sets no EXTRA_TEXT.
	 */
	public static void emailShareMode(Context context, String vmagid, int page, String content,boolean isAd,boolean isNewMagFormat,String articleID,int pageNum ) {
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("text/plain");
		
		String share_from_viva_mag = context.getString(R.string.share_from_viva_mag);
		if(isNewMagFormat){
			if(TextUtils.isEmpty(content)){
				if(isAd){
					
				}else{
					email.putExtra(Intent.EXTRA_TEXT, "http://cms.example/ux1cms/x1/share/share.jsp?magId="+vmagid+"&artId="+articleID+"&pageNo="+pageNum+"\n" + share_from_viva_mag);	
				}
			}else{
				if(isAd){
					email.putExtra(Intent.EXTRA_TEXT, content);
				}else{
					email.putExtra(Intent.EXTRA_TEXT, "http://cms.example/ux1cms/x1/share/share.jsp?magId="+vmagid+"&artId="+articleID+"&pageNo="+pageNum+"\n" + content + "\n" + share_from_viva_mag);
				}
			}
		}else{
			if(TextUtils.isEmpty(content)){
				if(isAd){
					
				}else{
					if(page==0)
						email.putExtra(Intent.EXTRA_TEXT, "http://wap.example/u.ashx?i=fenxiang;" + vmagid + share_from_viva_mag);	
					else
						email.putExtra(Intent.EXTRA_TEXT, "http://wap.example/u.ashx?i=fenxiang;" + vmagid + ";" + page + share_from_viva_mag);
				}
			}else{
				if(isAd){
					email.putExtra(Intent.EXTRA_TEXT, content);
				}else{
					if(page==0)
						email.putExtra(Intent.EXTRA_TEXT, "http://wap.example/u.ashx?i=fenxiang;" + vmagid + " " + content + share_from_viva_mag);
					else
						email.putExtra(Intent.EXTRA_TEXT, "http://wap.example/u.ashx?i=fenxiang;" + vmagid + ";" + page + " " + content + share_from_viva_mag);
				}
			}
		}

		
		// Lets the user pick a mail client, then finishes the calling screen; context must
		// therefore be an Activity.
		context.startActivity(Intent.createChooser(email, "请选择邮件客户端发送邮件"));
		((Activity) context).finish();
	}
	
	/**
	 * Runs without waiting for a result: params[0] is the vmagId, and nothing is returned or
	 * reported back.
	 */
	class SendEmailLog extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			YoucanClient.submitEmailShareLog(params[0]);
			return null;
		}
	}

}
