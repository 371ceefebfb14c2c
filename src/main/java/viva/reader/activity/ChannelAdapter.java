/*
 * Pager adapter that creates a ChannelPage for each ShareItem, adds the page's layout to the pager
 * and starts its data load. The ChannelPage object serves as the page key and is matched to its
 * view through getLayout.
 */
package viva.reader.activity;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import viva.reader.meta.ShareItem;

public class ChannelAdapter extends PagerAdapter {
	private List<ShareItem> mChannelList;
	private Context mContext;

	public ChannelAdapter(Context context, List<ShareItem> channelList) {
		mContext = context;
		mChannelList = channelList;
	}

	@Override
	public int getCount() {
		return mChannelList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((ChannelPage) object).getLayout();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ChannelPage layout = new ChannelPage(mContext, mChannelList.get(position));
		container.addView(layout.getLayout());
		layout.loadData();
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only the view is removed; instantiateItem rebuilds a page from scratch when it is needed
		// again.
		ChannelPage layout = (ChannelPage) object;
		container.removeView(layout.getLayout());
	}
}
