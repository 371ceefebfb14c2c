/*
 * Builds the four page objects up front, takes each one's view once into mPageViews, and registers
 * every page with the host so it hears resume and pause. The pager then adds and removes these
 * same cached views, so a page scrolled out and back keeps its view and state. Each view is its
 * own key object, which is why isViewFromObject compares by identity.
 */
package viva.reader.vme;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import viva.reader.activity.DownloadPage;
import viva.reader.activity.FavorPage;
import viva.reader.activity.MessageCenter;
import viva.reader.activity.OrderPage;
import viva.reader.activity.VmeFragment;

/**
 * The four VME pages in order: downloads, subscriptions, favourites, messages. Each page is built
 * once and follows the host's life cycle.
 */
public class VmeAdapter extends PagerAdapter {

	private DownloadPage mDownloadPage;
	private OrderPage mOrderPage;
	private FavorPage mFavorPage;
	private MessageCenter mMessageCenter;
	private View[] mPageViews;

	public VmeAdapter(Context context, VmeFragment host, boolean downloadByNameSelected,
			boolean favorOrderByNameSelected) {
		mDownloadPage = new DownloadPage(context, downloadByNameSelected);
		// The subscription page always starts with by-name off, unlike the other two sorted pages.
		mOrderPage = new OrderPage(context, false);
		mFavorPage = new FavorPage(context, favorOrderByNameSelected);
		mMessageCenter = new MessageCenter(context);
		// MessageCenter builds a new view and starts a fetch on every getLayout, so it is asked once.
		mPageViews = new View[] { mDownloadPage.getLayout(), mOrderPage.getLayout(),
				mFavorPage.getLayout(), mMessageCenter.getLayout() };
		host.addLifeCycleChangedObserver(mDownloadPage);
		host.addLifeCycleChangedObserver(mOrderPage);
		host.addLifeCycleChangedObserver(mFavorPage);
		host.addLifeCycleChangedObserver(mMessageCenter);
	}

	public DownloadPage getDownloadPage() {
		return mDownloadPage;
	}

	public OrderPage getmOrderPage() {
		return mOrderPage;
	}

	public FavorPage getmFavorPage() {
		return mFavorPage;
	}

	@Override
	public int getCount() {
		return mPageViews.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mPageViews[position];
		// destroyItem detaches the view first; addView needs that, because a view can have only
		// one parent.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
