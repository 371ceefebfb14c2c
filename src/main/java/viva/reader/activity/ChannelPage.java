/*
 * Loads one menu item's topic data in the background and shows it in a refreshable list inside an
 * inflated channel layout. loadData() starts TopicInfoTask, which hides the list behind a progress
 * view, fetches a TopicInfo off the main thread, and then hands it to success() or fail().
 * loadData(TopicInfo) takes the same display path for a result the caller already holds. Each
 * success replaces the previous TopicInitNew, and getTopicInfo() reads from whichever one is
 * current.
 */
package viva.reader.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import viva.reader.custom.ui.RefreshListView;
import viva.reader.meta.ShareItem;
import viva.reader.meta.TopicInfo;
import viva.reader.system.TopicHelperNew;
import viva.reader.util.TopicClickReport;

import solnorix.reader.R;

public class ChannelPage {
	
	private Context mContext;
	private View mLayout;
	private RefreshListView mRefreshListView;
	private RelativeLayout progressLayout;
	private TopicInitNew topicInit;
	private ShareItem curMenuItem;
	private TopicInfo mTopicInfo;
	
	/**
	 * Inflates the layout once and looks up the list and progress views, so getLayout() can be
	 * attached before any data arrives.
	 */
	public ChannelPage(Context cxt,ShareItem item) {
		mContext  = cxt;
		curMenuItem = item;
		mLayout = View.inflate(mContext, R.layout.fragment_channel, null);
		mRefreshListView = (RefreshListView) mLayout.findViewById(R.id.topic_info_refresh_list);
		progressLayout = (RelativeLayout)mLayout.findViewById(R.id.progress_layout);
	}
	
	public void loadData(){
		new TopicInfoTask().execute(curMenuItem);
	}
	
	/**
	 * Prefers the live TopicInitNew's data and only falls back to the stored result while no list
	 * binder has been created yet.
	 */
	public TopicInfo getTopicInfo(){
		if(topicInit != null){
			return  topicInit.getTopicInfo();
		}else{
			return mTopicInfo;
		}
	}
	/**
	 * Restores the list and hides the progress view first, so the screen leaves the loading state
	 * whether the result is null or not.
	 */
	public void loadData(TopicInfo result){
		if (mRefreshListView != null) {
			mRefreshListView.setVisibility(View.VISIBLE);
		}
		if (progressLayout != null) {
			progressLayout.setVisibility(View.GONE);
		}

		if (result == null) {
			this.fail();
		} else {
			this.success(result);
		}
	}
	public View getLayout(){
		return mLayout;
	}

	private void fail() {
		Toast.makeText(mContext, R.string.network_disable, Toast.LENGTH_LONG).show();
	}

	/**
	 * The previous binder is reported and freed before it is replaced, and the item's version is
	 * copied from the result so the next background fetch passes it to TopicHelperNew.
	 */
	private void success(TopicInfo result) {
		mTopicInfo = result;
		if (topicInit != null) {
			TopicClickReport.instance().submitTopicClickData(0);
			topicInit.freeMemory();
		}
		
			curMenuItem.setVersion(result.getVersion());
		
		topicInit = new TopicInitNew(mContext, mRefreshListView, result,curMenuItem);
		topicInit.setSource("topic");
		System.gc();
	}

	class TopicInfoTask extends AsyncTask<ShareItem, Void, TopicInfo> {
		private ShareItem menuItem;

		@Override
		protected void onPreExecute() {

			if (progressLayout != null) {
				progressLayout.setVisibility(View.VISIBLE);
			}
			if (mRefreshListView != null) {
				mRefreshListView.setVisibility(View.GONE);
			}

		}

		@Override
		protected TopicInfo doInBackground(ShareItem... args) {

			this.menuItem = args[0];

			// A missing item or URL yields null, which onPostExecute turns into the network toast.
			if (menuItem == null || menuItem.getUrl() == null) {
				return null;
			} else {

				TopicHelperNew topicHelper = new TopicHelperNew();

				return topicHelper.getTopicInfo(menuItem
						.getUrl(), menuItem.getId(),
						menuItem.getVersion());
			}

		}

		@Override
		protected void onPostExecute(TopicInfo result) {

			TopicClickReport.instance().submitTopicClickData(0);

			if (mRefreshListView != null) {
				mRefreshListView.setVisibility(View.VISIBLE);
			}
			if (progressLayout != null) {
				progressLayout.setVisibility(View.GONE);
			}

			if (result == null) {
				fail();
			} else {
				success(result);
			}

		}

	}

}
