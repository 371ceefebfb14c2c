/*
 * Checks for an application update on user request. doClick starts the CheckUpdate task, which
 * shows a progress dialog, fetches the update XML off the main thread, parses it into an
 * UpdateInfo and, back on the UI thread, dismisses the dialog. It then compares the server version
 * with the installed versionName. A newer server version opens an update dialog; otherwise a toast
 * reports that there is no update. The loadingDialog field is shared between showProgressDialog
 * and dismissProgresssDialog and is overwritten by each run.
 */
package viva.reader.system;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Xml;
import android.widget.Toast;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

import viva.reader.app.BaseDialog;
import viva.reader.meta.UpdateInfo;
import viva.reader.net.YoucanClient;

import solnorix.reader.R;

public class UpdateHelper {
	/**
	 * Preference key under which saveLastCheckTime stores the timestamp with commit().
	 */
	public static final String KEY_LAST_UPDATE_CHECK_TIME = "LAST_UPDATE_CHECK_TIME";

	public final int MILS_SECONDS_IN_HOUR = 60 * 60 * 1000;
	
	private final String KEY_UPDATE_URL = "check_update_url";
	private final String KEY_UPDATE_VERSION = "check_update_version";
	private final String KEY_UPDATE_DESC = "check_update_desc";

	private Context context;
	private ProgressDialog loadingDialog;

	public UpdateHelper(Context context) {
		this.context = context;
	}

	/**
	 * A null result means the fetch or parse failed and shows a failure toast. A missing version
	 * ends silently. A non-numeric version segment raises NumberFormatException in compareVersion
	 * and is only printed, so the user sees no message in that case.
	 */
	private void checkUpdateLogic(UpdateInfo updateInfo) {
		if (updateInfo == null) {
			Toast.makeText(context, R.string.getupdate_failt,Toast.LENGTH_SHORT).show();
			return;
		}
		if (updateInfo.getVersion() == null)
			return;
        
			try {
				String packname = context.getPackageName();
				PackageInfo info = context.getPackageManager().getPackageInfo(packname, PackageManager.GET_CONFIGURATIONS);
				String currentVersion = info.versionName;
				// Versions compare segment by segment as integers, missing segments count as 0.
				if(compareVersion(currentVersion, updateInfo.getVersion()) < 0){
					BaseDialog baseDialog = new BaseDialog(context,updateInfo.getDesc(), updateInfo.getUrl(),false); 
					baseDialog.showUpdateDialog(); 
				}else{
					Toast.makeText(context, R.string.no_update_version, Toast.LENGTH_SHORT).show();
				} 
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Returns -1, 0 or 1. For example, "1.2.0" against "1.10" compares 1 with 1, then 2 with 10,
	 * giving -1. "2.0" against "2" treats the missing segment as 0 and gives 0. An empty segment,
	 * as in "1..2", fails in Integer.parseInt.
	 */
	private int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int va = i < pa.length ? replaceVersionToInt(pa[i]) : 0;
			int vb = i < pb.length ? replaceVersionToInt(pb[i]) : 0;
			if (va != vb) {
				return va < vb ? -1 : 1;
			}
		}
		return 0;
	}
	
    /**
     * After the split, segments hold no dots, so this is a plain parse. Letters such as "3b" throw
     * NumberFormatException.
     */
    private int replaceVersionToInt(String str){
    	String regex = "\\.";
    	int intVersion = Integer.parseInt(str.replaceAll(regex, ""));
    	return intVersion;
    }
	
	private void saveLastCheckTime(long timeStamp) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(KEY_LAST_UPDATE_CHECK_TIME, timeStamp);
		editor.commit();
	}

	/**
	 * Always returns true; the outcome arrives later through the task's onPostExecute.
	 */
	public boolean doClick() {
			new CheckUpdate().execute();
		return true;
	}


	private void showProgressDialog() {
		loadingDialog = new ProgressDialog(context);
		loadingDialog.setMessage(context.getResources().getString(R.string.data_loading));
		loadingDialog.show();
	}

	private void dismissProgresssDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Treats the argument as a URI and hands it to whatever activity handles ACTION_VIEW.
	 */
	private void toUpdate(String desc) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(desc);
		intent.setData(uri);
		context.startActivity(intent);
	}
	/**
	 * Builds an UpdateInfo from the first version element's attributes ver, channelnumber, type
	 * and url. The description is set from the most recent text seen when that element closes, and
	 * parsing stops there. Any parse exception, inside or outside the loop, discards the partial
	 * result and returns null, as does a null input.
	 */
	private UpdateInfo getUpdateInfo(String inputStream) {
		XmlPullParser parser;
		UpdateInfo updateInfo = null;
		String desc = "";
		if (inputStream != null) {
			try {
				parser = Xml.newPullParser();
				parser.setInput(new StringReader(inputStream));
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					try {
						String tag = "";
						if (eventType == XmlPullParser.START_TAG) {
							tag = parser.getName().toLowerCase();
							if ("version".equals(tag)) {
								updateInfo = new UpdateInfo();
								updateInfo.setVersion(parser.getAttributeValue(null, "ver"));
								updateInfo.setChannelNumber(parser.getAttributeValue(null, "channelnumber"));
								updateInfo.setType(parser.getAttributeValue(null, "type"));
								updateInfo.setUrl(parser.getAttributeValue(null, "url"));
							}

						} else if (eventType == XmlPullParser.TEXT) {
							// Every text event overwrites desc, so the description is the last
							// text event before the closing version tag.
							desc = parser.getText();
						} else if (eventType == XmlPullParser.END_TAG) {
							tag = parser.getName().toLowerCase();
							if ("version".equals(tag) && updateInfo != null) {
								updateInfo.setDesc(desc);
								break;
							}
						}
						eventType = parser.next();
					} catch (Exception e) {
						e.printStackTrace();
						updateInfo = null;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				updateInfo = null;
			}

		}
		return updateInfo;
	}
	
	/**
	 * The network call and parsing run in doInBackground; both dialog handling and
	 * checkUpdateLogic need the UI thread, so they sit in onPreExecute and onPostExecute.
	 */
	class CheckUpdate extends AsyncTask<Void, Void, UpdateInfo>{

		@Override
		protected UpdateInfo doInBackground(Void... params) {
			return getUpdateInfo(YoucanClient.checkUpdate());
		}
		@Override
		protected void onPreExecute() {
			showProgressDialog();
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(UpdateInfo result) {
			dismissProgresssDialog();
			checkUpdateLogic(result);
			super.onPostExecute(result);
		}
		
	}
}
