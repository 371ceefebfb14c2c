/*
 * Builds the search result view and fills its list one page at a time. search() starts a new query
 * with a fresh SearchHelper and a SearchTask. Each task loads the next page off the main thread
 * and, on success, hands the adapter a copy of the helper's list. When the footer is the last
 * visible row and scrolling stops, another task starts, until the row count reaches the helper's
 * total. Taps open a magazine detail screen or an article reader, chosen by the search type.
 */
package viva.reader.search;

import java.util.ArrayList;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import viva.reader.activity.MagazineDetailActivity;
import viva.reader.activity.XkMagazineDetailActivity;
import viva.reader.common.MenuAction;
import viva.reader.meta.JsonBean;
import viva.reader.meta.JsonBeanExtra;
import viva.reader.meta.ZineInfo;
import viva.reader.net.YoucanClient;
import viva.reader.util.JsonUtil;
import viva.reader.util.ReportType;
import viva.util.Log;

import solnorix.reader.R;

public class SearchResultPanel implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private View mLayout;
    private TextView mCountTextView;
    private ListView mContentListView;
    private View mFootViewProgress;//底部进度条
    private SearchResultAdapter mAdapter;
    private SearchHelper mSearchHelper;
    private SearchTask mSearchTask;//异步线程搜索
    private Activity mActivity;

    /**
     * Inflates the panel layout with no parent; callers place it through getLayout(). The adapter
     * starts with no data, so the list stays empty until the first task finishes.
     */
    public SearchResultPanel(Activity context) {
        mActivity = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        mLayout = inflater.inflate(R.layout.search_result_content, null);
        mCountTextView = (TextView) mLayout.findViewById(R.id.search_result_count);
        loadingbar = (ProgressBar) mLayout.findViewById(R.id.search_result_progress);
        mContentListView = (ListView) mLayout.findViewById(R.id.search_result_content_list);
        //加载loading动画
        mFootViewProgress = inflater.inflate(R.layout.search_load_more_progress, null);
        mFootViewProgress.setVisibility(View.GONE);
        // The footer is added before setAdapter, which older ListView versions require. It is not
        // selectable, so a tap on it opens no row.
        mContentListView.addFooterView(mFootViewProgress, null, false);
        mContentListView.setOnItemClickListener(this);
        mContentListView.setOnScrollListener(this);
        mAdapter = new SearchResultAdapter(context, null, null);
        mContentListView.setAdapter(mAdapter);
    }

    /**
     * The old task is cancelled so that its results never reach onPostExecute and overwrite the
     * new search. AsyncTask calls its onCancelled instead.
     */
    public void search(String searchKey, String type) {

        mSearchHelper = new SearchHelper(type, searchKey);
        resetLayout();
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        mSearchTask = new SearchTask();
        mSearchTask.execute();
    }


    private ProgressBar loadingbar;

    /**
     * Puts the panel back into its searching state: spinner shown, footer hidden and list emptied.
     * The searching tip in the count text is what onPostExecute checks to tell that the first page
     * has not arrived yet.
     */
    private void resetLayout() {
        mFootViewProgress.setVisibility(View.GONE);
        mCountTextView.setText(R.string.msg_searching_tip);
        loadingbar.setVisibility(View.VISIBLE);
        mAdapter.setZineInfoList(null);
        mAdapter.notifyDataSetChanged();
    }

    public View getLayout() {
        return mLayout;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
        if (!YoucanClient.networkAble(mActivity)) {
            Toast.makeText(mActivity, R.string.msg_network_failure, Toast.LENGTH_SHORT).show();

        } else {
            ZineInfo zineInfo = mAdapter.getItem(position);

            if (mAdapter.getSearchType().equals("1")) {
                Log.d(getClass().getSimpleName(), "magazine_type===" + zineInfo.getMagazineType());
                if (zineInfo.getMagazineType() == 1) {
                    JsonBean jb = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01050009", null, "0106", "0117");
                    JsonBeanExtra jbe = new JsonBeanExtra();
                    jbe.setIscool("true");
                    jb.setJsonBeanExtra(jbe);
                    JsonUtil.JsonToString(jb, mActivity);

                    XkMagazineDetailActivity.invoke(mActivity,
                            zineInfo.vmagid, "sousou", position,"","","sousou",1);
                } else {
                    JsonBean jb = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01050009", null, "0106", "0117");
                    JsonBeanExtra jbe = new JsonBeanExtra();
                    jbe.setIscool("false");
                    jb.setJsonBeanExtra(jbe);
                    JsonUtil.JsonToString(jb, mActivity);

                    MagazineDetailActivity.invoke(mActivity,
                            zineInfo.vmagid, "sousuo", position);
                }

            } else {
                JsonBean jb = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01050010", null, "0107", "0118");
                JsonUtil.JsonToString(jb, mActivity);
                MenuAction.readZine(mActivity, zineInfo, zineInfo.articleid);
            }

        }
    }

    /**
     * mCount is the adapter's row count after the last applied page. mLastItem is the list
     * position of the last visible row, which onScroll keeps current.
     */
    private int mCount;
    private int mLastItem;

    /**
     * 搜索页面滑动监听
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The footer sits at list position mCount, after rows 0 to mCount-1, so this holds only
        // when the footer is the last visible row and scrolling has stopped. Example: with 20
        // rows, first visible 13 and 8 visible, mLastItem is 13 + 8 - 1 = 20, which equals mCount.
        if (mLastItem == mCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // More pages exist while the loaded rows are fewer than the helper's total. The
            // network check keeps a task from starting offline.
            if (mCount < mSearchHelper.getCount() && YoucanClient.networkAble(mActivity)) {
                //加载进度条显示
                mFootViewProgress.setVisibility(View.VISIBLE);
                ((ProgressBar) mFootViewProgress.findViewById(R.id.search_load_more_progress)).setVisibility(View.VISIBLE);
                ((TextView) mFootViewProgress.findViewById(R.id.loading_text)).setText(R.string.data_loading);
                // Each page gets a new task because an AsyncTask instance can be executed only
                // once.
                mSearchTask = new SearchTask();
                mSearchTask.execute();
            } else {
                // When all rows are loaded, the footer is removed. Otherwise the network was
                // missing, so the footer stays with a failure message, and the next idle scroll
                // onto it tries again.
                if (mCount >= mSearchHelper.getCount()) {
                    mContentListView.removeFooterView(mFootViewProgress);
                } else {
                    ((ProgressBar) mFootViewProgress.findViewById(R.id.search_load_more_progress)).setVisibility(View.GONE);
                    ((TextView) mFootViewProgress.findViewById(R.id.loading_text)).setText(R.string.search_data_failt);
                }
            }
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        mLastItem = firstVisibleItem + visibleItemCount - 1; // index of the last visible row
    }

    /**
     * Loads one page on a background thread and applies it to the views on the main thread.
     */
    private class SearchTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // When the helper reports no more pages, no request is made and the result counts as a
            // failure.
            return mSearchHelper.hasMore() ? mSearchHelper.loadNextPage() : false;
        }

        @Override
        protected void onCancelled() {
            // Runs when search() cancels this task, so the list is redrawn with the rows that
            // resetLayout cleared.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Boolean succeed) {
            if (succeed) {
                // Only the first page of a search still finds the searching tip shown, so the
                // result count is written once per search and later pages leave it alone.
                if (mCountTextView.getText().toString().equals(mActivity.getString(R.string.msg_searching_tip))) {
                    loadingbar.setVisibility(View.GONE);
                    int msgCount = mSearchHelper.getCount();
                    String strVal = "";
                    if(mSearchHelper.getSearchType().equals("1")){
                        // A negative total from the helper is shown as 0, which then selects the
                        // not-found message for type "1" or "2".
                        if(msgCount < 0){
                            msgCount = 0;
                        }
                        strVal = "搜索到杂志 " + msgCount + " 本";
                    } else{
                        if(msgCount < 0){
                            msgCount = 0;
                        }
                        strVal = "搜索到文章  " + msgCount + " 篇";
                    }
                    if( msgCount == 0 && mSearchHelper.getSearchType().equals("1")){
                        strVal = "找不到符合条件的杂志啊！！！";

                    }else if(msgCount == 0 && mSearchHelper.getSearchType().equals("2")){
                        strVal = "找不到符合条件的文章啊！！！";
                    }


                    SpannableString spannableString = new SpannableString(strVal);
                    mCountTextView.setText(spannableString);
                }
                mAdapter.setSearchType(mSearchHelper.getSearchType());
                // A copy: the helper's list grows on the next page's background thread, unseen by the list view.
                mAdapter.setZineInfoList(new ArrayList<ZineInfo>(mSearchHelper.getZineInfoList()));
                // onScrollStateChanged compares mCount with the helper total and with the last
                // visible position.
                mCount = mAdapter.getCount();
                mAdapter.notifyDataSetChanged();
            } else {
                // If the first page fails, a no-result message is chosen by type; a later page
                // that fails leaves the count text as it is. In both cases the footer is removed,
                // so it can no longer be the last visible row that starts another page.
                if (mCountTextView.getText().toString().equals(mActivity.getString(R.string.msg_searching_tip))) {
                    if(mSearchHelper.getSearchType().equals("1")){
                        mCountTextView.setText(R.string.no_search_result);
                    }else{
                        mCountTextView.setText(R.string.no_search_result_artical);
                    }
                }
                mContentListView.removeFooterView(mFootViewProgress);
            }
        }
    }
}
