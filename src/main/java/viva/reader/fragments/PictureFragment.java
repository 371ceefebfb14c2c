/*
 * Shows a paged list of picture sets in an XListView, loading DocItem data on a background
 * AsyncTask either from PictureHelper's cache or from its next fetched result. onCreateView
 * restores the saved scroll position and visible count, then getLayoutView builds the views and
 * starts GetPicTureTask. The task's onPostExecute picks a data source and calls setAdapter, which
 * binds PicListAdapter over the shared docList field. The adapter exposes only its own count of
 * docList rows, and scrolling to the end raises that count by up to 20. Pull-to-refresh reruns the
 * task with forceRelfash set, limited to once per five seconds and skipped while a load is
 * running.
 */
package viva.reader.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import viva.reader.activity.PictureViewActivity;
import viva.reader.custom.ui.XListView;
import viva.reader.meta.DocItem;
import viva.reader.meta.JsonBean;
import viva.reader.meta.JsonBeanExtra;
import viva.reader.system.PictureHelper;
import viva.reader.system.ProductConfiguration;
import viva.reader.util.JsonUtil;
import viva.reader.util.ReportType;
import viva.util.ImageDownloader;
import viva.util.Log;

import solnorix.reader.R;

public class PictureFragment extends BaseFragment implements AdapterView.OnItemClickListener,XListView.OnXScrollListener,XListView.IXListViewListener{
	
	private final String TAG = getClass().getSimpleName();
	private XListView mPicListView;
	private PicListAdapter mAdapter;
	private PictureHelper mPicTureHelper;
	/**
	 * Saved first visible row and saved adapter count, read back from the Bundle in onCreateView
	 * and applied by setAdapter only on a non-forced load.
	 */
	private int listPostion=0;
	private int count=0;
	private final String KEY_LISTVIEW_COUNT="list_view_count_key";
	private final String KEY_LISTVIEW_POSITION="list_view_postion_key";
	ImageDownloader mImageDownloader;
	private Context mContext;
	/**
	 * Set by onRefresh: makes doInBackground fetch even when a cache exists and stops setAdapter
	 * from restoring the saved position. onPostExecute clears it after every run.
	 */
	private boolean forceRelfash=false;
	/**
	 * Side length of each square cover: screen width minus 50 dp. For example, 1080 px at density
	 * 3 gives 1080 - 150 = 930 px.
	 */
	private int imageViewWidth;
	/**
	 * Backing data for PicListAdapter, written on the task's background thread and in
	 * onPostExecute. It must be non-null before the adapter is built, because the adapter's
	 * constructor reads docList.size().
	 */
	private ArrayList<DocItem> docList;
	private RelativeLayout progress_smooth;
	/**
	 * True from onPreExecute until onPostExecute, so onRefresh does not start a second task while
	 * one runs.
	 */
	private boolean mIsLoading;
	/**
	 * Index just past the last visible row, updated by onScroll and compared with the adapter
	 * count in onScrollStateChanged.
	 */
	private int mLastItem;
	/**
	 * Static, so it is shared by every instance in the process: only tasks that run before the
	 * first onPostExecute anywhere fetch when a cache already exists.
	 */
	private static boolean firstLoad=true;
	
	private long lastRefreshTime;
	/**
	 * Minimum gap in milliseconds between two accepted pull-to-refreshes.
	 */
	private static final int MIN_TIME = 5 * 1000;
	
	private View getLayoutView(){
		
		mContext=getActivity();
		imageViewWidth=(int) (getActivity().getResources().getDisplayMetrics().widthPixels-50*getResources().getDisplayMetrics().density);
		mImageDownloader=new ImageDownloader(mContext,ProductConfiguration.getCoverDirectoryPath());
		LinearLayout mLayout=(LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.fragment_picture, null);
		
		TextView mTextView=(TextView) mLayout.findViewById(R.id.common_title_textview);
		mTextView.setText(R.string.beautiful_picture_channel);
		
		mPicListView=(XListView) mLayout.findViewById(R.id.fragment_picture_listview);
		mPicListView.setOnItemClickListener(this);
		mPicListView.setXListViewListener(this);
		mPicListView.setOnScrollListener(this);
		// The list's pull-load feature stays off; more rows come from raising the adapter count in
		// onScrollStateChanged.
		mPicListView.setPullLoadEnable(false);
		progress_smooth=(RelativeLayout) mLayout.findViewById(R.id.fragment_picture_progress);
		
		// On API 11 and up the task runs on the thread pool, so it does not queue behind other
		// tasks on the shared serial executor.
		if(Build.VERSION.SDK_INT>=11){
			new GetPicTureTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			new GetPicTureTask().execute();
		}
		
		return mLayout;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Negative ids are ignored. Adapter rows report their position as id through
			// getItemId, so id doubles as the index into docList.
			if (id > -1) {
				//作为开放，id直接使用position
				int index = (int)id;
				DocItem item = (DocItem)mAdapter.getItem(index);
				PictureViewActivity.invoke(mContext,item.getImageList(),item.getTitle());
				
				// Reports the click with the item's id and its position as the offset.
				JsonBean jb = new JsonBean(ReportType.UI_NESTED_ELEMENT_CLICK,
	                	"01040002", null, 
	                	"0104", "0116");
	    		jb.setItem_id(docList.get(index).getId());
	    		jb.setItem_offset(String.valueOf(index));
	    		JsonUtil.JsonToString(jb, mContext);
			}
		}
	
