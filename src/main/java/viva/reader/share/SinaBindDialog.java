/*
 * Shows a dialog for binding a share account with a username and password, plus a checkbox that
 * reveals the password and another that sets a follow flag. The OK button checks the network and
 * that both fields are non-empty, hides the keyboard, and starts ShareBindingTask. That task shows
 * a progress dialog, sends the bind request in the background, and on a successful reply saves the
 * credentials and clears the first-time flag. On the UI thread it then reports the outcome through
 * a toast and the optional listener.
 */
package viva.reader.share;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import viva.reader.common.CommonUtils;
import viva.reader.contenthandler.BaseContentHandler;
import viva.reader.fragments.SettingFragment;
import viva.reader.net.YoucanClient;

import solnorix.reader.R;

public class SinaBindDialog extends Dialog {
	private EditText pwdEdit;
	private EditText username;
	private OnBindFinishListener mOnBindFinishListener;

	public void setOnBindFinishListener(OnBindFinishListener l) {
		mOnBindFinishListener = l;
	}

	public SinaBindDialog(Context context) {
		super(context,R.style.share_dialog);
		initLayout();
	}

	private void initLayout() {
		View layout = View.inflate(getContext(), R.layout.share_register, null);
		setContentView(layout);
		
		username = (EditText) layout.findViewById(R.id.username);
		pwdEdit = (EditText) layout.findViewById(R.id.password);
		final CheckBox attention = (CheckBox) layout.findViewById(R.id.share_register_follow);
		CheckBox showPwd = (CheckBox) layout.findViewById(R.id.share_register_cb);
		// The transformation method is swapped in place, so the typed text stays in the field.
		showPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
		Button cancel = (Button) layout.findViewById(R.id.share_register_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				closeSoftInput();
				dismiss();
			}
		});
		Button ok = (Button) layout.findViewById(R.id.share_register_comfire);
		ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!YoucanClient.networkAble(getContext())) {
					Toast.makeText(getContext(), R.string.msg_network_failure, Toast.LENGTH_SHORT).show();
					return;
				}
				String user = username.getText().toString();
				String pwd = pwdEdit.getText().toString();
				if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)) {
					Toast.makeText(getContext(), "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				closeSoftInput();
				boolean isc = attention.isChecked();
				String isChecked = isc ? "1" : "0";
				// The arguments must stay in the order user, password, key, flag, because
				// doInBackground reads them by index.
				new ShareBindingTask().execute(user, pwd, "sina", isChecked);
			}
		});
	}

	/**
	 * Each field is handled in its own try, so a failure on one still lets the keyboard be hidden
	 * for the other.
	 */
	private void closeSoftInput() {
		InputMethodManager ims = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			ims.hideSoftInputFromWindow(username.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			ims.hideSoftInputFromWindow(pwdEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private class ShareBindingTask extends AsyncTask<String, String, String>{
		/**
		 * Created when the task is built in the OK handler, so it is made on the UI thread.
		 */
		private ProgressDialog pd = new ProgressDialog(getContext());
		@Override
		protected void onPreExecute() {
			pd.setMessage("正在验证中");
			pd.getWindow().setGravity(Gravity.BOTTOM);
			// Not cancelable, so it stays up until onPostExecute dismisses it.
			pd.setCancelable(false);
			pd.show();
		}
		@Override
		protected String doInBackground(String... params) {
			try {
				String user = params[0];
				String pwd = params[1];
				String key = params[2];
				// Only the string "0" turns the flag off; any other value counts as checked.
				boolean isChecked = params[3].equals("0") ? false : true;

				SharedPreferences sp = getContext().getSharedPreferences("share_", 0);
				// Defaults to 1 until a successful bind writes 0 under key + "_first", for example
				// "sina_first".
				int first = sp.getInt(key + "_first", 1);
				
				String bindingShare = YoucanClient.bindingShare(key, user, pwd, first,isChecked);
				
				if (bindingShare != null) {
					BaseContentHandler handler = CommonUtils.parseXml(bindingShare, BaseContentHandler.class);
					// handler.isSuccess decides whether credentials are saved. The returned
					// message text separately decides what onPostExecute shows.
					if (handler.isSuccess()) {
						SettingFragment.saveShare(getContext(), "1", user, pwd);
						sp.edit().putInt(key + "_first", 0).commit();
					}
					return handler.getResultMessage();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A null reply or any exception returns null, which onPostExecute treats as failure.
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			Toast toast = null;
			boolean success = false;
			// Success requires the message to match this exact string; any other text, including
			// an empty or null result, takes the failure branch.
			if (!TextUtils.isEmpty(result) && "同步成功".equals(result)) {
				success = true;
				dismiss();
				toast = Toast.makeText(getContext(), "授权成功!", Toast.LENGTH_SHORT);
			} else {
				success = false;
				toast = Toast.makeText(getContext(), getContext().getText(R.string.share_accected_faile), Toast.LENGTH_SHORT);
			}
			// The listener is called for both outcomes; on success the dialog is already dismissed
			// by then.
			if (mOnBindFinishListener != null) {
				mOnBindFinishListener.onBindFinish(success);
			}
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	public interface OnBindFinishListener{
		public void onBindFinish(boolean isSucc);
	}
}
