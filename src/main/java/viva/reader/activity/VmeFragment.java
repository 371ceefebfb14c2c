package viva.reader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.app.VIVAApplication;
import viva.reader.util.JsonUtil;
import viva.reader.vme.LifeCycleChangedObserver;
import viva.reader.vme.VmeAdapter;
import viva.util.Log;
import viva.util.database.SQLiteHelper;
import viva.util.download.Download;

import solnorix.reader.R;

public class VmeFragment extends Fragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	private final String TAG = VmeFragment.class.getSimpleName();
	public final static String ACTION_UPDATE_DOWNLOAD_UI = "VIVA.READER.ACTION_UPDATE_DOWNLOAD_UI";
	public final static String ACTION_UPDATE_ORDER_UI = "VIVA.READER.ACTION_UPDATE_ORDER_UI";
	public final static String ACTION_UPDATE_MESSAGE_UI= "VIVA.READER.ACTION_UPDATE_MESSAGE_UP";
	public final static String ACTION_INVALIDATE_DOWNLOAD = "VIVA_RAEDER.ACTION_INVALIDATE_DOWNLOAD";
	public final static String ACTION_INVALIDATE_FAVOR = "VIVA_RAEDER.ACTION_INVALIDATE_FAVOR";
	public final static int MESSAGE_UPDATE_DOWNLOAD = 65421;
	public final static int MESSAGE_UPDATE_ORDER = 65422;
	public final static int MESSAGE_UPDATE_MESSAGE = 65423;

	public final static String KEY_INIT_PAGE = "init_page";
	public final static String KEY_DOWNLOAD_SECOND_SELECTION="download_second_selection";
	public final static String KEY_ORDER_SECOND_SELECTION="order_second_selection";
	public final static String KEY_MESSAGE_SECOND_SELECTION="message_second_selection";
	public final static String KEY_FAVOR_SECOND_SELECTION="favor_second_selection";

	/**
	 * The start page goes into the arguments so it survives recreation; onCreate reads it back.
	 */
	public static VmeFragment newInstance(int initPage) {
		VmeFragment ff = new VmeFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_INIT_PAGE, initPage);
		ff.setArguments(args);
		return ff;
	}

	private ArrayList<LifeCycleChangedObserver> mLifeCycleChangedObservers;
	private ViewPager mViewPager;

	private int mInitPage = 0;
	private boolean orderByOrderTimeSelected,favorOrderByNameSeclect;
	private boolean downloadByNameSelected;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mLifeCycleChangedObservers = new ArrayList<LifeCycleChangedObserver>();
		// Saved state wins over the arguments, so a recreated fragment returns to the tab it was
		// on rather than the one it was opened with.
		if (savedInstanceState != null) {
			mInitPage = savedInstanceState.getInt(KEY_INIT_PAGE);
		}else{
			mInitPage = getArguments().getInt(KEY_INIT_PAGE);
		}
	}

	private Button downloadButton;
	private Button orderButton;
	private Button downloadingCounter;
	private Button orderNewCounter;
	private Button favorButton;

	private Button messageButton;
	private Button messageUnread;

	private TextView title;
	private VmeAdapter vmeAdapter;

	VIVAApplication app;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		app = (VIVAApplication)getActivity().getApplication();
		View view = inflater.inflate(R.layout.vme_contain_layout, container,
				false);
		// The sort selections must be read before initView, because the adapter is built from
		// them.
		if(savedInstanceState!=null){
		    downloadByNameSelected=savedInstanceState.getBoolean(KEY_DOWNLOAD_SECOND_SELECTION);	
		    orderByOrderTimeSelected=savedInstanceState.getBoolean(KEY_ORDER_SECOND_SELECTION);
		    favorOrderByNameSeclect=savedInstanceState.getBoolean(KEY_FAVOR_SECOND_SELECTION);
		    Log.d(this.getClass().getSimpleName(), "---------------fdad"+downloadByNameSelected);
		}
		initView(view);
		Log.d(TAG, "VmeFragment onCreateView");
		return view;
	}
	private void initView(View self){
		downloadButton = (Button) self
				.findViewById(R.id.vme_contain_download_button);
		orderButton = (Button) self
				.findViewById(R.id.vme_contain_order_button);
		favorButton = (Button) self
				.findViewById(R.id.vme_contain_favor_button);
		downloadingCounter = (Button) self
				.findViewById(R.id.vme_contain_download_unread_button);
		orderNewCounter = (Button) self
				.findViewById(R.id.vme_contain_order_unread_button);
		messageButton = (Button) self
				.findViewById(R.id.vme_contain_message_button);
		messageUnread = (Button) self
				.findViewById(R.id.vme_contain_message_unread_button);
		messageButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		orderButton.setOnClickListener(this);
		favorButton.setOnClickListener(this);
		title=(TextView)self.findViewById(R.id.common_title_textview);
		title.setText(R.string.vme_text);
		mViewPager = ((ViewPager) self.findViewById(R.id.vme_viewpager));
		// With four tabs, a limit of 5 keeps every page in memory while another tab is showing.
		mViewPager.setOffscreenPageLimit(5);
		vmeAdapter = new VmeAdapter(getActivity(), this,downloadByNameSelected,favorOrderByNameSeclect);
		mViewPager.setAdapter(vmeAdapter);
		mViewPager.setOnPageChangeListener(this);
		this.downloadButton.setSelected(true);
		
		// The receiver is created once per view so the same instance is registered in onResume and
		// unregistered in onPause.
		UIUpdateReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(ACTION_UPDATE_DOWNLOAD_UI)) {
					updateDownloadButton();
				} else if (intent.getAction().equals(ACTION_UPDATE_ORDER_UI)) {
					// A missing count is treated as 0, which hides the order badge.
					int count = intent.getIntExtra("order_update_count", 0);
					updateOrderButton(count);
					Log.d(TAG,"getOrderPage====="+(vmeAdapter.getmOrderPage()==null));
					if (vmeAdapter.getmOrderPage() != null) {
						Log.d(TAG,"action_invalidate_order && getorderpage is not null");
						// The saved sort choice is reapplied before the layout is redrawn with the
						// new count.
						vmeAdapter.getmOrderPage().setButtonSelection(
								orderByOrderTimeSelected);
						vmeAdapter.getmOrderPage().invalidateLayout(count);
					}
				} else if (intent.getAction() .equals(ACTION_INVALIDATE_DOWNLOAD)) {
					if (vmeAdapter.getDownloadPage() != null) {
						// The page's own receiver is registered again by its onResume.
						vmeAdapter.getDownloadPage().onPause();
						vmeAdapter.getDownloadPage().onResume();
					}
				}else if(intent.getAction().equals(ACTION_INVALIDATE_FAVOR)){
					if(vmeAdapter.getmFavorPage() != null){
						vmeAdapter.getmFavorPage().onResume();
					}
				}else if(intent.getAction().equals(ACTION_UPDATE_MESSAGE_UI)){
					int message_unread_count=intent.getIntExtra("key_update_message_unread_count", 0);
					updateMessageUnReadButton(message_unread_count);
				}
			}
		};
		
		updateDownloadButton();
		startTime=System.currentTimeMillis();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The current tab is saved under the start-page key so onCreate reopens it after
		// recreation.
		outState.putInt(KEY_INIT_PAGE, mViewPager.getCurrentItem());
		if(vmeAdapter!=null){
		    if(vmeAdapter.getDownloadPage()!=null){
		        outState.putBoolean(KEY_DOWNLOAD_SECOND_SELECTION,vmeAdapter.getDownloadPage().mButtonSortName.isSelected());
		    }
		    if(vmeAdapter.getmOrderPage()!=null){
		        Log.d(this.getClass().getSimpleName(), "sortByOrderTime isSelected=="+vmeAdapter.getmOrderPage().sortByOrderTime.isSelected());
		        outState.putBoolean(KEY_ORDER_SECOND_SELECTION,vmeAdapter.getmOrderPage().sortByOrderTime.isSelected());
		    }
		    if(vmeAdapter.getmFavorPage()!=null){
		        outState.putBoolean(KEY_FAVOR_SECOND_SELECTION,vmeAdapter.getmFavorPage().sortByNameButton.isSelected());
		    }
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setting the item the pager already shows fires no onPageSelected, so a start on page 0
		// must send its entry report here. Other start pages are reported when the pager moves to
		// them.
		mViewPager.setCurrentItem(mInitPage);
		// Other pages report their entry through onPageSelected
		if(mInitPage <= 0){
			String curPageID = "";
			if(mInitPage == 0){
				curPageID = "0108";
			}
			if(mInitPage == 1){
				curPageID = "0109";
			}
			if(mInitPage == 2){
				curPageID = "0110";
			}
			if(mInitPage == 3){
				curPageID = "0111";
			}
			JsonUtil.ReportPageEnter(curPageID, curPageID, null, null, getActivity());
			app.setCurShowingPageID(curPageID);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Observers added for the old view are not carried into a new one.
		mLifeCycleChangedObservers.clear();
	}

	public void addLifeCycleChangedObserver(
			LifeCycleChangedObserver lifeCycleChangedObserver) {
		mLifeCycleChangedObservers.add(lifeCycleChangedObserver);
	}

	public void removeLifeCycleChangedObserver(
			LifeCycleChangedObserver lifeCycleChangedObserver) {
		mLifeCycleChangedObservers.remove(lifeCycleChangedObserver);
	}

	@Override
	public void onResume() {
		super.onResume();
		for (LifeCycleChangedObserver observer : mLifeCycleChangedObservers) {
			observer.onResume();
		}

		Log.d(TAG, "VmeFragment==========onResume" + hashCode());
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction(ACTION_UPDATE_DOWNLOAD_UI);
		ifilter.addAction(ACTION_UPDATE_ORDER_UI);
		ifilter.addAction(ACTION_INVALIDATE_DOWNLOAD);
		ifilter.addAction(ACTION_INVALIDATE_FAVOR);
		ifilter.addAction(ACTION_UPDATE_MESSAGE_UI);
		// Registration pairs with unregisterReceiver in onPause. Updates sent while paused are not
		// received, so the download badge is recounted right after.
		getActivity().registerReceiver(UIUpdateReceiver, ifilter);

		updateDownloadButton();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "VmeFragment==========onDestroy" + hashCode());
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
		Log.d(TAG, "VmeFragment==========onStop" + hashCode());
		// Reports leaving whichever page id the application last recorded, with the time since the
		// last tab switch or view creation.
		JsonUtil.ReportPageLeave(null, app.getCurShowingPageID(), null, String.valueOf(System.currentTimeMillis()-startTime), getActivity());
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		for (LifeCycleChangedObserver observer : mLifeCycleChangedObservers) {
			observer.onPause();
		}
		Log.d(TAG, "VmeFragment==========onPause" + hashCode());
		if (UIUpdateReceiver != null) {
			getActivity().unregisterReceiver(UIUpdateReceiver);
		}
	}

	private BroadcastReceiver UIUpdateReceiver;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vme_contain_download_button:
			downloadSelectLogic();
			break;
		case R.id.vme_contain_order_button:
			orderSelectLogic();
			break;
		case R.id.vme_contain_favor_button:
			favorSelectLogic();
			break;
		case R.id.vme_contain_message_button:
			messageSelectLogic();
			break;
		}
	}
	
	private long startTime;
	
	private boolean inCurrentPage(){
		VIVAApplication app = (VIVAApplication) this.getActivity().getApplication();
		if(app.getCurShowingPageID() != null && (app.getCurShowingPageID().equals("0111") 
			|| app.getCurShowingPageID().equals("0108") || app.getCurShowingPageID().equals("0109") || app.getCurShowingPageID().equals("0110"))){
			return true;
		}
		else
			return false;
	}

	private void downloadSelectLogic() {
		// The selection is set before setCurrentItem below. The onPageSelected that follows
		// re-enters onClick and stops at this check, so this order prevents a second report.
		if(!this.downloadButton.isSelected()){
			downloadButton.setSelected(true);
			orderButton.setSelected(false);
			favorButton.setSelected(false);
			messageButton.setSelected(false);
			downloadingCounter.setVisibility(View.GONE);
			// The badge text is the only record of the unread counts, so it must always hold a
			// plain decimal integer or parseInt throws. Re-running the updates shows badges for
			// the tabs just deselected.
			updateMessageUnReadButton(Integer.parseInt(this.messageUnread.getText().toString()));
			updateOrderButton(Integer.parseInt(this.orderNewCounter.getText().toString()));
			updateDownloadButton();
			this.downloadButton.postInvalidate();
			mViewPager.setCurrentItem(0);
			vmeAdapter.getDownloadPage().setHitVisablity();	
			// Only a page id owned by this fragment is closed with this fragment's timer. An id
			// belonging to another screen is left alone.
			if(inCurrentPage()){
				JsonUtil.ReportPageLeave(null, app.getCurShowingPageID(), null, String.valueOf(System.currentTimeMillis()-startTime), getActivity());
			}
			JsonUtil.ReportPageEnter("0108", "0108", null, null, getActivity());
			app.setCurShowingPageID("0108");
			// Restarts the timer that onStop and the next tab switch use to measure time on the
			// page.
			startTime=System.currentTimeMillis();
		}

	}
	
	private void messageSelectLogic(){
		if(!messageButton.isSelected()){
			downloadButton.setSelected(false);
			orderButton.setSelected(false);
			favorButton.setSelected(false);
			messageButton.setSelected(true);
			updateMessageUnReadButton(Integer.parseInt(messageUnread.getText().toString()));
			updateOrderButton(Integer.parseInt(this.orderNewCounter.getText().toString()));
			updateDownloadButton();
			mViewPager.setCurrentItem(3);
			if(inCurrentPage()){
				JsonUtil.ReportPageLeave(null, app.getCurShowingPageID(), null, String.valueOf(System.currentTimeMillis()-startTime), getActivity());
			}
			JsonUtil.ReportPageEnter("0111", "0111", null, null, getActivity());
			app.setCurShowingPageID("0111");
			startTime=System.currentTimeMillis();
		}
	}

	private void orderSelectLogic() {
		if(!this.orderButton.isSelected()){
			downloadButton.setSelected(false);
			orderButton.setSelected(true);
			favorButton.setSelected(false);
			messageButton.setSelected(false);
			updateMessageUnReadButton(Integer.parseInt(messageUnread.getText().toString()));
			updateOrderButton(Integer.parseInt(this.orderNewCounter.getText().toString()));
			updateDownloadButton();
			mViewPager.setCurrentItem(1);
			if(inCurrentPage()){
				JsonUtil.ReportPageLeave(null, app.getCurShowingPageID(), null, String.valueOf(System.currentTimeMillis()-startTime), getActivity());
			}
			JsonUtil.ReportPageEnter("0109", "0109", null, null, getActivity());
			app.setCurShowingPageID("0109");
			startTime=System.currentTimeMillis();
		}

	}

	private void favorSelectLogic() {
		if(!favorButton.isSelected()){
			downloadButton.setSelected(false);
			orderButton.setSelected(false);
			favorButton.setSelected(true);
			messageButton.setSelected(false);
			updateMessageUnReadButton(Integer.parseInt(messageUnread.getText().toString()));
			updateOrderButton(Integer.parseInt(this.orderNewCounter.getText().toString()));
			updateDownloadButton();
			mViewPager.setCurrentItem(2);
			if(inCurrentPage()){
				JsonUtil.ReportPageLeave(null, app.getCurShowingPageID(), null, String.valueOf(System.currentTimeMillis()-startTime), getActivity());
			}
			JsonUtil.ReportPageEnter("0110", "0110", null, null, getActivity());
			app.setCurShowingPageID("0110");
			startTime=System.currentTimeMillis();
		}
	}
	

	/**
	 * Counts downloads with status 103 whose last read time is zero or less. The badge stays
	 * hidden while the download tab is selected; three such entries with the order tab selected
	 * show "3".
	 */
	private void updateDownloadButton() {
		ArrayList<Download> downloadingEntityList = SQLiteHelper
				.getInstance(getActivity())
				.getDownloadListByStatus((byte) 103);
		int downloadNewCount = 0;
		if (downloadingEntityList != null) {
			// count the downloads that have never been read
			for (int i = 0; i < downloadingEntityList.size(); i++) {
				if (downloadingEntityList.get(i).getLastReadTime() <= 0) {
					downloadNewCount++;
				}
			}
		}
		if (downloadNewCount > 0 && !downloadButton.isSelected()) {
			downloadingCounter.setText(String.valueOf(downloadNewCount));
			downloadingCounter.setVisibility(View.VISIBLE);
		} else {
			downloadingCounter.setVisibility(View.GONE);
		}
	}

	private void updateOrderButton(int count) {
		// The text is stored even when the badge is hidden so the select logic can parse the last
		// count back. For example, a count of 4 while the order tab is selected hides the badge;
		// switching tabs reparses 4 and shows it.
		orderNewCounter.setText(String.valueOf(count));
		// A count of zero or less always hides the badge.
		if (count < 1) {
			orderNewCounter.setVisibility(View.GONE);
		} else if (!orderButton.isSelected()) {
			orderNewCounter.setVisibility(View.VISIBLE);
			orderNewCounter.setText(String.valueOf(count));
		} else {
			orderNewCounter.setVisibility(View.GONE);
		}
	}
	
	private void updateMessageUnReadButton(int count){
		// This follows the order badge rule: the text is always kept, and the badge shows only for
		// counts of 1 or more on an unselected tab.
		messageUnread.setText(String.valueOf(count));
		Log.d(this.getClass().getSimpleName(), "MessageUnread count===="+count);
		if (count < 1) {
			messageUnread.setVisibility(View.GONE);
		} else if (!messageButton.isSelected()) {
			messageUnread.setVisibility(View.VISIBLE);
			messageUnread.setText(String.valueOf(count));
		} else {
			messageUnread.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		Log.d(this.getClass().getSimpleName(), "onPageSelected ==="+position);
		// The hosting activity must be a HomeFragmentActivity; any other host throws
		// ClassCastException here.
		HomeFragmentActivity activity = (HomeFragmentActivity)getActivity();
		// Swipes are routed through onClick so tab state and reports live in one place. A tap
		// comes back here through setCurrentItem, but its button is already selected by then, so
		// the select logic returns without reporting twice.
		if(position == 0){
			onClick(downloadButton);
			activity.setPageID("0108");
		}else if(position == 1){
			onClick(orderButton);
			activity.setPageID("0109");
		}else if(position == 2){
			onClick(favorButton);
			activity.setPageID("0110");
		}else if(position == 3){
			onClick(messageButton);
			activity.setPageID("0111");
		}
		
	}
}
