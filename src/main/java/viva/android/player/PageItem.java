/*
 * Abstract base for one page of a paged screen. It holds the Context, a required PageItemParams
 * with the page's position and the total page count, an optional UserBehavior listener, and a load
 * state that starts at PAGE_STATE_DEFAULT. Subclasses supply the title, layout and night-mode
 * handling. onPageFinish passes the position to the listener, onPageError sets the error state,
 * and onKeyDown returns false unless overridden.
 */
package viva.android.player;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

/**
 * 分页界面基类
 * 
 */
public abstract class PageItem {

	/**
	 * 初始状态，尚未加载内容
	 */
	public static final int PAGE_STATE_DEFAULT = 1;

	/**
	 * 内容正在加载
	 */
	public static final int PAGE_STATE_LOADING = 2;

	/**
	 * 加载完成状态，内容加载完成
	 */
	public static final int PAGE_STATE_FINISH = 3;

	/**
	 * 内容加载失败
	 */
	public static final int PAGE_STATE_ERROR = 4;


	private int mPageState = PAGE_STATE_DEFAULT;

	protected PageItemParams params;

	protected UserBehavior userBehavior;

	private Context mContext;

	/**
	 * A null params throws NullPointerException at construction, so params is never null
	 * afterwards; userBehavior may be null.
	 */
	public PageItem(Context context, PageItemParams params,
			UserBehavior userBehavior) {
		mContext = context;
		if (params == null) {
			throw new NullPointerException("params == null");
		} else {
			this.params = params;
		}
		this.userBehavior = userBehavior;
	}

	/**
	 * 返回当前页的标题
	 */
	public abstract String getTitle();

	/**
	 * 返回当前页的布局信息
	 */
	public abstract View getLayout();

	/**
	 * Only notifies the listener, if any, with this page's position; mPageState stays as it was.
	 */
	public void onPageFinish(String data) {
		if (userBehavior != null)
			userBehavior.onPageFinish(params.position);
	}

	public void onPageError() {
		setPageState(PAGE_STATE_ERROR);
	}

	public PageItemParams getParams() {
		return params;
	}

	public int getPageState() {
		return mPageState;
	}

	public Context getContext() {
		return mContext;
	}

	public void setPageState(int pageState) {
		this.mPageState = pageState;
	}

	/**
	 * Nothing to do, override it, if necessary, do something
	 * @param keyCode
	 * @param event
	 * @return returns {@code false} if default to be executed;
	 * returns {@code true} if specific operation is done
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	public abstract void setNightMode(boolean enable);
	
	public static class PageItemParams {

		public final static int MODE_DAY = 0;
		public final static int MODE_NIGHT = 1;

		public final static int FONT_TYPE_SMALL = -1;
		public final static int FONT_TYPE_MEDIUN = 0;
		public final static int FONT_TYPE_LARGE = 1;

		/**
		 * 当前页索引
		 */
		public int position;

		/**
		 * 分页界面的总数
		 */
		public int itemCount;

		/**
		 * position is the page's index and itemCount the total number of pages; both fields are
		 * public and can be changed later.
		 */
		public PageItemParams(int position, int itemCount) {
			super();
			this.position = position;
			this.itemCount = itemCount;
		}
	}
}
