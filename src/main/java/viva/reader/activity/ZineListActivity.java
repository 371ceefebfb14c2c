/*
 * Shows a brand's magazines as a list that loads in pages. onCreate reads the brand, subscribe,
 * pid and source extras, builds a ZineListHelper over the brand and an adapter over the shared
 * zineList, then starts a DataLoadTask. Each task fetches the next page off the UI thread,
 * starting at the current zineList.size(), and hands it to dataAppend on the UI thread. onScroll
 * starts a new task once the last row is visible and more magazines remain, and the loading flag
 * keeps two fetches from overlapping. onDestroy cancels any running task before clearing the
 * fields.
 */
package viva.reader.activity;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import viva.reader.adapter.ZineListAdapter;
import viva.reader.common.CommonUtils;
import viva.reader.meta.BrandInfo;
import viva.reader.meta.ZineInfo;
import viva.reader.net.YoucanClient;
import viva.reader.system.ZineListHelper;
import viva.util.Log;

import solnorix.reader.R;

public class ZineListActivity extends ListActivity implements AbsListView.OnScrollListener {
	private List<ZineInfo> zineList;
	private ZineListAdapter adapter;
	private View footer;
	private ZineListHelper helper;
	
	private boolean loading;
	private DataLoadTask mDataLoader;
	private ProgressBar progress_loading;
	private LinearLayout loadingLayout;
	private BrandInfo brand;
	private boolean subscribe;
	private String pid;
	private String source;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.brand);
		Intent intent = this.getIntent();
		Bundle bundle=intent.getExtras();
		// subscribe defaults to false, and every fetch passes it to the helper; pid and source
		// stay null when the caller leaves them out.
		subscribe = this.getIntent().getBooleanExtra("subscribe", false);
		pid = getIntent().getStringExtra("pid");
		source = this.getIntent().getStringExtra("source");
		brand = (BrandInfo) bundle.getSerializable("brand");

		loadingLayout = (LinearLayout) this.findViewById(R.id.LinearLayout01);
		loadingLayout.setVisibility(View.VISIBLE);
		progress_loading = (ProgressBar) this.findViewById(R.id.pbarReader);
		progress_loading.setVisibility(View.VISIBLE);
		TextView title_view = (TextView) findViewById(R.id.common_title_textview);
		ImageView close_btn = (ImageView) findViewById(R.id.close_common);
		close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZineListActivity.this.finish();
			}
		});
		if (brand.caption != null && title_view != null) {
			title_view.setText(brand.caption);
		}
		
		// The helper and the adapter both work from the state built here: the helper pages through
		// the brand, and the adapter reads the same zineList instance that dataAppend grows.
		this.helper = new ZineListHelper(brand);
		this.zineList = new ArrayList<ZineInfo>();
		
		this.adapter  = new ZineListAdapter(this, zineList);
		
		this.getListView().setDivider(null);
		setListAdapter(this.adapter);
		// The first page loads asynchronously; the progress views shown above stay visible until
		// onPostExecute hides them.
		mDataLoader = new DataLoadTask();
		try {
			mDataLoader.execute(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.getListView().setOnScrollListener(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
	
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		if (v==footer)
			return;
		if(!YoucanClient.networkAble(this)){
			Toast.makeText(this, R.string.msg_network_failure, Toast.LENGTH_SHORT).show();
			return;
		}
		// position is used directly as an index into zineList, so rows must line up one-to-one
		// with list entries.
		ZineInfo mag = zineList.get(position);
		if (mag != null) {
			// A non-empty pid is passed through as the detail page's second argument; otherwise
			// the fixed value "fenlei" is sent in its place.
			if (pid != null&&!TextUtils.isEmpty(pid)) {
				MagazineDetailActivity.invoke(this, mag.vmagid, pid, position, "-1","",source);
			} else {
				MagazineDetailActivity.invoke(this, mag.vmagid, "fenlei", position, "-1","",source);
			}
		}
	}
	
	/**
	 * Fetches the next page on the calling thread, unlike DataLoadTask, and appends it the same
	 * way.
	 */
	public void initListView() {
        List<ZineInfo> nextResult = helper.getNextResult(zineList.size(), subscribe);
        dataAppend(nextResult);
	} 
	
	/**
	 * A null page appends nothing and is treated as the end of the data; otherwise hasMore is
	 * checked against the new total.
	 */
	private void dataAppend(List<ZineInfo> nextResult) {
		if (nextResult != null) {
			zineList.addAll(nextResult);
			adapter.notifyDataSetChanged();
		}
		
        // nothing more to load, remove the footer view
        if (nextResult == null || !helper.hasMore(zineList.size())) {
			getListView().removeFooterView(footer);
        }
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (!loading) {
			// Example: with firstVisibleItem 5, visibleItemCount 5, totalItemCount 10 and
			// getMagCount() 25, 5+5 equals 10 and 10 is below 25, so the next page is requested.
			if (firstVisibleItem + visibleItemCount==totalItemCount && totalItemCount < helper.getMagCount()) {
				mDataLoader = new DataLoadTask();
				mDataLoader.execute(0);
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private class DataLoadTask extends AsyncTask<Integer, String, Integer> {
		List<ZineInfo> list = null;
		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread during execute(), so loading is already true
			// before the next onScroll call and no second task starts.
			loading = true;
		}
		
		@Override
		protected Integer doInBackground(Integer... params) {
			Log.d("DataLoadTask", "data is loading!");
			// Runs on a background thread and only stores the result; the list and adapter are
			// touched later in onPostExecute on the UI thread.
			list = helper.getNextResult(zineList.size(), subscribe);
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			dataAppend(list);
			// A magazine count of zero after loading shows the no_category hint in place of an
			// empty list.
			if (helper.getMagCount() == 0) {
				CommonUtils.setEmptyClue((ListView) ZineListActivity.this
						.findViewById(android.R.id.list),
						R.string.no_category);
				footer = null;
			}
			loading = false;
			// The title extra is optional; a missing one becomes an empty title.
			String title = ZineListActivity.this.getIntent().getExtras().getString("title");
			if (title == null){
				title = "";
			}
			ZineListActivity.this.setTitle(title);
			progress_loading.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onDestroy() {
		freeMemory();
		super.onDestroy();
	}
	private void freeMemory() {
		// AsyncTask does not call onPostExecute on a task that has been cancelled, so a late
		// result cannot reach the fields cleared below.
		mDataLoader.cancel(true);
		mDataLoader = null;
		zineList = null;
		adapter = null;
		brand = null;
		helper = null;
		progress_loading = null;
	}

	public static void invoke(Activity activity, String title, BrandInfo brand) {
		Intent intent = new Intent(activity, ZineListActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("brand", brand);
		activity.startActivity(intent);
	}
	
		public static void invoke(Activity activity, String title, BrandInfo brand,String subscribe) {
		Intent intent = new Intent(activity, ZineListActivity.class);
		intent.putExtra("title", title);
		// Whatever the String argument holds, these overloads put subscribe as true, so the list
		// loads in subscribe mode.
		intent.putExtra("subscribe", true);
		intent.putExtra("brand", brand);
		activity.startActivity(intent);
	}
		
	public static void invoke(Activity activity, String title, BrandInfo brand,String subscribe,String source) {
		Intent intent = new Intent(activity, ZineListActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("subscribe", true);
		intent.putExtra("brand", brand);
		intent.putExtra("source", source);
		activity.startActivity(intent);
	}
		
		public static void invoke(Activity activity, String title, BrandInfo brand,String subscribe,String pid, String source) {
			Intent intent = new Intent(activity, ZineListActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("subscribe", true);
			intent.putExtra("brand", brand);
			intent.putExtra("pid", pid);
			intent.putExtra("source", source);
			activity.startActivity(intent);
		}
		
}
