/*
 * Joins the parent's refresh callback and the list's scroll callback into one IXListViewListener,
 * and adds a footer row holding a small spinner and a loading text. Load-more fires when the last
 * row scrolls into view, once for each total row count, or on every tap of the footer while
 * load-more is enabled. The caller's own scroll listener is kept aside and still gets every scroll
 * event; if it is an OnXScrollListener it also hears each pull-height change. setAdapter clears
 * mLoadMoreCount so that a new adapter can ask again.
 */
package viva.reader.custom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import solnorix.reader.R;

// A RefreshListView with a load-more footer: one header and one footer row always wrap the adapter's rows.
public class XListView extends RefreshListView {

	public interface IXListViewListener {
		void onRefresh(XListView listView);

		void onLoadMore(XListView listView);
	}

	public interface OnXScrollListener extends AbsListView.OnScrollListener {
		void onXScrolling(View view);
	}

	private IXListViewListener mListener;
	private AbsListView.OnScrollListener mScrollListener;
	private LinearLayout mFooter;
	private View mFooterContent;
	private boolean mPullLoadEnable;
	/** Row count at the last load-more call, so one end of the list asks only once. */
	private int mLoadMoreCount;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Refresh is forwarded with this view as its argument; nothing happens until
		// setXListViewListener supplies a listener.
		super.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshListView listView) {
				if (mListener != null) {
					mListener.onRefresh(XListView.this);
				}
			}
		});
		// super is needed here: this class's setOnScrollListener only stores the caller's
		// listener, so calling it would never install this internal one.
		super.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mScrollListener != null) {
					mScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The footer row came into sight below the adapter's rows.
				if (totalItemCount > 2 && firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalItemCount != mLoadMoreCount && mPullLoadEnable && mListener != null) {
					// Example: 10 adapter rows plus the header and footer make 12. Reaching the
					// end records 12, and later scroll events at 12 are skipped until the adapter
					// grows, say to 22.
					mLoadMoreCount = totalItemCount;
					mListener.onLoadMore(XListView.this);
				}
				if (mScrollListener != null) {
					mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
		mFooter = new LinearLayout(context);
		mFooter.setGravity(Gravity.CENTER);
		LinearLayout content = new LinearLayout(context);
		content.setGravity(Gravity.CENTER);
		// 12 dp converted to pixels; at density 2.0 that is 24.
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		content.setPadding(0, padding, 0, padding);
		content.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView text = new TextView(context);
		text.setText(R.string.data_loading);
		text.setPadding(padding, 0, 0, 0);
		content.addView(text);
		mFooter.addView(content);
		mFooterContent = content;
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPullLoadEnable && mListener != null) {
					mListener.onLoadMore(XListView.this);
				}
			}
		});
		// Not selectable, so a tap reaches the footer's own click listener and not the list's item
		// click.
		addFooterView(mFooter, null, false);
		// Load-more starts off, with the footer content hidden until the caller enables it.
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mScrollListener = listener;
	}

	/**
	 * With load-more off the footer row stays but shows nothing.
	 */
	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooterContent.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		onRefreshComplete();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Cleared so that a new adapter whose row count equals the last recorded one still
		// triggers load-more.
		mLoadMoreCount = 0;
		super.setAdapter(adapter);
	}

	@Override
	void setPullHeight(int height) {
		super.setPullHeight(height);
		if (mScrollListener instanceof OnXScrollListener) {
			((OnXScrollListener) mScrollListener).onXScrolling(this);
		}
	}
}
