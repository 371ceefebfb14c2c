/*
 * List-based activity that picks the day or night theme from the application's flag.
 */
package viva.reader.app;

import android.app.ListActivity;
import android.os.Bundle;

import solnorix.reader.R;

/**
 * 日夜间模式
 */
public class BaseListActivity extends ListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate so the list is inflated with the chosen theme.
        setTheme();
        super.onCreate(savedInstanceState);
    }

    private void setTheme() {
        VIVAApplication app = (VIVAApplication) getApplication();
        boolean isNightTheme = app.isNightTheme();
        if (isNightTheme) {
            setTheme(R.style.AppTheme_Night);
        } else {
            setTheme(R.style.AppTheme_Day);
        }
    }
}
