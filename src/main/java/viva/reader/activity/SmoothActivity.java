/*
 * Shows a progress layout while it resolves a magazine from the launch extras, then opens the
 * matching detail screen and closes itself. onCreate copies the extras into fields and starts
 * AsyncLoader, whose background step calls initData, so those fields must be set before the loader
 * runs. initData builds a ZineDetailHelper, pulls the zine with its related and recommended lists,
 * and picks NullActivity, XkMagazineDetailActivity or MagazineDetailActivity. onPostExecute starts
 * that intent and finishes, and onDestroy cancels the loader so a destroyed screen does not go on
 * to navigate.
 */
package viva.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import java.util.ArrayList;

import viva.reader.app.BaseFragmentActivity;
import viva.reader.common.NullActivity;
import viva.reader.meta.ZineInfo;
import viva.reader.system.ZineDetailHelper;
import viva.reader.tasks.SubmitOdpClickTask;
import viva.util.Log;

import solnorix.reader.R;

public class SmoothActivity extends BaseFragmentActivity{
	private static final String TAG = SmoothActivity.class.getSimpleName();
	/**
	 * Created with the instance because an AsyncTask runs at most once; a second execute on the
	 * same object would throw.
	 */
	private AsyncLoader loader = new AsyncLoader();
	
	private String vmagid;
	
	private String pid;
	
	private String topicId;
	
	private String blockId;
	
	private String source;
	
	private int position;
	
	private int magazineType;

	private String imgUrl;

	/**
	 * Forwarded to either detail screen as the fromsource extra.
	 */
	private boolean fromODP = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView installs the window
		// content, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progressbar_smooth);
		setProgressBarVisibility(true);
		
		Intent intent = getIntent();

		String action = intent.getAction();
		// The ODP view action marks the launch as coming from ODP and reports the click; the
		// fromsource extra of invoke marks it too. A missing or empty item id skips the report but
		// still keeps fromODP true.
		if (action != null && action.equals("viva.intent.action.odp_view")) {
			fromODP = true;
			String itemId = intent.getStringExtra("key_odp_item_id");
			if (!TextUtils.isEmpty(itemId)) {
				(new SubmitOdpClickTask()).executeParallel(itemId);
			}
		}
		if (intent.getBooleanExtra("fromsource", false)) {
			fromODP = true;
		}
			
