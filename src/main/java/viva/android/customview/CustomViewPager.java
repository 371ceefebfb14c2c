/*
 * A ViewPager that keeps its page-change listener. After an adapter is attached while the current
 * item is 0, it calls onPageSelected(0) on that listener itself, so the first page gets the same
 * selection callback as later ones.
 */
package viva.android.customview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import viva.util.Log;

public class CustomViewPager extends ViewPager {

    private final static String TAG = CustomViewPager.class.getSimpleName();

    private OnPageChangeListener mOnPageChangeListener;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
        super.setOnPageChangeListener(listener);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);

        // This fires only if the listener was set before setAdapter.
        if (getCurrentItem() == 0 && mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(0);
            Log.d(TAG, "Manual Call setOnPageSelected(0)");
        }
    }

}
