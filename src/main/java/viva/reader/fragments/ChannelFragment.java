/*
 * Shows a horizontal radio-button menu of channels, one per ShareItem, together with a ChannelPage
 * for the selected channel below it. Each radio's id is its list index, so checking a radio
 * scrolls the menu to keep that button visible, swaps the page through setChannel and tells the
 * host activity, when it implements OnChannelActionListener. The item list, the index and the
 * page's topic info survive recreation through the saved state, with creation arguments used as
 * the fallback. onStart and onStop report page enter and leave, choosing the page id from the
 * host's drawer state.
 */
package viva.reader.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.activity.ChannelPage;
import viva.reader.activity.HomeFragmentActivity;
import viva.reader.meta.JsonBean;
import viva.reader.meta.ShareItem;
import viva.reader.meta.TopicInfo;
import viva.reader.util.JsonUtil;
import viva.reader.util.ReportType;
import viva.reader.util.TopicClickReport;

import solnorix.reader.R;

public class ChannelFragment extends Fragment implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	private static final String TAG = ChannelFragment.class.getSimpleName();

	/**
	 * Bundle keys shared by newInstance, onCreate and onSaveInstanceState.
	 */
	private static final String KEY_CUR_IMTE_INDEX = "cur_item_index";
	private static final String KEY_SHARE_ITEMS = "share_items";
	private static final String KEY_TOPIC_INFO = "topic_info";
	
    /**
     * Set only in onCreate from saved state or arguments. The no-argument newInstance sets no
     * arguments, so in that case it stays null.
     */
    private ArrayList<ShareItem> mShareItems;
	/**
	 * Index of the shown channel; it is also the id of the checked radio button.
	 */
	private int mCurItemIndex;
	private RadioGroup mMenuRadioGroup;
	private HorizontalScrollView mMenuScroll;
	private ChannelPage mPage;
	private LinearLayout mLayout;
	
	/**
	 * Timestamps written only by reportPageEnter and reportPageLeave, so drawer-page reports do
	 * not change them.
	 */
	private long pageEnterTimeMillis;
	private long pageLeaveTimeMillis;
	
	public String getPageID(){
		return "0102";
	}
	
	/**
	 * Clamped at zero, for example when a leave is reported before any enter time has been set.
	 */
	public long getPageTimeDuration(){
		long diff=pageLeaveTimeMillis-pageEnterTimeMillis;
		if(diff<0)diff=0;
		return diff;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		Log.d(TAG, "onStart");
		
		// Casts the host to HomeFragmentActivity. With no drawer open this page is reported with
		// timing; otherwise the drawer's page is reported instead, "0113" when isDrawerOpened(5)
		// holds and "0112" otherwise.
		HomeFragmentActivity activity = (HomeFragmentActivity) getActivity();
		if (!activity.hasDrawerOpened()) {
			reportPageEnter();
		} else if (activity.isDrawerOpened(5)) {
			JsonUtil.ReportPageEnter("0113", null, "", "", activity);
		} else {
			JsonUtil.ReportPageEnter("0112", null, "", "",
					getActivity());
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
		
		// Mirrors onStart so that each enter report is paired with a leave report for the same
		// page id.
		HomeFragmentActivity activity = (HomeFragmentActivity) getActivity();
		if (!activity.hasDrawerOpened()) {
			reportPageLeave();
		} else if (activity.isDrawerOpened(5)) {
			JsonUtil.ReportPageLeave("", "0113", null, null,
                    activity);
		} else {
			JsonUtil.ReportPageLeave("", "0112", null,
                    null, getActivity());
		}
	}
	
	public void reportPageEnter(){
		pageEnterTimeMillis=System.currentTimeMillis();
		
		JsonUtil.ReportPageEnter(getPageID(), null, null, null, getActivity(), "page_"+getPageID());
	}
	
	public void reportPageLeave(){
		pageLeaveTimeMillis=System.currentTimeMillis();
		
		JsonUtil.ReportPageLeave(null, getPageID(), null, String.valueOf(getPageTimeDuration()), getActivity(), "page_"+getPageID());
	}

	public static ChannelFragment newInstance() {
		ChannelFragment fragment = new ChannelFragment();
		return fragment;
	}

	public static ChannelFragment newInstance(ArrayList<ShareItem> shareItems,
			int curItemIndex) {
		ChannelFragment fragment = new ChannelFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_CUR_IMTE_INDEX, curItemIndex);
		bundle.putSerializable(KEY_SHARE_ITEMS, shareItems);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * check fires onCheckedChanged, which calls setChannel and updates mCurItemIndex. The direct
	 * setChannel call that follows then returns early, because the index already matches.
	 */
	public void changePage(int newPage) {
		if (newPage != mCurItemIndex) {
			mMenuRadioGroup.check(newPage);
			setChannel(newPage);
		}
	}

	public void setChannel(int posNew) {
		// Out-of-range positions and the current position are ignored, so reselecting the same
		// channel does not rebuild its page.
		if (posNew < 0 || posNew >= mShareItems.size() || posNew == mCurItemIndex) {
			return;
		}
		mCurItemIndex = posNew;
		
		TextView title = (TextView) mLayout.findViewById(R.id.title_text);
		title.setText(mShareItems.get(mCurItemIndex).getName());
		
		// The channel page view is taken to be child 2 of the layout. It is removed before the
		// replacement is added, so only one page is shown.
		View contentView = mLayout.getChildAt(2);
		if (contentView != null) {
			mLayout.removeView(contentView);
		}
		
		// When detached, the title and index still update but no page is built.
		if(getActivity() != null){
			mPage = new ChannelPage(getActivity(), mShareItems.get(posNew));
			mLayout.addView(mPage.getLayout());
			mPage.loadData();
		}
	}

	public interface OnChannelActionListener {
		public void onChannelChecked(int checkedId);

		/**
		 * Sent to onChannelAction: 2 from the more icon and 1 from the more button.
		 */
		public final static int ACTION_OPEN_SWITCH = 1;
		public final static int ACTION_OPEN_MORE = 2;

		public void onChannelAction(int action);
	}


	private OnChannelActionListener mOnChannelActionListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state takes precedence over arguments, so after recreation the last selection is
		// restored rather than the initial index.
		if (savedInstanceState != null) {
			mShareItems = (ArrayList<ShareItem>) savedInstanceState
					.getSerializable(KEY_SHARE_ITEMS);
			mCurItemIndex = savedInstanceState.getInt(KEY_CUR_IMTE_INDEX);
		} else {
			Bundle bundle = getArguments();
			if (bundle != null) {
				mShareItems = (ArrayList<ShareItem>) bundle
						.getSerializable(KEY_SHARE_ITEMS);
				mCurItemIndex = bundle.getInt(KEY_CUR_IMTE_INDEX);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayout = (LinearLayout) inflater.inflate(
				R.layout.fragment_activity_channel, container, false);

		mLayout.findViewById(R.id.icon_more).setOnClickListener(this);
		mLayout.findViewById(R.id.button_more).setOnClickListener(this);

		mMenuScroll = (HorizontalScrollView) mLayout
				.findViewById(R.id.item_container_scroll);
		mMenuRadioGroup = (RadioGroup) mLayout.findViewById(R.id.item_container);
		mMenuRadioGroup.setOnCheckedChangeListener(this);

		RadioButton tempRadio;
		// Radio ids are list indices; onCheckedChanged, onClick and changePage rely on this to map
		// an id back to mShareItems.
		for (int i = 0; i < mShareItems.size(); i++) {
			tempRadio = (RadioButton) inflater.inflate(
					R.layout.channel_menu_label, mMenuRadioGroup, false);
			tempRadio.setId(i);

            tempRadio.setText(mShareItems.get(i).getName());

			tempRadio.setOnClickListener(this);

			mMenuRadioGroup.addView(tempRadio);
		}

		// do measure first, otherwise HorizontalScrollView not work
		mLayout.measure(0, 0);
		// Gives the radio buttons left positions and widths before check below fires
		// onCheckedChanged, whose scroll math reads them.
		mLayout.layout(0, 0, mLayout.getMeasuredWidth(),
				mLayout.getMeasuredHeight());

		// The setChannel triggered by this check returns early because the index already matches,
		// so the first page is built explicitly below.
		mMenuRadioGroup.check(mCurItemIndex);
		
        ShareItem share = mShareItems.get(mCurItemIndex);
        TextView title = (TextView)mLayout.findViewById(R.id.title_text);
        title.setText(share.getName());
        mPage = new ChannelPage(getActivity(), share);
		mLayout.addView(mPage.getLayout());

		// On recreation the saved TopicInfo is passed to the page; otherwise the page loads fresh.
		if (savedInstanceState != null) {
			TopicInfo topicInfo = (TopicInfo) savedInstanceState
					.getSerializable(KEY_TOPIC_INFO);
			mPage.loadData(topicInfo);
		} else {
			mPage.loadData();
		}

		return mLayout;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
        Log.d(TAG, "onCheckedChanged: " + checkedId);
		// Example: the view is 300 wide, scrolled to 100, and the button spans 350 to 430. The
		// right-hand check gives 430 - 100 - 300 = 30, so the menu scrolls 30 to the right. Both
		// checks use the scroll position taken before any scrolling.
		int fatherWidth = mMenuScroll.getMeasuredWidth();
		int curScrollX = mMenuScroll.getScrollX();
		int significantWidth;
		
		RadioButton currRb = (RadioButton) mMenuRadioGroup
				.findViewById(checkedId);
		int menuStartX = currRb.getLeft();
		int menuRightX = menuStartX + currRb.getMeasuredWidth();

		// move right
		significantWidth = menuRightX - curScrollX - fatherWidth;
		if (significantWidth > 0) {
			mMenuScroll.scrollBy(significantWidth, 0);
		}

		// move left
		significantWidth = menuStartX - curScrollX;
		if (significantWidth < 0) {
			View lastRb = mMenuRadioGroup.findViewById(checkedId - 1);
			// When there is no previous radio, such as for the first item, only the checked button
			// itself is brought into view.
			if(lastRb != null) {
                significantWidth -= lastRb.getMeasuredWidth();
            }
			mMenuScroll.scrollBy(significantWidth, 0);
		}

		// page setChannel
		setChannel(checkedId);

		if (mOnChannelActionListener != null) {
			mOnChannelActionListener.onChannelChecked(checkedId);
		}
	}

	@Override
	public void onClick(View v) {
		JsonBean jBean = null;
		int id = v.getId();
		// Radio clicks only report the channel's id, name, index and list count; the switch itself
		// happens in onCheckedChanged.
		if (v instanceof RadioButton) {
			jBean = new JsonBean(ReportType.UI_NESTED_ELEMENT_CLICK,
					"01020012", null, "0102", null);
			ShareItem item = mShareItems.get(id);
			jBean.setItem_id(item.getId());
			jBean.setItem_alias(item.getName());
			jBean.setItem_offset(String.valueOf(id));
			jBean.setSet_count(String.valueOf(mShareItems.size()));
		} else {
			switch (id) {
			case R.id.icon_more:
				if (mOnChannelActionListener != null) {
					mOnChannelActionListener
							.onChannelAction(OnChannelActionListener.ACTION_OPEN_MORE);
				}
				jBean = new JsonBean(ReportType.UI_ELEMENT_CLICK,
						"01020003", null, null, null);
				break;

			case R.id.button_more:
				if (mOnChannelActionListener != null) {
					mOnChannelActionListener
							.onChannelAction(OnChannelActionListener.ACTION_OPEN_SWITCH);
				}
				jBean = new JsonBean(ReportType.UI_ELEMENT_CLICK,
						"01020011", null, "0102", "0112");
				
				// Opening the switch panel counts as leaving this page and entering "0112", the id
				// onStart and onStop use while a drawer is open.
				reportPageLeave();
				JsonUtil.ReportPageEnter("0112", null, "", "", getActivity());
				
				break;
			}
		}
		if (jBean != null)
			JsonUtil.JsonToString(TAG, jBean, getActivity());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "onAttach:" + this.hashCode());
		// The listener is kept only when the activity implements the interface; otherwise it is
		// null and every callback is skipped.
		try {
			mOnChannelActionListener = (OnChannelActionListener) activity;
		} catch (ClassCastException e) {
			mOnChannelActionListener = null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState:" + this.hashCode());
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_CUR_IMTE_INDEX, mCurItemIndex);
		outState.putSerializable(KEY_SHARE_ITEMS, mShareItems);
        // mPage is null when the view was never created, and then no topic info is saved.
        if(mPage != null) {
            outState.putSerializable(KEY_TOPIC_INFO, mPage.getTopicInfo());
        }
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG, "onActivityCreated:" + this.hashCode());
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume:" + this.hashCode());
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause:" + this.hashCode());
		super.onPause();
		
		// Pending topic click data is submitted each time the fragment pauses.
		TopicClickReport.instance().submitTopicClickData(0);
	}

	@Override
	public void onDestroyView() {
		Log.d(TAG, "onDestroyView:" + this.hashCode());
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		Log.d(TAG, "onDetach:" + this.hashCode());
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy:" + this.hashCode());
		super.onDestroy();
	}
}
