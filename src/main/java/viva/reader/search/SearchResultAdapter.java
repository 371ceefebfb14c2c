/*
 * Binds search results to list rows, caching the row views in a ViewHolder stored as the view's
 * tag. The search type picks which ZineInfo fields fill the two text lines, and the setters let
 * the caller swap the list or the type on the same adapter.
 */
package viva.reader.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import viva.reader.meta.ZineInfo;

import solnorix.reader.R;

public class SearchResultAdapter extends BaseAdapter {

    private String mSearchType;
	private List<ZineInfo> mZineInfoList;
	private Context mContext;
	
	public SearchResultAdapter(Context context, List<ZineInfo> zineInfoList, String type) {
		mContext = context;
		mZineInfoList = zineInfoList;
        mSearchType = type;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, but getItem and getView would not tolerate it.
		return mZineInfoList == null ? 0 : mZineInfoList.size();
	}

	@Override
	public ZineInfo getItem(int position) {
		return mZineInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are inflated only when none is recycled; otherwise the holder cached in the tag is
		// reused.
		if (view == null) {
			view = View.inflate(mContext, R.layout.search_result, null);
			viewHolder = new ViewHolder();
			viewHolder.caption = (TextView)view.findViewById(R.id.result_caption);
			viewHolder.subcaption = (TextView)view.findViewById(R.id.result_subcaption);
			viewHolder.xkIcon = (ImageView)view.findViewById(R.id.search_result_xuan);
		        view.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)view.getTag();
		}
		
		ZineInfo info = mZineInfoList.get(position);
		
		//是否期刊角标
		if(info.magazineType == 1){
			viewHolder.xkIcon.setVisibility(View.VISIBLE);
		}else{
			viewHolder.xkIcon.setVisibility(View.GONE);
		}
		
		// A type other than the two constants leaves the texts of a recycled row unchanged.
		if (mSearchType.equals(SearchHelper.TYPE_MAG)) {
			viewHolder.caption.setText(info.caption);
			viewHolder.subcaption.setText(info.discaption);
		}else if (mSearchType.equals(SearchHelper.TYPE_ARTICLE)) {
			viewHolder.caption.setText(info.articlename);
			// Article rows show the brand name, two spaces, then discaption.
			viewHolder.subcaption.setText(info.brandname + "  " + info.discaption);
		}
		
		return view;
	}

	public void setSearchType(String type) {
		mSearchType = type;
	}
	
	public void setZineInfoList(List<ZineInfo> zineInfoList) {
		mZineInfoList = zineInfoList;
	}
	
	public String getSearchType(){
		return mSearchType;
	}
	
	static class ViewHolder {
		TextView caption;
		TextView subcaption;
		ImageView xkIcon;
		int position;
	}
}
