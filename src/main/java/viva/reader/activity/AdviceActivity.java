/*
 * Collects user feedback and posts it to the server through YoucanClient.commitAdvice: a type
 * picked from a dropdown, a contact string and a message. Text watchers keep the character
 * counters current and enable the send button only while the message has non-blank text. Sending
 * runs in AdviceDataTask, which reads the chosen type from the dropdown button's tag and parses
 * the XML reply. The screen closes only when the parsed result message is "success". Clicks and
 * page enter and leave events are reported through JsonUtil.
 */
package viva.reader.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import viva.android.util.NetworkUtil;
import viva.reader.app.BaseFragmentActivity;
import viva.reader.common.CommonUtils;
import viva.reader.contenthandler.BaseContentHandler;
import viva.reader.meta.JsonBean;
import viva.reader.net.YoucanClient;
import viva.reader.util.JsonUtil;
import viva.reader.util.ReportType;

import solnorix.reader.R;

/**
 * Implements OnClickListener for the back, type and send views that init wires up.
 */
public class AdviceActivity extends BaseFragmentActivity implements View.OnClickListener{
	private Button mChoiceButton;
	private Button mCommitButton;
	private  EditText content;
	private EditText contact;
	private PopupWindow window;
	/**
	 * Holds the latest message text, refreshed on every edit; the send button's enabled state
	 * follows whether this text is blank after trimming.
	 */
	private String content_str = "";
	private TextView numText;
	private TextView mContactNumberTip;
	/**
	 * The result message the server returns for an accepted submission; any other message, or
	 * none, counts as failure.
	 */
	private static final String SUCCESS="success";
	/**
	 * Set when onCreate runs. The back handler subtracts it from the click time to report how long
	 * the screen was open, e.g. opened at 10000 ms and closed at 25000 ms gives "15000".
	 */
	private long enterTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enterTime = System.currentTimeMillis();
		setContentView(R.layout.advice_layout);
		// init needs the layout set first, because every findViewById call in it looks up views in
		// that layout.
		init();
	}
	private void init(){
		mChoiceButton = (Button) findViewById(R.id.advice_type);
		content = (EditText) findViewById(R.id.content_edit);
		contact = (EditText) findViewById(R.id.contact_edit);
		numText = (TextView) findViewById(R.id.word_number);
		this.findViewById(R.id.advice_type).setOnClickListener(this);
		mContactNumberTip = (TextView)findViewById(R.id.contact_number_tip);
		this.findViewById(R.id.back).setOnClickListener(this);
		mCommitButton = (Button) findViewById(R.id.advice_title_send);
		mCommitButton.setOnClickListener(this);
		contact.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the contact length against 70, e.g. 12 characters gives "(12/70)"; this is
				// display only, and nothing here limits the input.
				String text = "(" + s.length() + "/70)";
				mContactNumberTip.setText(text);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// 添加文本监听器
		content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Above 500 characters the counter keeps its last shown value, so "(500/500)"
				// stays up while the text grows.
				if(s.length()<=500){
					numText.setText("("+s.length()+"/500)");
				}
				content_str = s.toString();
				// A message of only spaces or newlines keeps send disabled, since trim leaves
				// length 0.
				if(content_str.trim().length()>0){
					mCommitButton.setEnabled(true);
				}else{
					mCommitButton.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			// Reports the back click before closing; doFinish also hides the soft keyboard.
			JsonBean jb = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01140001", null, "0114", "0113");
			jb.setDirection(String.valueOf(System.currentTimeMillis() - enterTime));
			JsonUtil.JsonToString(jb, this);
			doFinish();
			break;
		case R.id.advice_type:
			showPopupType();
			break;
		case R.id.advice_title_send:
			// The send click is reported even when send then stops because there is no network.
			JsonBean jbsend = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01140002", null, "0114", "0113");
			JsonUtil.JsonToString(jbsend, this);
			send();
			break;
		}
	}
	private void showPopupType() {
		// Hides the keyboard first so it does not cover the dropdown.
		this.closeSoftInput();
		// The popup is built on first use and reused afterwards, so its width comes from the type
		// button's width at that first show.
		if (window == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.advice_type_layout, null, false);

			DropdownClickListener dropdownClickListener = new DropdownClickListener();

			layout.findViewById(R.id.problem).setOnClickListener(dropdownClickListener);
			layout.findViewById(R.id.suggest).setOnClickListener(dropdownClickListener);
			layout.findViewById(R.id.opinion).setOnClickListener(dropdownClickListener);
			layout.findViewById(R.id.other).setOnClickListener(dropdownClickListener);
			// -2 is WRAP_CONTENT, so the list is as wide as the button and as tall as its items.
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mChoiceButton.getWidth(),-2);
			layout.setLayoutParams(lp);
			
			window = new PopupWindow(layout, mChoiceButton.getWidth(), ViewGroup.LayoutParams.FILL_PARENT, true);
			// A background drawable is set so that touches outside the popup can dismiss it.
			window.setBackgroundDrawable(new BitmapDrawable(getResources()));
			window.setFocusable(true);
			window.setOutsideTouchable(true);
			window.setAnimationStyle(R.style.PopupWindowStyle);
		}
		window.showAsDropDown(mChoiceButton);
	}

	/**
	 * Copies the picked item's text and tag onto the type button; doInBackground later parses that
	 * tag as the numeric feedback type.
	 */
	class DropdownClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			TextView textview = (TextView) v;
			mChoiceButton.setText(textview.getText());
			mChoiceButton.setTag(v.getTag());
			window.dismiss();
		}
	}

	private void closeSoftInput() {
		try {
			InputMethodManager ims = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus can return null when nothing has focus. The catch turns that case
			// into a logged no-op, so hiding the keyboard is best effort.
			ims.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void doFinish() {
		closeSoftInput();
		finish();
	}
	
	private void send(){
		// Without a connection only a toast is shown and nothing is sent.
		if (!NetworkUtil.isNetConnected(this)){
			Toast.makeText(this, R.string.msg_network_failure, Toast.LENGTH_SHORT).show();
		}else{
			String contentText = content.getText().toString();
			String contactText = contact.getText().toString();
			// The argument order, contact then content, must match params[0] and params[1] in
			// doInBackground.
			new AdviceDataTask().execute(contactText,contentText);
		}
	}
	private class AdviceDataTask extends AsyncTask<String, String, String>{
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			if(pd == null){
				pd = new ProgressDialog(AdviceActivity.this);
			}
			pd.setMessage(getString(R.string.advice_waiting));
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String contact = params[0];
			String content = params[1];
			BaseContentHandler baseContentHandler = null;
			String result = null;
			int type = 0;
			try{
				// If no type was picked, the tag is null, parseInt throws and type stays 0; a tag
				// of "2" is sent as "2".
				String tag = (String)(mChoiceButton.getTag());
				type = Integer.parseInt(tag);
			}catch(Exception e){
				e.printStackTrace();
			}
			String xml = YoucanClient.commitAdvice(String.valueOf(type), contact, content);
			// A null reply, a parse error or a handler with no result all leave result null, which
			// onPostExecute treats as failure.
			if(xml != null){
				try {
					baseContentHandler = CommonUtils.parseXml(xml, BaseContentHandler.class);
					if(baseContentHandler != null){
						result = baseContentHandler.getResultMessage();
					}
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			// The progress dialog is dismissed for every outcome, before any toast is shown.
			if(pd != null){
				pd.dismiss();
			}
			if(result != null){
				if(result.equals(SUCCESS)){
					Toast toast=Toast.makeText(AdviceActivity.this, R.string.feedback_success_result, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					finish();
				}else{
					Toast toast=Toast.makeText(AdviceActivity.this, R.string.feedback_failure_result, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// On failure the screen stays open with the input kept, and the cursor moves
					// to the end of each field so the user can edit and resend.
					contact.setSelection(contact.getText().toString().length());
					content.setSelection(content.getText().toString().length());
				}
			}else{
				Toast toast=Toast.makeText(AdviceActivity.this, R.string.feedback_failure_result, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				contact.setSelection(contact.getText().toString().length());
				content.setSelection(content.getText().toString().length());
			}
		}
	}
	@Override
	public String getPageID() {
		return "0114";
	}
	@Override
	protected void onStart() {
		// Reports page entry under the same id that getPageID returns.
		JsonUtil.ReportPageEnter(getPageID(),null, null,null, this);
		super.onStart();
	}
	@Override
	protected void onStop() {
		// Reports page leave together with the duration from getPageTimeDuration.
		JsonUtil.ReportPageLeave(null,getPageID(), null,String.valueOf(getPageTimeDuration()),this);
		super.onStop();
	}
}
