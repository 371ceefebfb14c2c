/*
 * Base activity that applies the app-wide day or night theme before it is created. It also
 * restarts itself when that theme was changed while it was in the background. A restart saves the
 * instance state into an intent extra, and the new instance restores it once on its first resume.
 * The activity records when the page was started and stopped so subclasses can read the visible
 * duration, and it forwards resume and pause to JPush.
 */
package viva.reader.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.jpush.android.api.JPushInterface;

import solnorix.reader.R;

public abstract class BaseFragmentActivity extends FragmentActivity {
    private static final String TAG = BaseFragmentActivity.class.getSimpleName();

    /**
     * Intent extra key that carries state from restartSelf to the new instance.
     */
    private static final String KEY_SAVED_STATE = BaseFragmentActivity.class
            .getName() + ".savedState";

    private boolean mIsNightTheme = false;
    private long pageEnterTimeMillis;
    private long pageLeaveTimeMillis;

    public boolean isNightTheme() {
        return mIsNightTheme;
    }

    public void setNightTheme(boolean isNightTheme) {
        this.mIsNightTheme = isNightTheme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        VIVAApplication app = (VIVAApplication) getApplication();
        mIsNightTheme = app.isNightTheme();
        // The theme must be set before super.onCreate so the views are inflated with it.
        setThemeMode(mIsNightTheme);
        super.onCreate(savedInstanceState);
    }

    public Bundle getSavedState() {
        Intent i = getIntent();
        Bundle savedState = i.getBundleExtra(KEY_SAVED_STATE);
        return savedState;
    }

    @Override
    protected void onStart() {
        super.onStart();
        pageEnterTimeMillis = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
        VIVAApplication app = (VIVAApplication) getApplication();
        // Compares the app flag with the one captured at creation; on a mismatch the activity
        // restarts and JPush.onResume is not called.
        if (app.isNightTheme() != mIsNightTheme) {
            mIsNightTheme = app.isNightTheme();
            restartSelf();
        } else {
            Intent i = getIntent();
            Bundle savedState = i.getBundleExtra(KEY_SAVED_STATE);
            if (savedState != null) {
                // The extra is removed after restoring, so later resumes do not restore the same
                // state again.
                onRestoreInstanceState(savedState);
                i.removeExtra(KEY_SAVED_STATE);
            }
            JPushInterface.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        pageLeaveTimeMillis = System.currentTimeMillis();
    }

    protected void restartSelf() {
        Bundle savedState = new Bundle();
        // The state goes into the reused intent; the new instance restores it in onResume, and the
        // zero transitions hide the swap.
        onSaveInstanceState(savedState);

        Intent toSelf = getIntent();
        toSelf.putExtra(KEY_SAVED_STATE, savedState);
        startActivity(toSelf);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setThemeMode(boolean isNightTheme) {
        if (isNightTheme) {
            setTheme(R.style.AppTheme_Night);
        } else {
            setTheme(R.style.AppTheme_Day);
        }
    }

    public abstract String getPageID();

    /**
     * Stop time minus start time, clamped at zero: before the first stop, or while visible again
     * after a restart, the stop stamp is older, e.g. 3000 - 5000 = -2000 gives 0.
     */
    public long getPageTimeDuration() {
        long timeDuration = pageLeaveTimeMillis - pageEnterTimeMillis;
        if (timeDuration < 0)
            timeDuration = 0;
        return timeDuration;
    }
}
