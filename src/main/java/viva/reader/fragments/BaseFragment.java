/*
 * Times each page's visibility between onStart and onStop and reports page enter and leave events.
 * Subclasses supply the page id and the extra data sent with each event, and the id is also used
 * to build a "page_" tag. The leave report carries the visible time in milliseconds.
 */
package viva.reader.fragments;

import android.support.v4.app.Fragment;

import com.tencent.mm.sdk.platformtools.Log;

import viva.reader.meta.JsonBeanExtra;
import viva.reader.util.JsonUtil;

public abstract class BaseFragment extends Fragment {
	
	private static final String TAG = BaseFragment.class.getSimpleName();
	
	private long pageEnterTimeMillis;
	private long pageLeaveTimeMillis;
	
	public abstract String getPageID();
	public abstract JsonBeanExtra getPageEnterExtra();
	public abstract JsonBeanExtra getPageLeaveExtra();
	
	/**
	 * The duration is clamped at zero. Before the first onStop the leave time is still 0, so 0
	 * minus a positive enter time is negative and reports as 0.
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
		
		pageEnterTimeMillis=System.currentTimeMillis();
		
		JsonBeanExtra jExtra = getPageEnterExtra();
		JsonUtil.ReportPageEnter(getPageID(), null, null, null, getActivity(), "page_" + getPageID(), jExtra);
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
		
		pageLeaveTimeMillis=System.currentTimeMillis();
		
		JsonBeanExtra jExtra = getPageLeaveExtra();
		JsonUtil.ReportPageLeave(null, getPageID(), null, String.valueOf(getPageTimeDuration()), getActivity(), "page_" + getPageID(), jExtra);
	}
}
