/*
 * Shows the stored favorite magazines as a list screen and reloads them from the SQLite helper
 * each time the screen resumes, reordering them by title when that sort is selected. The two sort
 * buttons work as a toggle pair, and their selected state decides whether setListView sorts. The
 * edit button switches the adapter in and out of a delete mode, and both sort buttons are disabled
 * while that mode is on. The adapter reports deletions back through the handler, which updates the
 * counter and the empty-state tips. Tapping an item starts a background task that fetches the
 * magazine's details and opens it at the favorited article, or shows a toast if nothing came back.
 */
package viva.reader.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import viva.reader.adapter.FavorAdapter;
import viva.reader.common.MenuAction;
import viva.reader.meta.FavoItem;
import viva.reader.meta.ZineInfo;
import viva.reader.system.ZineDetailHelper;
import viva.util.Log;
import viva.util.database.SQLiteHelper;

import solnorix.reader.R;

/**
 * 收藏杂志
 */
public class FavorActivity extends Activity implements View.OnClickListener {
    /**
     * Replaced by every setListView call, so the handler and click code always act on the adapter
     * from the latest load.
     */
    FavorAdapter adapter;

    /**
     * Snapshot of the favorites from the last database load; its order is the order the list
     * shows.
     */
    ArrayList<FavoItem> favorList;

    /**
     * Handed to each new FavorAdapter so deletions come back as MSG_DELETE_FAVOR messages; it is
     * created in onCreate, so it handles them on the main thread.
     */
    Handler handler;

    Button edit;

    /**
     * Empty-state panel, shown in place of the list when no favorites remain.
     */
    LinearLayout tips;

    TextView counter;

    ListView listView;

    private Button sortByNameButton;

