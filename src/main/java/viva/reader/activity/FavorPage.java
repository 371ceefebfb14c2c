/*
 * Builds the favorite-magazine list as a standalone view for a host to embed through getLayout and
 * to drive through the LifeCycleChangedObserver callbacks. The constructor inflates the layout,
 * wires the sort, edit and item listeners, and loads the list right away. onResume reloads it
 * through doResume, and onPause does nothing. Sorting by title, delete mode toggled by the edit
 * button, and opening a tapped magazine from a background fetch all share the adapter rebuilt on
 * each load. When the list empties, an empty clue is shown inside the list view and delete mode is
 * left, and each change of sort order also sends a click report.
 */
package viva.reader.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import viva.reader.adapter.FavorAdapter;
import viva.reader.common.CommonUtils;
import viva.reader.common.MenuAction;
import viva.reader.meta.FavoItem;
import viva.reader.meta.JsonBean;
import viva.reader.meta.ZineInfo;
import viva.reader.system.ZineDetailHelper;
import viva.reader.util.JsonUtil;
import viva.reader.util.ReportType;
import viva.reader.vme.LifeCycleChangedObserver;
import viva.util.Log;
import viva.util.database.SQLiteHelper;

import solnorix.reader.R;

/**
 * 收藏杂志列表
 *
 */
public class FavorPage implements View.OnClickListener, LifeCycleChangedObserver {

    private LinearLayout layoutView;

    /**
     * Used for inflation, database access, strings, dialogs and reports; onPostExecute casts it to
     * Activity, so opening a tapped magazine needs an Activity here.
     */
    private Context context;

    private FavorAdapter adapter;

    private ArrayList<FavoItem> favorList;

    private ListView listView;

    private Button edit;

    private TextView counter;

    /**
     * Public sort buttons; their selected state is the only record of the current sort order.
     */
    public Button sortByNameButton;

    public Button sortByTimeButton;

    private Handler handler;


