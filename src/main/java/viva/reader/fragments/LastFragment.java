/*
 * Loads and shows one topic. onCreate picks the share item, and onCreateView either reuses a saved
 * TopicInfo or starts TopicInfoTask, which fetches through TopicHelperNew off the main thread. The
 * task then calls sucess, which builds a TopicInitNew that fills the RefreshListView, or fail,
 * which shows a toast. The topic info and share item are saved in onSaveInstanceState so that
 * recreation skips the fetch.
 */
package viva.reader.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;

import viva.reader.activity.TopicInitNew;
import viva.reader.app.VIVAApplication;
import viva.reader.custom.ui.RefreshListView;
import viva.reader.meta.JsonBeanExtra;
import viva.reader.meta.ShareItem;
import viva.reader.meta.TopicInfo;
import viva.reader.system.TopicHelperNew;
import viva.reader.util.TopicClickReport;

import solnorix.reader.R;

/**********************
 * 最新一期话题界面
 * 
 ***************/
@SuppressLint("ValidFragment")
public class LastFragment extends BaseFragment {
	
	private ArrayList<ShareItem> mShareItems_last;
	private static final String KEY_TOPIC_INFO = "topic_info_last";
	// 小标签部分的信息
	private static final String KEY_SHARE_ITEM = "share_item_last";
	private ShareItem mShareItem;
	
	private Context mContext;
	
	private TopicInfo mTopicInfo;
	private RefreshListView mRefreshListView;
	private View mProgressView;
	private TopicInitNew topicInit;
	private TopicHelperNew mTopicHelper;
	
	public LastFragment(ArrayList<ShareItem> mShareItems_last){
		this.mShareItems_last = mShareItems_last;
	}
	
	/**
	 * Used when the system recreates the fragment; the empty list makes onCreate fall back to the
	 * application's share item.
	 */
	public LastFragment(){
		this(new ArrayList<ShareItem>());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(mShareItems_last.size() > 0){
			mShareItem = mShareItems_last.get(0);
		}else{
			mShareItem = VIVAApplication.getInstance().shareItem;
		}
		mContext = getActivity();
		// A saved share item replaces the choice above; if none was saved, this sets it to null
		// and the task then reports failure.
		if (savedInstanceState != null) { /* We restore fragment from bundle. */
			mShareItem = (ShareItem) savedInstanceState.getSerializable(KEY_SHARE_ITEM);
		}
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Takes the info from topicInit once the list has been built, so the saved copy is the one
		// it holds.
		if (topicInit != null) {
			mTopicInfo = topicInit.getTopicInfo();
		}
		outState.putSerializable(KEY_TOPIC_INFO, mTopicInfo);
		if (mShareItem != null) {
			outState.putSerializable(KEY_SHARE_ITEM, mShareItem);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_last, container, false);
		mRefreshListView = (RefreshListView)view.findViewById(R.id.topic_info_refresh_list);
		mProgressView = view.findViewById(R.id.progress_smooth_layout);
		if(savedInstanceState != null){
			mTopicInfo = (TopicInfo) savedInstanceState.getSerializable(KEY_TOPIC_INFO);
			if (mTopicInfo != null) {
				sucess(mTopicInfo);
			} else {
				new TopicInfoTask().execute(mShareItem);
			}
		}else {
			new TopicInfoTask().execute(mShareItem);
		}
			
		return view;
	}
	
	private final class TopicInfoTask extends AsyncTask<ShareItem, Void, TopicInfo>{
		private ShareItem menuItem;
		
		@Override
		protected void onPreExecute() {
			mProgressView.setVisibility(View.VISIBLE);
			mRefreshListView.setVisibility(View.GONE);
		}

		@Override
		protected TopicInfo doInBackground(ShareItem... params) {
			menuItem = params[0];
			
			// No item or no URL yields null, which onPostExecute turns into the failure toast;
			// otherwise the result is also stored in mTopicInfo.
			return (menuItem == null || menuItem.getUrl() == null) ? null :
				(mTopicInfo = (mTopicHelper = new TopicHelperNew()).getTopicInfo(menuItem.getUrl(), menuItem.getId(), menuItem.getVersion()));
		}

		@Override
		protected void onPostExecute(TopicInfo result) {
			mProgressView.setVisibility(View.GONE);
			mRefreshListView.setVisibility(View.VISIBLE);
			
			if(result == null)
				fail();
			else
				sucess(result);
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (topicInit != null) {
			// Click data is only submitted once a topic list has been built.
			TopicClickReport.instance().submitTopicClickData(0);
		}
	}

	@Override
	public String getPageID() {
		return "0102";
	}

	@Override
	public JsonBeanExtra getPageEnterExtra() {
		return null;
	}

	@Override
	public JsonBeanExtra getPageLeaveExtra() {
		return null;
	}
		
	
	private void sucess(TopicInfo mTopicInfo){
		// Copies the loaded version into the share item, whose version is passed on the next
		// fetch.
		mShareItem.setVersion(mTopicInfo.getVersion());
		topicInit = new TopicInitNew(mContext, mRefreshListView, mTopicInfo, mShareItem);
		topicInit.setSource("topic");
	}
	
	private void fail(){
		// mContext comes from getActivity in onCreate and is checked because it may be null.
		if(mContext != null)
			Toast.makeText(mContext, R.string.error_topic_id, Toast.LENGTH_LONG).show();
	}
	
}
