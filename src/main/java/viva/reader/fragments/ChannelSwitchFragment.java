/*
 * Builds a topic switch panel. smartRankItems lays out one CheckedTextView per named topic in rows
 * sized by measured text width, then adds a full-width entry that opens RecommendSoftActivity.
 * Each topic view's id is its list index, so onClick, check and setCheckedItem map views back to
 * mTopicItems and track the checked one in mCurCheckedView. A host activity that implements
 * OnChannelSwitchEventListener hears topic picks and the back button. newInstance passes the list
 * and checked index as arguments, and onSaveInstanceState keeps them across recreation.
 */
package viva.reader.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.activity.RecommendSoftActivity;
import viva.reader.meta.JsonBean;
import viva.reader.meta.ShareItem;
import viva.reader.util.JsonUtil;
import viva.reader.util.ReportType;

import solnorix.reader.R;

/******************
 * 功能描述：精确话题切换界面
 **************/
public class ChannelSwitchFragment extends Fragment implements android.view.View.OnClickListener{
	@SuppressWarnings("unused")
	private static final String TAG = ChannelSwitchFragment.class.getSimpleName();
	
	private static final String KEY_CUR_TAB_ID = "cur_tab_id";
	private static final String KEY_TOPIC_ITEMS = "topic_items";
	/**
	 * Id of the recommend entry; topic ids are list indices below the list size, so this value
	 * never equals one and onClick can tell the entry apart.
	 */
	private static final int APP_RECOMEND_ID = Integer.MAX_VALUE;
	
	private ArrayList<ShareItem> mTopicItems;
	private CheckedTextView mCurCheckedView;
	private OnChannelSwitchEventListener mOnChannelSwitchClicked;
	private int mSelectedTab = 0;
	
	/**
	 * 创建实例
	 * @param topicItems 所有的话题数据
	 * @param tabSelected 当前的选项卡
	 */
	public static ChannelSwitchFragment newInstance(ArrayList<ShareItem> topicItems, int tabSelected) {
		ChannelSwitchFragment fragment = new ChannelSwitchFragment();
		Bundle args = new Bundle();
		args.putSerializable(KEY_TOPIC_ITEMS, topicItems);
		args.putInt(KEY_CUR_TAB_ID, tabSelected);
		
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the topic list is restored here; the saved checked index is read later in
		// smartRankItems.
		if(savedInstanceState != null){  
			mTopicItems = (ArrayList<ShareItem>) savedInstanceState.getSerializable(KEY_TOPIC_ITEMS);
        } else{  
        	Bundle bData = getArguments();
			if (bData != null) {
				mTopicItems = (ArrayList<ShareItem>) bData.getSerializable(KEY_TOPIC_ITEMS);
				mSelectedTab = bData.getInt(KEY_CUR_TAB_ID);
			}
        }  
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        outState.putSerializable(KEY_TOPIC_ITEMS, mTopicItems);
        // Saves the checked view's id, which is its topic index, or the initial index if nothing
        // has been checked yet.
        outState.putInt(KEY_CUR_TAB_ID, mCurCheckedView != null ? mCurCheckedView.getId() : mSelectedTab);
	}
	
	/**
	 * 智能排版话题选项的位置
	 * @param table
	 * @param savedInstanceState
	 * @param inflater
	 */
	private void smartRankItems(LinearLayout table, Bundle savedInstanceState, LayoutInflater inflater) {
		if (mTopicItems != null) {
			DisplayMetrics display = getResources().getDisplayMetrics();
			int tableWidth = display.widthPixels;
			int padding = getResources().getDimensionPixelSize(R.dimen.channel_switch_item_padding);
			// Thresholds are a third and a half of the screen width, minus padding on both sides;
			// with a 1080 px screen and 20 px padding, a name up to 320 px gets weight 1, up to
			// 500 px gets 1.5, and anything wider gets 3.
			float oneThirdRowSpace = tableWidth / 3.0f - padding * 2;
			float halfRowSpace = tableWidth / 2.0f - padding * 2;
			float remainWeightSum = 3.0f;
			float weight = 0.0f;
			LinearLayout tableRow = (LinearLayout) inflater.inflate(R.layout.channel_switch_tablerow, table, false);
			
			for (int i = 0; i < mTopicItems.size(); i++) {
				ShareItem item = mTopicItems.get(i);
				// Null items and null names are skipped but i still advances, so ids stay equal to
				// list indices.
				if (item != null) {
					String name = item.getName();
					if (name != null) {
						name = name.trim();
						CheckedTextView textview = (CheckedTextView) inflater.inflate(R.layout.channel_switch_item_text, tableRow, false);
						// 通过测量文字图的大小来判断，名称框所要占的weight
						TextPaint textPaint = textview.getPaint();
						float textWidth = textPaint.measureText(name);
						if (textWidth <= oneThirdRowSpace) {
							weight = 1.0f;
						} else if (textWidth <= halfRowSpace) {
							weight = 1.5f;
						} else {
							weight = 3.0f;
						}
						// Each row holds a total weight of 3. An item that would overflow closes
						// the row: a single child is stretched to 3, and two children get 1.5
						// each. For example, weights 1 and 1.5 leave 0.5, so a following weight 1
						// item starts a new row and the first two become 1.5 each.
						if (remainWeightSum - weight < 0){ 
							// 调整一下当前行，保证每行每列不会越界
							int childCount = tableRow.getChildCount();
							if (childCount == 1) {
								View childView = tableRow.getChildAt(0);
								LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) childView.getLayoutParams();
								params.weight = 3.0f;
								childView.setLayoutParams(params);
							} else if (childCount == 2) {
								View childView = tableRow.getChildAt(0);
								LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) childView.getLayoutParams();
								params.weight = 1.5f;
								childView.setLayoutParams(params);
								childView = tableRow.getChildAt(1);
								params = (LinearLayout.LayoutParams) childView.getLayoutParams();
								params.weight = 1.5f;
								childView.setLayoutParams(params);
							}
							
							table.addView(tableRow);
							tableRow = (LinearLayout) inflater.inflate(R.layout.channel_switch_tablerow, table, false);
							remainWeightSum = 3.0f;
						}
						remainWeightSum -= weight;
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textview.getLayoutParams();
						params.weight = weight;
						textview.setLayoutParams(params);
						// The list index becomes the view id, which onClick, check and
						// setCheckedItem rely on.
						textview.setId(i);
						textview.setText(name);
						textview.setOnClickListener(this);
						// A saved checked index overrides the one from arguments.
						if(savedInstanceState != null){
                            mSelectedTab = savedInstanceState.getInt(KEY_CUR_TAB_ID, 0);
						}
							
						if (i == mSelectedTab) {
							textview.setChecked(true);
							mCurCheckedView = textview;//当前点击的，并且存储
						}
						
						if(tableRow != null){
							tableRow.addView(textview);
						}
					}
				}
			}
			// The last row is added even when it holds no items, as when the list is empty.
			table.addView(tableRow);
			