	private void setAdapter(ArrayList<DocItem> result){
		// One adapter is kept for the fragment's life; later loads only rebind it and notify it.
		if(mAdapter==null){
			mAdapter=new PicListAdapter();
		}
		mPicListView.setAdapter(mAdapter);
		// On a normal load, the saved count is restored only when it lies strictly between 1 and
		// docList.size() (saved 40 with 45 items is kept, saved 45 is not), then the list jumps to
		// the saved row. A forced refresh keeps the current count and position.
		if(!forceRelfash){
			if(count >1&&count<docList.size()){
				mAdapter.count=count;
			}
			mPicListView.setSelection(listPostion);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
    public View onCreateView (
    		LayoutInflater inflater, 
    		ViewGroup container,
    		Bundle savedInstanceState) {
		
		// Restores only on recreation. Otherwise position and count stay 0, which setAdapter
		// treats as no saved count.
		if(savedInstanceState!=null){
			listPostion=savedInstanceState.getInt(KEY_LISTVIEW_POSITION);
			count=savedInstanceState.getInt(KEY_LISTVIEW_COUNT);
		}
		Log.d(getClass().getSimpleName(), "svaeInstanceState====="+(savedInstanceState==null));
		
		return getLayoutView();
    }
	
	class GetPicTureTask extends AsyncTask<Void, Void, ArrayList<DocItem>>{

		@Override
		protected ArrayList<DocItem> doInBackground(Void... params) {
			// Stays null unless a fetch is needed; onPostExecute then falls back to docList.
			ArrayList<DocItem> temp=null;
			// The cache is read first every time, so docList holds cached data even when a fetch
			// follows.
			docList=mPicTureHelper.getPictureDataFromCache();
			Log.d(getClass().getSimpleName(), "mAdapter==="+(docList==null));
			if(forceRelfash || firstLoad || docList==null){
				temp=mPicTureHelper.getNextResult();
			}
			return temp;
		}

		@Override
		protected void onPreExecute() {
			// The spinner shows on normal loads and on the first load, but not on a later
			// pull-to-refresh.
			if (!forceRelfash || firstLoad) {
    			progress_smooth.setVisibility(View.VISIBLE);
			}
			mIsLoading = true;
			// Created here on the UI thread, before doInBackground needs it.
			if (mPicTureHelper==null) {
				mPicTureHelper=new PictureHelper();
			}
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ArrayList<DocItem> result) {
			Log.d(TAG, "task onPostExecute"+(result==null));
			// A non-empty fresh result wins. Otherwise the cache is re-read (first load with a
			// null result, or no docList), or the existing docList is rebound, so an empty fetch
			// keeps the old list.
			if (result!=null && !result.isEmpty()) {
				docList= result;
                setAdapter(result);
			}else if (firstLoad&&result==null) {
				docList=mPicTureHelper.getPictureDataFromCache();
	            if(docList != null ){
	            	setAdapter(docList);
				}
			}else if (docList!=null) {
				setAdapter(docList);
			}else{
				docList=mPicTureHelper.getPictureDataFromCache();
	            if(docList != null ){
	            	setAdapter(docList);
				}
			}
			// Load state is reset whatever the outcome, so the refresh state and spinner are
			// released even when nothing was bound.
			firstLoad=false;
			mIsLoading = false;
        	mPicListView.stopRefresh();
        	progress_smooth.setVisibility(View.GONE);
        	forceRelfash=false;
			super.onPostExecute(result);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(getClass().getSimpleName(), "svaeInstanceState=====outState");
		// Saved only when rows are showing, so a fragment torn down before its data arrived
		// restores nothing.
		if(mAdapter!=null && mAdapter.getCount()>0){
			outState.putInt(KEY_LISTVIEW_POSITION, mPicListView.getFirstVisiblePosition());
			outState.putInt(KEY_LISTVIEW_COUNT, mAdapter.count);
		}
		super.onSaveInstanceState(outState);
	}
	
	class Holder{
		public ImageView imageView;
		public TextView title;
		public TextView source;
		public TextView count;
	}
	class PicListAdapter extends BaseAdapter{
		/**
		 * Number of docList rows exposed. It starts at 20, is capped at construction to the list
		 * size, and is grown by onScrollStateChanged.
		 */
		public int count=20;

		public PicListAdapter() {
			count = Math.min(count, docList.size());
		}
		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return docList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder=null;
			DocItem item=(DocItem) getItem(position);
			if(convertView==null){
				convertView=LayoutInflater.from(mContext).inflate(R.layout.picture_list_item, null);
				holder=new Holder();
				holder.imageView=(ImageView) convertView.findViewById(R.id.picture_list_item_imageview);
				holder.title=(TextView) convertView.findViewById(R.id.picture_list_item_title);
				holder.source=(TextView) convertView.findViewById(R.id.picture_list_item_source);
				holder.count=(TextView) convertView.findViewById(R.id.picture_list_item_count);
				
				// New rows get a square image of imageViewWidth and a holder in their tag, so
				// recycled rows skip the view lookups.
				android.view.ViewGroup.LayoutParams lp=holder.imageView.getLayoutParams();
				lp.width=imageViewWidth;
				lp.height=imageViewWidth;
				holder.imageView.setLayoutParams(lp);
				holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.imageView.setImageResource(R.drawable.default_cover);
				convertView.setTag(holder);
				{
					 Bundle bundle = new Bundle();
					 bundle.putBoolean("key_scalebitmap_to_screen_width", true);
					 mImageDownloader.download(item.getCover(), holder.imageView, bundle);
				}
				Log.d("picture----", "null");
			}else{
				holder=(Holder) convertView.getTag();
				Log.d("picture----", "not null");
			}
			// Resets to the placeholder before each download so a recycled row does not show the
			// previous item's cover while loading.
			holder.imageView.setImageResource(R.drawable.default_cover);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if(!TextUtils.isEmpty(item.getCover())) {
				 Bundle bundle = new Bundle();
				bundle.putBoolean("key_scalebitmap_to_screen_width", true);
				mImageDownloader.download(item.getCover(), holder.imageView, bundle);
			}
			holder.title.setText(item.getTitle());
			// Source label followed by the item's source, or by nothing when that is empty.
			holder.source.setText(getActivity().getResources().getString(R.string.picture_source)+
					(item != null && TextUtils.isEmpty(item.getSource())?"":item.getSource()));
			// Picture count; for example, 12 images shows "12P".
			holder.count.setText(String.valueOf(item.getImageList().size())+"P");
			Log.d(TAG, "getView  picture fragment");
			return convertView;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Grows the window when scrolling stops with the last visible index exactly two past the
		// adapter count. For example, with count 20 and 45 items: 20 + min(20, 25) = 40, then 40 +
		// 5 = 45, after which growth adds 0.
		if (mAdapter != null && mLastItem == mAdapter.getCount() + 2
				&& scrollState == SCROLL_STATE_IDLE) {
			mAdapter.count = mAdapter.count
					+ Math.min(
							20,
							docList.size()-mAdapter.getCount());
			mAdapter.notifyDataSetChanged();
			// Loading data
			Log.d(TAG, "load more");
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mLastItem = firstVisibleItem + visibleItemCount;
		Log.d(TAG, "last item == "+mLastItem );
	}

	@Override
	public void onRefresh(XListView listview) {
		  // Refuses a refresh within MIN_TIME of the last accepted one, or while a load runs,
		  // stopping the list's refresh state either way.
		  if(System.currentTimeMillis() - lastRefreshTime < MIN_TIME) {

	            Toast.makeText(getActivity(), R.string.refresh_overflow, Toast.LENGTH_LONG).show();
	            mPicListView.stopRefresh();
	            return;
	        }
		  if(mIsLoading) {
	            mPicListView.stopRefresh();
	            return;
	        }
		  lastRefreshTime = System.currentTimeMillis();
		Log.d(TAG, "onRefresh");
		forceRelfash=true;
		// Runs on the default executor, unlike the first load in getLayoutView.
		new GetPicTureTask().execute();
	}

	@Override
	public void onLoadMore(XListView listview) {	
	}

	@Override
	public void onXScrolling(View view) {}

	@Override
	public String getPageID() {
		return "0104";
	}

	@Override
	public JsonBeanExtra getPageEnterExtra() {
		return null;
	}

	@Override
	public JsonBeanExtra getPageLeaveExtra() {
		return null;
	}
	
}
