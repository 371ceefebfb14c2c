package viva.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A row holding an adapter's item views, for use inside a HorizontalScrollView.
 */
public class HorViewLayout extends LinearLayout {

    public HorViewLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public HorViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Replaces the row with the adapter's first itemCount views.
     */
    public void setAdapter(BaseAdapter adapter, int itemCount) {
        removeAllViews();
        int count = Math.min(itemCount, adapter.getCount());
        for (int i = 0; i < count; i++) {
            addView(adapter.getView(i, null, this));
        }
    }
}
