/*
 * Lets the user edit and send share text for a magazine page, article or ad, with a 100-character
 * counter. toShareContent packs the ids, mode list, share key, title and image id into extras.
 * onCreate reads them back, or reads saved state written by onSaveInstanceState under the same
 * keys, then fills the editor with the title and wires up the counter and the send button. Sending
 * starts ShareTask, which picks one of four server calls by whether adId is positive and whether
 * the key is "tencent", then parses the XML reply. onPostExecute shows the message, stores any
 * returned tokens and closes the screen.
 */
package viva.reader.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import viva.reader.app.BaseFragmentActivity;
import viva.reader.common.CommonUtils;
import viva.reader.contenthandler.BaseContentHandler;
import viva.reader.contenthandler.TencentContentHandler;
import viva.reader.net.YoucanClient;
import viva.util.Log;

import solnorix.reader.R;

/**
 * 分享文本内容界面
 *
 */
public class ShareContentActivity extends BaseFragmentActivity {

	private static final String VMAG_ID = "vmagid";
	private static final String ARTICLE_ID = "articleid";
	private static final String PAGE_NUM = "pageNum";
	private static final String PAGE_INDEX = "pageIndex";
	private static final String AD_ID = "ADId";
	private static final String CONTENT = "content";
	private static final String MODE_LIST = "modeList";
	private static final String SHARE_KEY = "sharekey";
	/**
	 * Share target key. Only the value "tencent" changes behaviour: empty text is refused,
	 * credentials are read from the "share_tencent" preferences, and replies are parsed as
	 * TencentContentHandler.
	 */
	private String key;
	private EditText content_edit;
	private String content;
	private String title;
	private String imageID;
	private TextView info_tv;
	private ProgressDialog shareDialog;
	/**
	 * Blocks a second ShareTask while one is running. It is set just before execute and cleared
	 * only in onPostExecute.
	 */
	private boolean isShare;
	private ArrayList<String> modeList = null;
	/**
	 * A positive adId selects the ad share calls, installs the 100-character input filter and
	 * hides the counter once the text is over the limit.
	 */
	private int pageNum, pageIndex, adId;
	private String vmagId, articleId;
	private TextView tv_counter;
	private TextView tv_counter_string;
	private ImageView close_button;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_content);

		TextView titleview = (TextView) findViewById(R.id.common_title_textview);

		close_button = (ImageView) findViewById(R.id.close_common);

		close_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Saved state is used before intent extras, so values survive recreation.
		// onSaveInstanceState and toShareContent write exactly the keys read here, so a new key
		// must be added in all three places.
		Bundle bundle = savedInstanceState;
		if (bundle == null) {
			bundle = getIntent().getExtras();
		}

		modeList = bundle.getStringArrayList(MODE_LIST);

		vmagId = bundle.getString(VMAG_ID);
		articleId = bundle.getString(ARTICLE_ID);
		pageNum = bundle.getInt(PAGE_NUM);
		pageIndex = bundle.getInt(PAGE_INDEX);
		adId = bundle.getInt(AD_ID);
		content = bundle.getString(CONTENT);
		title = bundle.getString("title");
		imageID = bundle.getString("imageID");
		titleview.setText(R.string.share_content_title);

		Log.d("ShareContentActivity", "title======" + content);

		key = bundle.getString(SHARE_KEY);
		content_edit = (EditText) findViewById(R.id.content_edit);

		// With a null or empty title the editor starts empty. content is never placed in the
		// editor; it is only kept and saved.
		if (title != null && !(title.equals(""))) {
			content_edit.setText(title);
		}

		content_edit.requestFocus();
		content_edit.addTextChangedListener(mTextWatcher);

		// The filter is installed after the title has been placed, so it applies to edits made
		// from here on.
		if (adId > 0) {
			InputFilter[] filters = { new InputFilter.LengthFilter(100) };
			content_edit.setFilters(filters);
		}

		info_tv = (TextView) findViewById(R.id.share_text_info);

		tv_counter = (TextView) findViewById(R.id.share_content_counter);
		tv_counter_string = (TextView) findViewById(R.id.share_content_count_string);

		// The watcher was attached after the title was set and so did not fire for it; this call
		// shows the starting count.
		textLimit(content_edit.getText().toString().length());

		Button share_but = (Button) findViewById(R.id.share_text_button);
		share_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps while a share is running are ignored. The network is checked first, then
				// the tencent empty-text rule, and the flag is set before the task starts.
				if (!isShare) {

					if (YoucanClient.networkAble(ShareContentActivity.this)) {
						// Only the "tencent" key requires non-empty text; other keys may send an
						// empty string.
						if (key != null && key.equals("tencent")&& content_edit !=null && TextUtils.isEmpty(content_edit.getText().toString())) {
							Toast.makeText(ShareContentActivity.this, R.string.input_share_content, Toast.LENGTH_SHORT).show();
						}else{
							isShare = true;
							new ShareTask().execute();
						}
					} else {
						Toast.makeText(ShareContentActivity.this, R.string.msg_network_failure, Toast.LENGTH_SHORT).show();
					}
				}
			}

		});

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList(MODE_LIST, modeList);
		outState.putString(VMAG_ID, vmagId);
		outState.putString(ARTICLE_ID, articleId);
		outState.putInt(PAGE_NUM, pageNum);
		outState.putInt(PAGE_INDEX, pageIndex);
		outState.putInt(AD_ID, adId);
		outState.putString(CONTENT, content);
		outState.putString("title", title);
		outState.putString("imageID", imageID);
		outState.putString(SHARE_KEY, key);
	}

	/**
	 * Only afterTextChanged acts, recomputing the counter from the whole current text after each
	 * edit.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		public void afterTextChanged(Editable s) {
			textLimit(content_edit.getText().toString().length());

		}
	};

	/**
	 * Remaining characters are shown as 100 - curNum: 30 typed shows "70", 100 shows "0". Above
	 * 100 the warning text changes. The ad branch hides the counter and its label; the other
	 * branch keeps both visible but does not update the number, so it keeps whatever was last
	 * written.
	 */
	private void textLimit(int curNum) {
		if (adId > 0) { // 广告返回100字
			if (curNum <= 100) {
				info_tv.setText("");
				tv_counter.setVisibility(View.VISIBLE);
				tv_counter_string.setVisibility(View.VISIBLE);
				tv_counter.setText(String.valueOf(100 - curNum));
			} else {
				info_tv.setText(getString(R.string.font_ad_max_count));
				tv_counter.setVisibility(View.GONE);
				tv_counter_string.setVisibility(View.GONE);
			}
		} else { // 正常返回100字
			if (curNum <= 100) {
				info_tv.setText("");
				tv_counter.setVisibility(View.VISIBLE);
				tv_counter_string.setVisibility(View.VISIBLE);
				tv_counter.setText(String.valueOf(100 - curNum));
			} else {
				info_tv.setText(getString(R.string.font_zine_max_count));
				tv_counter.setVisibility(View.VISIBLE);
				tv_counter_string.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Produces a TencentContentHandler, a BaseContentHandler or null. Null covers a missing XML
	 * reply, a parse failure and any exception thrown by the calls.
	 */
	private class ShareTask extends AsyncTask<String, String, Object> {

		@Override
		protected void onPreExecute() {
			// Errors while showing the dialog are swallowed, so the share still proceeds without a
			// spinner.
			try {
				showShareDialog();
			} catch (Exception e) {
			}
		}

		@Override
		protected Object doInBackground(String... params) {
			try {
				String xml = null;
				// The ad calls send vmagId and adId, and the page calls send articleId, pageNum,
				// pageIndex and imageID. The tencent variants pass credentials from
				// "share_tencent", each null if never stored; the others pass modeList.
				if (adId > 0) { 
					// 获取xml表式广告内容分享
					if(key != null && key.equals("tencent")){
						//腾讯微博
						SharedPreferences sp = getSharedPreferences("share_tencent", Context.MODE_PRIVATE);
						String accessToken = sp.getString("access_token", null);
						String expires_in = sp.getString("expires_in", null);
						String refresh_token = sp.getString("refresh_token", null);
						String openID = sp.getString("openid", null);
						String openKey = sp.getString("openkey", null);
						
						xml = YoucanClient.commitADTencentShare("7", "tencent",accessToken,expires_in,refresh_token,openID,openKey, vmagId, adId,content_edit.getText().toString());
						if (xml != null) {
							try {
								TencentContentHandler handler = CommonUtils.parseXml(xml, TencentContentHandler.class);
								return handler;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}else{
						xml = YoucanClient.commitADShare(modeList, adId, content_edit.getText().toString());
						if (xml != null) {
							try {
								BaseContentHandler handler = CommonUtils.parseXml(xml, BaseContentHandler.class);
								return handler;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					if(key != null && key.equals("tencent")){
						//腾讯微博
						SharedPreferences sp = getSharedPreferences("share_tencent", Context.MODE_PRIVATE);
						String accessToken = sp.getString("access_token", null);
						String expires_in = sp.getString("expires_in", null);
						String refresh_token = sp.getString("refresh_token", null);
						String openID = sp.getString("openid", null);
						String openKey = sp.getString("openkey", null);
						
						xml = YoucanClient.commitTencentShare("7", "tencent",accessToken,expires_in,refresh_token,openID,openKey, vmagId,articleId, pageNum, pageIndex,content_edit.getText().toString(),imageID);
						if (xml != null) {
							try {
								TencentContentHandler handler = CommonUtils.parseXml(xml, TencentContentHandler.class);
								return handler;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}else{
						xml = YoucanClient.commitShare(modeList, vmagId,articleId, pageNum, pageIndex, content_edit.getText().toString(),imageID);
						if (xml != null) {
							try {
								BaseContentHandler handler = CommonUtils.parseXml(xml, BaseContentHandler.class);
								return handler;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					
				}
			} catch (Exception e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// The dialog is dismissed first, whatever the outcome.
			hideShareDialog();
			try {
				if (result != null) {
					// TencentContentHandler is tested first, so a reply of that type always gets
					// the token handling and never reaches the generic branch.
					if(result instanceof TencentContentHandler){
						// Every result-code branch saves the returned tokens and shows the server
						// message centred. Only code 38 also opens TencentShareActivity, so
						// behaviour specific to a code belongs in its own branch.
						if (((TencentContentHandler)result).getResultCode() == 37) {
							saveDate(((TencentContentHandler)result).getAccessToken(),((TencentContentHandler)result).getExpiresIn(),((TencentContentHandler)result).getRefreshToken());
							Toast result_toast_ = Toast.makeText(ShareContentActivity.this, ((TencentContentHandler)result).getResultMessage(), Toast.LENGTH_SHORT);
							result_toast_.setGravity(Gravity.CENTER, 0, 0);
							result_toast_.show();
						}else if (((TencentContentHandler)result).getResultCode() == 38) {
							// 38 还需重新授权腾讯微博
							saveDate(((TencentContentHandler)result).getAccessToken(),((TencentContentHandler)result).getExpiresIn(),((TencentContentHandler)result).getRefreshToken());
							Toast result_toast_ = Toast.makeText(ShareContentActivity.this, ((TencentContentHandler)result).getResultMessage(), Toast.LENGTH_SHORT);
							result_toast_.setGravity(Gravity.CENTER, 0, 0);
							result_toast_.show();
							TencentShareActivity.invoke(ShareContentActivity.this);
							
						}else if (((TencentContentHandler)result).getResultCode() == 0) {
							saveDate(((TencentContentHandler)result).getAccessToken(),((TencentContentHandler)result).getExpiresIn(),((TencentContentHandler)result).getRefreshToken());
							Toast result_toast_ = Toast.makeText(ShareContentActivity.this, ((TencentContentHandler)result).getResultMessage(), Toast.LENGTH_SHORT);
							result_toast_.setGravity(Gravity.CENTER, 0, 0);
							result_toast_.show();
						
						}
						 else if (((TencentContentHandler)result).getResultCode() == 1) {
							saveDate(((TencentContentHandler)result).getAccessToken(),((TencentContentHandler)result).getExpiresIn(),((TencentContentHandler)result).getRefreshToken());
							Toast result_toast_ = Toast.makeText(ShareContentActivity.this,((TencentContentHandler)result).getResultMessage(), Toast.LENGTH_SHORT);
							result_toast_.setGravity(Gravity.CENTER, 0, 0);
							result_toast_.show();
						}
						else {
							saveDate(((TencentContentHandler)result).getAccessToken(),((TencentContentHandler)result).getExpiresIn(),((TencentContentHandler)result).getRefreshToken());
							Toast result_toast_ = Toast.makeText(ShareContentActivity.this,((TencentContentHandler)result).getResultMessage(), Toast.LENGTH_SHORT);
							result_toast_.setGravity(Gravity.CENTER, 0, 0);
							result_toast_.show();
						}
					}else if(result instanceof BaseContentHandler){
						Toast result_toast = Toast.makeText(ShareContentActivity.this, ((BaseContentHandler)result).getResultMessage(), Toast.LENGTH_SHORT);
						result_toast.setGravity(Gravity.CENTER, 0, 0);
						result_toast.show();
					
					}
				} else {
					// A null result shows the generic share_failure message.
					Toast result_toast = Toast.makeText(ShareContentActivity.this, R.string.share_failure, Toast.LENGTH_SHORT);
					result_toast.setGravity(Gravity.CENTER, 0, 0);
					result_toast.show();
				}
				// Reached after every branch above, so each finished share clears the flag and
				// closes this screen.
				isShare = false;
				finish();
			} catch (Exception e) {	
				e.printStackTrace();
			}
		}

	}

	/**
	 * 创建分享
	 */
	private void showShareDialog() {
		// Not cancelable, so the back key cannot dismiss it while the task runs.
		shareDialog = new ProgressDialog(this);
		shareDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		shareDialog.setTitle(R.string.share_tip);
		shareDialog.setMessage(getText(R.string.sharing));
		shareDialog.setCancelable(false);
		shareDialog.setIndeterminate(false);
		shareDialog.show();
	}
	
	/**
	 * 结束分享
	 */
	private void hideShareDialog() {
		// The null check covers onDestroy calling this when no share was ever started.
		if (shareDialog != null) {
			shareDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {	
		freeMemory();	
		super.onDestroy();		
	}
	/**
	 * Dismisses any dialog still showing before the window goes away. Clearing the editor fires
	 * afterTextChanged, which calls textLimit and writes to info_tv, so the text must be cleared
	 * before info_tv is set to null.
	 */
	private void freeMemory(){
		hideShareDialog();
		shareDialog = null;
		content_edit.setText("");
		info_tv = null;
		modeList = null;
	}

	/**
	 * The extras keys must match those read in onCreate. Argument order is content, then key, then
	 * title. FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of this
	 * screen in the task.
	 */
	public static void toShareContent(Context context, ArrayList<String> modeList, String vmagid, String articleid, int pageNum,
			int pageIndex, int adId, String content,String key, String title,String imageID) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle mBundle = new Bundle();
		mBundle.putString(VMAG_ID, vmagid);
		mBundle.putString(ARTICLE_ID, articleid);
		mBundle.putStringArrayList(MODE_LIST, modeList);
		mBundle.putString(CONTENT, content);
		mBundle.putInt(PAGE_NUM, pageNum);
		mBundle.putInt(PAGE_INDEX, pageIndex);
		mBundle.putInt(AD_ID, adId);
		mBundle.putString("title", title);
		mBundle.putString("imageID", imageID);
		mBundle.putString(SHARE_KEY, key);
	
		
		intent.putExtras(mBundle);
		intent.setClass(context, ShareContentActivity.class);
		context.startActivity(intent);
	}

	@Override
	public String getPageID() {
		return null;
	}

	
	/**
	 * 保存腾讯微博授权信息
	 * @param accessToken
	 * @param expiresIn
	 * @param refreshToken
	 */
	private void saveDate(String accessToken,String expiresIn,String refreshToken){
		
		// Only non-empty values are written, so a reply without a token keeps the stored one. Each
		// put is committed synchronously on the calling thread, which is the UI thread from
		// onPostExecute.
		SharedPreferences sp = getSharedPreferences("share_tencent", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=sp.edit();
		if(accessToken != null && !TextUtils.isEmpty(accessToken)){
			edit.putString("access_token", accessToken);
			edit.commit();
		}
		if(expiresIn != null && !TextUtils.isEmpty(expiresIn)){
			edit.putString("expires_in",expiresIn);
			edit.commit();
		}
		if(refreshToken != null && !TextUtils.isEmpty(refreshToken)){
			edit.putString("refresh_token", refreshToken);
			edit.commit();
		}
	}
}
