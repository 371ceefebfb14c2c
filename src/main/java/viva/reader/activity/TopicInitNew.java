/*
 * Binds a topic's data to a RefreshListView and reloads it on pull-to-refresh. The constructor
 * stores the context, topic info and optional share item and registers a refresh listener.
 * setSource stores the source string and installs a TopicInfoListAdapter, so the list shows
 * nothing until it is called. Each refresh runs TopicInfoTask, which sends the current data
 * version and then picks one fetch. The share item's URL and id come first. Otherwise, when the
 * source is "topicmore", it fetches the first block. Otherwise it fetches by the topic's own id. A
 * non-null result replaces mTopicInfo and rebuilds the adapter, and the refresh indicator is
 * completed either way.
 */
package viva.reader.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.custom.ui.RefreshListView;
import viva.reader.meta.ShareItem;
import viva.reader.meta.TopicBlock;
import viva.reader.meta.TopicInfo;
import viva.reader.system.TopicHelperNew;
import viva.reader.util.TopicClickReport;

public class TopicInitNew {
    private Context mContext;
    private TopicInfo mTopicInfo;// 專題列表
    private ShareItem mShareItem;

    private TopicHelperNew mTopicHelper;
    private static final String TAG = TopicInitNew.class.getName();
    private String source;
    private RefreshListView mListView;
    public TopicInfo getTopicInfo() {
		return mTopicInfo;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
		// Each call builds a fresh adapter with the current data. If the constructor returned
		// early, only the field is stored.
		if (mListView != null)
			mListView.setAdapter(new TopicInfoListAdapter(mContext,mTopicInfo,source));
	}

	public TopicInitNew(Context context, RefreshListView listview, TopicInfo topicInfo, ShareItem shareItem) {
        // With a null list view every field stays unset and no refresh listener is registered.
        if (listview == null)
            return;
        mContext = context;
        mTopicInfo = topicInfo;
        mShareItem = shareItem;
        mTopicHelper = new TopicHelperNew();
        // The adapter is set by setSource, so its clicks carry the source.
        mListView = listview;
        Log.d("save", "setAdapter:"+this.getClass().getName());
        listview.setonRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshListView listView) {
                new TopicInfoTask(listView).execute();
            }
        });
    }

    /**
     * Only the topic data is cleared. The list view, context and share item are still held.
     */
    public void freeMemory() {
        mTopicInfo = null;
        System.gc();
    }

    class TopicInfoTask extends AsyncTask<Void, Void, TopicInfo> {
        RefreshListView listView;

        public TopicInfoTask(RefreshListView listView) {
            this.listView = listView;
        }

        @Override
        protected TopicInfo doInBackground(Void... params) {
            String dataVersion = null;
            TopicInfo topicinfo = null;
            // freeMemory may clear mTopicInfo while this runs, so it is read once.
            TopicInfo info = mTopicInfo;
            // The version stays null when there is no data yet or after freeMemory.
            if (info != null)
                dataVersion = info.getVersion();
            // A share item takes precedence over the source string.
            if (mShareItem != null) {
                viva.util.Log.d("TopicInitNew", "doInBackGound:mShareItem!=null");
                topicinfo = mTopicHelper.getTopicInfo(mShareItem.getUrl(), mShareItem.getId(), dataVersion,true);
            }else if (info != null) {
                viva.util.Log.d("TopicInitNew", "doInBackGound:mShareItem==null ");
                if ("topicmore".equals(source)) {
					// With a null or empty block list no fetch is made, so the refresh ends with
					// the old data shown.
					if (info.topicBlocks != null && !info.topicBlocks.isEmpty()) {
						TopicBlock topicBlock = info.topicBlocks.get(0);
						topicinfo = mTopicHelper.getTopicMore(topicBlock.getId(), dataVersion, true);
					}
				} else
					topicinfo = mTopicHelper.getTopicInfo(info.getId(), info.getId(), dataVersion, true);
			}
            return topicinfo;
        }

        protected void onPostExecute(TopicInfo result) {
            viva.util.Log.d("TopicInitNew", "TopicInfoTask onPostExecute topicinfo result:"+(result == null ));
            // On a null result the old data and adapter are kept. onRefreshComplete runs in both
            // branches, so the indicator always stops.
            if (result != null) {
                mTopicInfo = result;
                TopicClickReport.instance().submitTopicClickData(2);
                listView.setAdapter(new TopicInfoListAdapter(mContext,mTopicInfo,source));
                listView.onRefreshComplete();
            } else {
                listView.onRefreshComplete();
            }
        }
    }
}
