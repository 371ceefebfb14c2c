/*
 * Shows one topic page. onCreate reads a topic id and two flags from the launching intent, shows a
 * progress layout and starts TopicInfoTask, which fetches the topic data through TopicHelperNew in
 * the background. A non-null result swaps in the home layout, fills the title and hands the
 * refreshable list to a TopicInitNew. A null result shows a toast instead. onStart and onStop
 * report entering and leaving page "0125". onDestroy releases the list helper and, when the
 * fromsource flag was set, starts SplashActivity with curtab 0.
 */
package viva.reader.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import viva.reader.SplashActivity;
import viva.reader.app.BaseFragmentActivity;
import viva.reader.app.VIVAApplication;
import viva.reader.custom.ui.RefreshListView;
import viva.reader.meta.TopicInfo;
import viva.reader.system.TopicHelperNew;
import viva.reader.util.JsonUtil;
import viva.reader.util.TopicClickReport;
import viva.util.Log;

import solnorix.reader.R;

/**
 * 專題
 *
 */
public class TopicActivity extends BaseFragmentActivity {
    public static final String FILE_NAME_TOPIC = "topicpage";
    private TopicInitNew topicInit;
    private String mTopicId;
    private boolean isTopic;
    private TopicHelperNew mTopicHelper;
    private boolean fromSource = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();

        mTopicId = intent.getStringExtra("topicId");
        // isTopic picks the fetch: a full topic lookup when true, a "more" lookup when false. It
        // also picks the source string given to the list.
        isTopic = intent.getBooleanExtra("topic", false);
        // fromSource is only read in onDestroy, where it decides whether SplashActivity is started
        // again.
        fromSource = intent.getBooleanExtra("fromsource", false);

        // Without a topicId extra, no layout is set and no task is started.
        if (mTopicId != null) {
            mTopicHelper = new TopicHelperNew();
            setContentView(R.layout.progressbar_smooth);
            setProgressBarVisibility(true);
            // The task reads mTopicHelper, mTopicId and isTopic from the activity, so all three
            // must be assigned before execute.
            new TopicInfoTask().execute();
        }
    }

    private void fail() {
        Toast.makeText(this, R.string.error_topic_id, 3000).show();
    }

    /**
     * The title takes the topic name first and falls back to the first block's name. If both are
     * missing, the layout's default text stays.
     */
    private void success(TopicInfo topicInfo) {
        setContentView(R.layout.home);
        TextView title = (TextView) findViewById(R.id.common_title_textview);
        if (topicInfo != null) {
            if (topicInfo.name != null) {
                title.setText(topicInfo.name);
            } else if (topicInfo.topicBlocks != null && topicInfo.topicBlocks.size() > 0) {
                title.setText(topicInfo.topicBlocks.get(0).name);
            }
        }
        ImageView close_btn = (ImageView) findViewById(R.id.close_common);
        close_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	TopicActivity.this.finish();
            }
        });

        RefreshListView mRefreshListView = (RefreshListView) findViewById(R.id.topic_info_refresh_list);
        // A null share item makes every later refresh in TopicInitNew fetch by topic id or first
        // block instead of by share URL.
        topicInit = new TopicInitNew(this, mRefreshListView, topicInfo, null);
        // setSource also installs the list adapter, so the list stays empty until one of these
        // calls runs.
        if (!isTopic)
        	topicInit.setSource("topicmore");
        else
        	topicInit.setSource("topic");

    }

    @Override
    public void onDestroy() {
        // topicInit is still null if the load failed or never started.
        if (topicInit != null)
            topicInit.freeMemory();
        Log.d("-------TopicActivity--------", "onDestroy");
        freeMemory();
        if (fromSource) {
            Intent intent = new Intent();
            intent.putExtra("curtab", 0);
            intent.setClass(this, SplashActivity.class);
            startActivity(intent);
        }

        super.onDestroy();
    }

    private void freeMemory() {
        topicInit = null;
        mTopicHelper = null;
    }

    @Override
    public String getPageID() {
        return "0125";
    }

    @Override
    protected void onStop() {
        VIVAApplication va = (VIVAApplication)getApplication();
        // The time on the page is passed as a string built by concatenation.
        JsonUtil.ReportPageLeave(va.getCurShowingPageID(), getPageID(), null, "" + getPageTimeDuration(), this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        JsonUtil.ReportPageEnter("0125", null, null, null, this);
        super.onStart();
    }

    class TopicInfoTask extends AsyncTask<Void, Void, TopicInfo> {

        @Override
        protected TopicInfo doInBackground(Void... params) {
            String dataVersion = null;
            TopicInfo topicInfo = null;

            // The helper is read once into a local because freeMemory can null the field while the
            // task runs.
            TopicHelperNew helper = mTopicHelper;
            if (isTopic) {
                // In topic mode the id is passed as both arguments. The data version is always
                // null here, since nothing has been loaded yet.
                if (helper != null)
                    topicInfo  = helper.getTopicInfo(mTopicId,mTopicId, dataVersion);
            } else if (mTopicId != null && helper != null) {
                topicInfo  = helper.getTopicMore(mTopicId, dataVersion);
            }
            return topicInfo;
        }

        protected void onPostExecute(TopicInfo topicinfo) {
        	if (topicinfo != null) {
        		TopicClickReport.instance().submitTopicClickData(2);
                success(topicinfo);
            } else {
                fail();
            }
        }
    }

}