    private Button sortByTimeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favor_layout);

        sortByNameButton = (Button) findViewById(R.id.favor_layout_soft_by_name);

        sortByTimeButton = (Button) findViewById(R.id.favor_layout_soft_by_time);

        sortByNameButton.setOnClickListener(this);

        sortByTimeButton.setOnClickListener(this);

        // Time order is the default on creation; onResume reads this selection to decide whether
        // to sort.
        sortByTimeButton.setSelected(true);

        listView = (ListView) findViewById(R.id.favor_layout_list);

        edit = (Button) findViewById(R.id.collect_title_edit);

        counter = (TextView) findViewById(R.id.collect_total_counter);

        tips = (LinearLayout) findViewById(R.id.favor_layout_tips);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FavoItem item = (FavoItem) parent.getItemAtPosition(position);
                // The vmagid selects the magazine to fetch, and the item itself is kept so the
                // reader can open at its article id.
                new GetZineInfo(item).execute(item.getVmagid());
            }

        });

        edit.setOnClickListener(this);

        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // a favorite item was removed by the adapter
                    case FavorAdapter.MSG_DELETE_FAVOR:
                        if (adapter != null) {
                            Log.d("FavorActivity", "message===================delete");
                            // arg1 carries the count to show, which is written straight into the
                            // counter rather than recounted here.
                            resetCounter(msg.arg1);
                            // Delete mode stays on after a removal, so more items can be deleted
                            // without pressing edit again.
                            adapter.setDeleteVisable(true);
                            adapter.notifyDataSetChanged();
                            // When the last item is gone the tips replace the list, and edit keeps
                            // whatever enabled state it had.
                            if (adapter.getCount() <= 0) {
                                tips.setVisibility(View.VISIBLE);
                            } else {
                                tips.setVisibility(View.GONE);
                                edit.setEnabled(true);
                            }
                        }
                        break;

                    default:
                        break;
                }

                super.handleMessage(msg);
            }
        };
    }

    /**
     * Writes the given number as the counter's plain text.
     */
    private void resetCounter(int size) {
        if (counter != null) {
            counter.setText(String.valueOf(size));
        }
    }

    @Override
    protected void onResume() {
        // The list is rebuilt from the database on every resume, so favorites changed elsewhere
        // show up, and the sort button still selected picks the order: 1 sorts by title, 0 keeps
        // the loaded order.
        if (sortByNameButton.isSelected()) {
            setListView(1);
        } else
            setListView(0);
        sortByNameButton.setEnabled(true);
        sortByTimeButton.setEnabled(true);
        super.onResume();
    }

    /**
     * A type of 1 sorts by title with SoftComparetor, and any other value keeps the order
     * getAllFavoItem returns; the edit icon is reset to its non-delete image.
     */
    private void setListView(int type) {
        edit.setBackgroundResource(R.drawable.down_edit);
        favorList = SQLiteHelper.getInstance(FavorActivity.this)
                .getAllFavoItem();

        if (favorList != null) {
            counter.setText(String.valueOf(favorList.size()));
        }

        if (type == 1) {
            Collections.sort(favorList, new SoftComparetor());
        }

        // A fresh adapter is built on every call instead of refilling the old one.
        adapter = new FavorAdapter(favorList,
                FavorActivity.this, handler);
        listView.setAdapter(adapter);

        // With zero favorites, edit is disabled and the tips are shown, so delete mode can't be
        // entered from an empty list.
        if (favorList != null && favorList.size() > 0) {
            edit.setEnabled(true);
            tips.setVisibility(View.GONE);
        } else {
            edit.setEnabled(false);
            tips.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Starts this screen with an explicit intent from the given context.
     */
    public static void invoke(Context context) {
        context.startActivity(new Intent().setClass(context, FavorActivity.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collect_title_edit:
                // There are three cases: an empty list outside delete mode does nothing; outside
                // delete mode, a click turns it on, disables sorting and shows the finish icon;
                // inside delete mode, a click turns it off and restores both.
                if (adapter != null && adapter.getCount() <= 0 &&
                        !adapter.isDeleteVisable()) {

                } else if (adapter != null && !adapter.isDeleteVisable()) {
                    adapter.setDeleteVisable(true);
                    adapter.notifyDataSetChanged();
                    sortByNameButton.setEnabled(false);
                    sortByTimeButton.setEnabled(false);
                    edit.setBackgroundResource(R.drawable.finish_operation_image);
                } else if (adapter != null && adapter.isDeleteVisable()) {
                    adapter.setDeleteVisable(false);
                    adapter.notifyDataSetChanged();
                    sortByNameButton.setEnabled(true);
                    sortByTimeButton.setEnabled(true);
                    edit.setBackgroundResource(R.drawable.down_edit);

                }
                break;
            case R.id.favor_layout_soft_by_time:
                // Sort clicks are ignored during delete mode, and pressing the already selected
                // button does not reload the list.
                if (adapter != null && adapter.isDeleteVisable()) {
                    break;
                }
                if (!sortByTimeButton.isSelected()) {
                    sortByNameButton.setSelected(false);
                    sortByTimeButton.setSelected(true);
                    setListView(0);
                }
                break;
            case R.id.favor_layout_soft_by_name:
                if (adapter != null && adapter.isDeleteVisable()) {
                    break;
                }
                if (!sortByNameButton.isSelected()) {
                    sortByNameButton.setSelected(true);
                    sortByTimeButton.setSelected(false);
                    setListView(1);
                }
                break;
        }
    }

    private void enableRadioGroup(RadioGroup rg, boolean enabled) {
        for (int i = 0; i < rg.getChildCount(); i++) {
            ((RadioButton) rg.getChildAt(i)).setEnabled(enabled);
        }
    }

    /**
     * Fetches magazine info for one tapped favorite off the main thread, showing a progress dialog
     * from onPreExecute until onPostExecute.
     */
    class GetZineInfo extends AsyncTask<String, Integer, ZineInfo> {

        ProgressDialog pd;

        FavoItem item;

        public GetZineInfo(FavoItem item) {
            this.item = item;
        }

        @Override
        protected ZineInfo doInBackground(String... params) {
            // params[0] is the vmagid passed by the item click listener, and the other arguments
            // are fixed.
            ZineDetailHelper helper = new ZineDetailHelper(params[0], "0", 0, 0);
            return helper != null ? helper.getZineInfo() : null;
        }

        @Override
        protected void onPostExecute(ZineInfo result) {
            if (pd != null) {
                pd.dismiss();
            }
            // A null result means the info could not be fetched, so the user sees a failure toast
            // instead of the reader.
            if (result != null) {
                MenuAction.readZine(FavorActivity.this, result, item.getArticleId());
                Log.d("-------------", "====pageNum==" + item.getPageNum());
            } else {
                Toast.makeText(FavorActivity.this, R.string.get_collect_failt, Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            if (pd == null) {
                // The dialog uses the parent activity as its context.
                pd = new ProgressDialog(FavorActivity.this.getParent());
            }
            pd.setMessage(getString(R.string.zine_loading_info));
            // Cancelling the dialog cancels the task with interruption; AsyncTask then does not
            // call onPostExecute, so the reader is not opened.
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    GetZineInfo.this.cancel(true);
                }
            });
            pd.show();
            super.onPreExecute();
        }
    }

    /**
     * Orders favorites by title using a Collator for Locale.CHINA, with null titles treated as
     * empty strings. For example, a null title against "A" compares "" with "A", which is
     * negative, so it returns -1 and untitled items come first. The collator's result is clamped
     * to -1, 0 or 1.
     */
    private class SoftComparetor implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            FavoItem dl1 = (FavoItem) lhs;
            FavoItem dl2 = (FavoItem) rhs;
            Collator nameCollator = Collator.getInstance(Locale.CHINA);
            return nameCollator.compare(dl1.getTitle() == null ? "" : dl1.getTitle(), dl2.getTitle() == null ? "" : dl2.getTitle()) < 0 ? -1
                    : nameCollator.compare(dl1.getTitle() == null ? "" : dl1.getTitle(), dl2.getTitle() == null ? "" : dl2.getTitle()) > 0 ? 1 : 0;
        }

    }

}