			// 推荐应用软件的选项单独占一行
			TextView textviewRecommend = (TextView) inflater.inflate(R.layout.channel_switch_textitem, table, false);
			textviewRecommend.setId(APP_RECOMEND_ID);
			textviewRecommend.setText(getResources().getString(R.string.soft_recommond));
			textviewRecommend.setOnClickListener(this);
			table.addView(textviewRecommend);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_channel_switch, container, false);
		LinearLayout table = (LinearLayout) layout.findViewById(R.id.table);
		layout.findViewById(R.id.back).setOnClickListener(this);
		
		smartRankItems(table, savedInstanceState, inflater);
		
		return layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the host activity doesn't implement the listener, the listener stays null and every
		// callback is skipped.
		try {
            mOnChannelSwitchClicked = (OnChannelSwitchEventListener) activity;
        } catch (ClassCastException e) {
            mOnChannelSwitchClicked = null;
        }
	}
	
	@Override
	public void onClick(View v) {
		// Back and the recommend entry are matched first; any other id is taken as a topic index.
		switch (v.getId()) {
		case R.id.back:
			if (mOnChannelSwitchClicked != null) {
				mOnChannelSwitchClicked.onCloseSwitchItems();
			}
			JsonBean jBean1 = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01120004", null, "0112", "0102");
			JsonUtil.JsonToString(jBean1, getActivity());
			break;
		case APP_RECOMEND_ID:
			RecommendSoftActivity.invoke(getActivity());
			break;
		default:
			check((CheckedTextView)v);
			JsonBean jBean = new JsonBean(ReportType.UI_NESTED_ELEMENT_CLICK, "01120001", null, "0112", "0102");
			int index = v.getId();
			jBean.setItem_offset(String.valueOf(index));
			// The view id indexes mTopicItems, so the report carries that topic's id, its offset
			// and the list size.
			String itemID = mTopicItems.get(index).getId();
			jBean.setItem_id(itemID);
			jBean.setSet_count(String.valueOf(mTopicItems.size()));
			JsonUtil.JsonToString(jBean, getActivity());
			break;
		}
	}
	
	/**
	 * Moves the checked mark from the previous view to v and passes the picked topic's index to
	 * the listener; a null v is ignored.
	 */
	private void check(CheckedTextView v) {
		if (v != null) {
			if (mCurCheckedView != null) {
				mCurCheckedView.setChecked(false);
			}
			mCurCheckedView = v;
			v.setChecked(true);
			int index = v.getId();
			if (mOnChannelSwitchClicked != null) {
				mOnChannelSwitchClicked.onChannelSwitchClicked(index);
			}
		}
	}
	
	/**
	 * 手动设置当前选中的Item
	 * @param index 当前选中的位置
	 */
	public void setCheckedItem(int index) {
		// Does nothing when the view of index is already the checked one. getView() and a topic
		// view with this id must exist.
		if (mCurCheckedView == null || mCurCheckedView.getId() != index) {
			if (mCurCheckedView != null) {
				mCurCheckedView.setChecked(false);
			}
			
			// Finds the topic view by its id, which smartRankItems set to the topic index.
			CheckedTextView view = (CheckedTextView) getView().findViewById(index);
			mCurCheckedView = view;
			view.setChecked(true);
		}
	}

	/**
	 * Implemented by the host activity, which onAttach picks up; positions are indices into the
	 * topic list.
	 */
	public interface OnChannelSwitchEventListener {
		// 当选中某一个选项时调用
		public void onChannelSwitchClicked(int position);
		// 当关闭精确话题切换View时调用
		public void onCloseSwitchItems();
	}
}