		// Extras the caller did not put read as null or 0. For example, the four-argument invoke
		// leaves topicId null and magazineType 0, which later selects the short helper constructor
		// and MagazineDetailActivity.
		imgUrl = intent.getStringExtra("img");
		pid = intent.getStringExtra("pid");
		position = intent.getIntExtra("position", 0);
		topicId = intent.getStringExtra("topicId");
		blockId = intent.getStringExtra("blockId");
		source = intent.getStringExtra("source");
		magazineType = intent.getIntExtra("magazineType", 0);
		vmagid = intent.getExtras().getString("vmagid");
		// A fresh loader is PENDING here; the status check keeps execute from being called while
		// the task is running.
		if (loader != null && !loader.getStatus().equals(AsyncTask.Status.RUNNING)) {
			loader.execute();
		}
		
		
	}

	@Override
	protected void onDestroy() {
		setProgressBarVisibility(false);
		Log.d("ZineReaderActivity", "onDestroy");
		if (loader != null) {
			// cancel(true) interrupts the background load, and a cancelled AsyncTask skips
			// onPostExecute, so no detail screen is started once this activity is gone.
			loader.cancel(true);
		}

		super.onDestroy();
	}
	/**
	 * Each invoke overload puts only its own extras; onCreate gives every omitted one its default.
	 */
	public static void invoke(Activity activity, String vmagId, String pid, int position) {
		Intent intent = new Intent(activity, SmoothActivity.class);
		intent.putExtra("vmagid", vmagId);
		intent.putExtra("pid", pid);
		intent.putExtra("position", position);
		activity.startActivity(intent);
	}
	
	public static void invoke(Activity activity, String vmagId, String pid, int position, boolean fromODP) {
		Intent intent = new Intent(activity, SmoothActivity.class);
		intent.putExtra("vmagid", vmagId);
		intent.putExtra("pid", pid);
		intent.putExtra("position", position);
		intent.putExtra("fromsource", fromODP);
		activity.startActivity(intent);
	}

	public static void invoke(Activity activity, String vmagId, String pid, int position, int magazineType) {
		Intent intent = new Intent(activity, SmoothActivity.class);
		intent.putExtra("vmagid", vmagId);
		intent.putExtra("pid", pid);
		intent.putExtra("position", position);
		intent.putExtra("magazineType", magazineType);
		activity.startActivity(intent);
	}
	
	public static void invoke(Activity activity, String vmagId, String pid, int position, String topicId, String blockId, String source) {
		Intent intent = new Intent(activity, SmoothActivity.class);
		intent.putExtra("vmagid", vmagId);
		intent.putExtra("pid", pid);
		intent.putExtra("position", position);
		intent.putExtra("topicId", topicId);
		intent.putExtra("blockId", blockId);
		intent.putExtra("source", source);
		activity.startActivity(intent);
	}
	
	public static void invoke(Activity activity, String vmagId, String pid, int position, String topicId, String blockId, String source, int magazineType) {
		Intent intent = new Intent(activity, SmoothActivity.class);
		intent.putExtra("vmagid", vmagId);
		intent.putExtra("pid", pid);
		intent.putExtra("position", position);
		intent.putExtra("topicId", topicId);
		intent.putExtra("blockId", blockId);
		intent.putExtra("source", source);
		intent.putExtra("magazineType", magazineType);
		activity.startActivity(intent);
	}
	
	protected class AsyncLoader extends AsyncTask<Void, Void, Intent> {

		@Override
		protected Intent doInBackground(Void... arg0) {
			// Runs off the main thread, so the helper work in initData does not block the progress
			// screen.
			return initData(vmagid);
		}

		@Override
		protected void onPostExecute(Intent intent) {
			// initData builds a non-null intent on each of its paths. The activity finishes either
			// way, so this progress screen does not stay behind the next one.
			if (intent != null) {
				startActivity(intent);
			}
			finish();
		}
		
	}

	public Intent initData(String vmagid) {
		ZineDetailHelper helper;
		// A non-null topicId, even an empty string, picks the constructor that also takes blockId
		// and source; otherwise those two are not passed.
		if(topicId != null){
			helper = new ZineDetailHelper(vmagid, pid, position, topicId, blockId, source, magazineType);
			Log.d("-------------", "----------------------------else topicid");
		}else {
			Log.d("-------------", "----------------------------else");
			helper = new ZineDetailHelper(vmagid, pid, position, magazineType);
		}
		ZineInfo zine = helper.getZineInfo();
		String relativeName = helper.getRelativeName();
		// The casts to ArrayList let the lists be put as Serializable extras below.
		ArrayList<ZineInfo> relativelist = (ArrayList<ZineInfo>) helper.getRelativeZineList();
		ArrayList<ZineInfo> recommentlist = (ArrayList<ZineInfo>)helper.getPre_recommentList();
		Intent intent = null;
		// No zine routes to NullActivity, and the lists fetched above go unused on this path.
		if (zine == null) {
			Log.d(TAG, "zine is NULL!");
			intent = new Intent(SmoothActivity.this, NullActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			// magazineType 1 opens XkMagazineDetailActivity, copies the type onto the zine and
			// leaves out the recommendation list. Any other value, including the default 0, opens
			// MagazineDetailActivity with pre_recomment_list.
			if (magazineType == 1) {
				intent = new Intent(SmoothActivity.this, XkMagazineDetailActivity.class);
				zine.magazineType = magazineType;
				intent.putExtra("img", imgUrl);
				intent.putExtra("zine", zine);
				intent.putExtra("fromsource", fromODP);
				intent.putExtra("category", helper.getCategoryName());
				intent.putExtra("relative_name", relativeName);
				intent.putExtra("relative_zine_list", relativelist);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else {
				intent = new Intent(SmoothActivity.this, MagazineDetailActivity.class);
				intent.putExtra("img", imgUrl);
				intent.putExtra("zine", zine);
				intent.putExtra("fromsource", fromODP);
				intent.putExtra("category", helper.getCategoryName());
				intent.putExtra("relative_name", relativeName);
				intent.putExtra("relative_zine_list", relativelist);
				intent.putExtra("pre_recomment_list", recommentlist);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
		}
	return intent;
	}

	@Override
	public String getPageID() {
		return null;
	}

}
