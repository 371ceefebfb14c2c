/*
 * Loads and shows the topic for the share item taken from saved state or LoginHandler.articleItem.
 * onCreateView reuses a saved TopicInfo or starts TopicInfoTask, which fetches through the
 * TopicHelperNew made in onCreate. The task then calls sucess to build a TopicInitNew over the
 * RefreshListView, or fail to show a toast. The topic info and share item are saved across
 * recreation.
 */
package viva.reader.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import viva.reader.activity.TopicInitNew;
import viva.reader.contenthandler.LoginHandler;
import viva.reader.custom.ui.RefreshListView;
import viva.reader.meta.JsonBeanExtra;
import viva.reader.meta.ShareItem;
import viva.reader.meta.TopicInfo;
import viva.reader.system.TopicHelperNew;
import viva.reader.util.TopicClickReport;

import solnorix.reader.R;

/**********************
 * 功能描述：最新一期话题
 ***************/
public class LatestFragment extends BaseFragment {
	private static final String TAG = LatestFragment.class.getSimpleName();
	private static final String KEY_TOPIC_INFO = "topic_info";
	// 小标签部分的信息
	private static final String KEY_SHARE_ITEM = "share_item";
	
	/**
	 * Held per instance and set in onCreate when there is a share item.
	 */
	private String mTopicId;
	private ShareItem mShareItem;
	
	private TopicInfo mTopicInfo;
	private RefreshListView mRefreshListView;
	private View mProgressView;
	private TopicInitNew topicInit;
	private TopicHelperNew mTopicHelper;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Prefers the info held by topicInit once the list is built, otherwise the fetched
		// mTopicInfo.
		TopicInfo topicInfo = null;
		if (topicInit != null) {
			topicInfo = topicInit.getTopicInfo();
		} else {
			topicInfo = mTopicInfo;
		}
		
		// Only non-null values are stored, so a restore without topic info fetches again.
		if (topicInfo != null)
			outState.putSerializable(KEY_TOPIC_INFO, topicInfo);
		if (mShareItem != null)
			outState.putSerializable(KEY_SHARE_ITEM, mShareItem);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) { /* We restore fragment from bundle. */
			mShareItem = (ShareItem) savedInstanceState.getSerializable(KEY_SHARE_ITEM);
		} else {
			// A fresh start takes the item from LoginHandler.articleItem, which may be null.
			mShareItem = LoginHandler.articleItem;
		}
		
		// Created once per onCreate and reused by every TopicInfoTask run.
		mTopicHelper = new TopicHelperNew();
		
		if (mShareItem != null) {
			mTopicId = mShareItem.getId();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_latest, container, false);
		mRefreshListView = (RefreshListView)view.findViewById(R.id.topic_info_refresh_list);
		mProgressView = view.findViewById(R.id.progress_smooth_layout);
		if (savedInstanceState != null) {
			mTopicInfo = (TopicInfo) savedInstanceState.getSerializable(KEY_TOPIC_INFO);
			if (mTopicInfo != null) {
				sucess();
			} else {
				new TopicInfoTask().execute();
			}
		} else {
			new TopicInfoTask().execute();
		}
		
		
		return view;
	}
	
	private class TopicInfoTask extends AsyncTask<Void, Void, TopicInfo>{
		
		@Override
		protected void onPreExecute() {
			mProgressView.setVisibility(View.VISIBLE);
			mRefreshListView.setVisibility(View.GONE);
		}

		@Override
		protected TopicInfo doInBackground(Void... params) {
			// Uses the mTopicId captured in onCreate; a null share item gives null and so the
			// failure toast.
			return mShareItem == null ? null :
				mTopicHelper.getTopicInfo(mShareItem.getUrl(), mTopicId, mShareItem.getVersion());
		}

		@Override
		protected void onPostExecute(TopicInfo result) {
			mProgressView.setVisibility(View.GONE);
			mRefreshListView.setVisibility(View.VISIBLE);
			// Only a non-null result replaces mTopicInfo before the list is built.
			if(result != null){
				mTopicInfo = result;
				sucess();	
			} else {
				fail();
			}
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "LatestFragment onPause:");
		if (topicInit != null) {
			// Submits click data on pause only when a topic list has been built.
			TopicClickReport.instance().submitTopicClickData(2);
		}
	}
	
	private void sucess(){
		// The task can finish after the fragment is detached; with no activity, nothing is built.
		if (getActivity() != null) {
			// Submits click data before creating a new TopicInitNew.
			TopicClickReport.instance().submitTopicClickData(2);
			topicInit = new TopicInitNew(getActivity(), mRefreshListView, mTopicInfo, mShareItem);
			topicInit.setSource("node");
		}
		
	}
	
	private void fail(){
		if (getActivity() != null) {
			Toast.makeText(getActivity(), R.string.error_topic_id, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public String getPageID() {
		return "0103";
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
