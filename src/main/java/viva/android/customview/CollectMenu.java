/*
 * A text menu item that switches between a collect label and an already-collected label, and
 * exposes the collected flag as the custom state_collect drawable state. setCollected sets both
 * the label and the state refresh.
 */
package viva.android.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import solnorix.reader.R;

public class CollectMenu extends TextView {

    private static final int[] STATE_COLLECTED = { R.attr.state_collect };

    private boolean mIsCollected;

    public CollectMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isCollected() {
        return mIsCollected;
    }

    public void setCollected(boolean collected) {
        mIsCollected = collected;

        setEnabled(true);

        if (mIsCollected) {
            setText(R.string.collect_already);
        } else {
            setText(R.string.collect);
        }

        refreshDrawableState();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Disabling resets the label to collect but leaves mIsCollected unchanged, so isCollected
        // still reports the last value.
        if (!enabled) {
            setText(R.string.collect);
        }
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so that mergeDrawableStates has room to append state_collect
        // when the flag is set.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mIsCollected) {
            mergeDrawableStates(drawableState, STATE_COLLECTED);
        }
        return drawableState;
    }

}
