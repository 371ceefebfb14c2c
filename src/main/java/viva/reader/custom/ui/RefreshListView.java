package viva.reader.custom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import solnorix.reader.R;

// A ListView whose header is pulled down from the top; released past its full height it refreshes until onRefreshComplete.
public class RefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh(RefreshListView listView);
	}

	private OnRefreshListener mOnRefreshListener;
	private LinearLayout mHeader;
	private TextView mHeaderText;
	private ProgressBar mHeaderProgress;
	private int mHeaderHeight;
	private int mPullHeight;
	private float mLastY = -1;
	private boolean mPulling;
	private boolean mRefreshing;

	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = new LinearLayout(context);
		mHeader.setGravity(Gravity.CENTER);
		LinearLayout content = new LinearLayout(context);
		content.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(GONE);
		mHeaderText = new TextView(context);
		mHeaderText.setPadding(mHeaderHeight / 6, 0, 0, 0);
		content.addView(mHeaderProgress);
		content.addView(mHeaderText);
		mHeader.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));
		addHeaderView(mHeader, null, false);
		setPullHeight(0);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * Ends a refresh: the header closes and a new pull may start one.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mHeaderProgress.setVisibility(GONE);
		setPullHeight(0);
	}

	// The header shows as much of its content as has been pulled, by a negative top padding.
	void setPullHeight(int height) {
		mPullHeight = Math.max(0, height);
		mHeader.setPadding(0, mPullHeight - mHeaderHeight, 0, 0);
		if (mRefreshing) {
			mHeaderText.setText(R.string.data_loading);
		} else {
			mHeaderText.setText(mPullHeight >= mHeaderHeight ? "\u2191" : "\u2193");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (getFirstVisiblePosition() == 0 && (mPullHeight > 0 || dy > 0)) {
				mPulling = true;
				// The header follows the finger at half its speed.
				setPullHeight(mPullHeight + (int) (dy / 2));
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mPulling) {
				mPulling = false;
				if (mRefreshing) {
					setPullHeight(mHeaderHeight);
				} else if (mPullHeight >= mHeaderHeight) {
					mRefreshing = true;
					mHeaderProgress.setVisibility(VISIBLE);
					setPullHeight(mHeaderHeight);
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onRefresh(this);
					}
				} else {
					setPullHeight(0);
				}
				// The list must not take the end of a pull as a tap on a row.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