    /**
     * orderByNameSelected picks which sort button starts selected, and the load at the end of the
     * constructor sorts to match.
     */
    public FavorPage(Context context, boolean orderByNameSelected) {
        this.context = context;
        layoutView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.favor_layout, null);
        sortByNameButton = (Button) layoutView.findViewById(R.id.favor_layout_soft_by_name);
        sortByTimeButton = (Button) layoutView.findViewById(R.id.favor_layout_soft_by_time);
        sortByNameButton.setOnClickListener(this);
        sortByTimeButton.setOnClickListener(this);
        if (orderByNameSelected) {
            sortByNameButton.setSelected(true);
        } else
            sortByTimeButton.setSelected(true);
        listView = (ListView) layoutView.findViewById(R.id.favor_layout_list);
        edit = (Button) layoutView.findViewById(R.id.collect_title_edit);
        counter = (TextView) layoutView.findViewById(R.id.collect_total_counter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FavoItem item = (FavoItem) parent.getItemAtPosition(position);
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
                        // arg1 is the count to show, formatted through the total_text string.
                        resetCounter(msg.arg1);
                        adapter.setDeleteVisable(true);
                        adapter.notifyDataSetChanged();
                        // When the last item is removed, delete mode is ended and edit is cleared
                        // and disabled. The sort buttons are enabled again, so the page goes back
                        // to a plain empty state; otherwise edit stays usable.
                        if (adapter.getCount() <= 0) {
                            CommonUtils.setEmptyClue(listView, R.string.no_collect_article);
                            if(adapter.isDeleteVisable()){
                                adapter.setDeleteVisable(false);
                            }
                            edit.setSelected(false);
                            edit.setEnabled(false);
                            sortByTimeButton.setEnabled(true);
                            sortByNameButton.setEnabled(true);
                        } else {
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
        // The first load runs only after handler is assigned, because setListView hands it to the
        // new adapter.
        if (sortByNameButton.isSelected()) {
            setListView(1);
        } else
            setListView(0);
    }

    /**
     * Returns the one view inflated in the constructor, for the host to place in its own layout.
     */
    public View getLayout() {
        return layoutView;
    }

    private void setListView(int type) {
        favorList = SQLiteHelper.getInstance(context).getAllFavoItem();
        if (favorList != null) {
            // The count goes into the total_text format; for 3 favorites it is formatted with 3.
            counter.setText(context.getString(R.string.total_text, favorList.size()));
        }
        if (type == 1) {
            // As with the type argument elsewhere, 1 sorts by title and 0 keeps the database
            // order.
            Collections.sort(favorList, new SoftComparetor());
        }
        adapter = new FavorAdapter(favorList, context, handler);
        listView.setAdapter(adapter);
        if (favorList != null && favorList.size() > 0) {
            edit.setEnabled(true);
        } else {
            edit.setEnabled(false);
            // An empty load disables edit and shows the no_collect_article clue in the list view.
            CommonUtils.setEmptyClue(listView, R.string.no_collect_article);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.collect_title_edit:
            // The edit button's selected state marks delete mode, being set when the mode turns on
            // and cleared when it turns off; an empty list outside delete mode ignores the click.
            if (adapter != null && adapter.getCount() <= 0 && !adapter.isDeleteVisable()) {

            } else if (adapter != null && !adapter.isDeleteVisable()) {
                edit.setSelected(true);
                adapter.setDeleteVisable(true);
                adapter.notifyDataSetChanged();
                sortByNameButton.setEnabled(false);
                sortByTimeButton.setEnabled(false);
            } else if (adapter != null && adapter.isDeleteVisable()) {
                adapter.setDeleteVisable(false);
                adapter.notifyDataSetChanged();
                sortByNameButton.setEnabled(true);
                sortByTimeButton.setEnabled(true);
                edit.setSelected(false);
            }
            break;
        case R.id.favor_layout_soft_by_time:
            // Sort clicks are ignored during delete mode, and re-pressing the selected button
            // neither reloads nor reports.
            if (adapter != null && adapter.isDeleteVisable()) {
                break;
            }
            if (!sortByTimeButton.isSelected()) {
                sortByNameButton.setSelected(false);
                sortByTimeButton.setSelected(true);
                setListView(0);
                // After switching order, a UI click report with fixed codes is built and passed
                // with the context to JsonUtil.JsonToString.
                JsonBean jb = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01100001", null, "0110",
                        "0110");
                JsonUtil.JsonToString(jb, context);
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
                JsonBean jbname = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01100002", null, "0110",
                        "0110");
                JsonUtil.JsonToString(jbname, context);
            }
            break;
        }
    }

    private void resetCounter(int size) {
        if (counter != null) {
            counter.setText(context.getString(R.string.total_text, size));
        }
    }

    /**
     * Reloads in the currently selected order and clears the edit selection. It also re-enables
     * sorting, since the rebuilt list starts outside the page's delete state.
     */
    public void doResume() {
        if (sortByNameButton.isSelected()) {
            setListView(1);
        } else
            setListView(0);
        edit.setSelected(false);
        sortByNameButton.setEnabled(true);
        sortByTimeButton.setEnabled(true);
    }

    /**
     * Fetches magazine info for one tapped favorite in the background, with a cancellable progress
     * dialog.
     */
    class GetZineInfo extends AsyncTask<String, Integer, ZineInfo> {

        ProgressDialog pd;

        FavoItem item;

        public GetZineInfo(FavoItem item) {
            this.item = item;
        }

        @Override
        protected ZineInfo doInBackground(String... params) {
            // params[0] is the item's vmagid, and the remaining arguments are fixed.
            ZineDetailHelper helper = new ZineDetailHelper(params[0], "0", 0, 0);
            return helper != null ? helper.getZineInfo() : null;
        }

        @Override
        protected void onPostExecute(ZineInfo result) {
            if (pd != null) {
                pd.dismiss();
            }
            if (result != null) {
                // Opens the reader at the favorited article id, which needs the page's context to
                // be an Activity.
                MenuAction.readZine((Activity) context, result, item.getArticleId());
            } else {
                Toast.makeText(context, R.string.get_collect_failt, Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            if (pd == null) {
                pd = new ProgressDialog(context);
            }
            pd.setMessage(context.getResources().getString(R.string.zine_loading_info));
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling with interruption stops onPostExecute from running, so the
                    // dialog's cancel also prevents opening the reader.
                    GetZineInfo.this.cancel(true);
                }
            });
            pd.show();
            super.onPreExecute();
        }
    }

    /**
     * Sorts by title with a Collator for Locale.CHINA, mapping null titles to "" so they sort
     * first, and clamps the result to -1, 0 or 1.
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

    /**
     * Lifecycle callback from the host; every resume reloads the list.
     */
    @Override
    public void onResume() {
        doResume();
        Log.d(getClass().getSimpleName(), " on Resume===============favor");
    }

    /**
     * Nothing is held or saved on pause, since the next resume rebuilds the list from the
     * database.
     */
    @Override
    public void onPause() {
    }

}
