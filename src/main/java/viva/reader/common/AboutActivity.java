/*
 * Shows a screen built in code without a layout resource. The app name appears at text size 22
 * above a version line, both centred in a vertical LinearLayout, and the app name is also the
 * window title.
 */
package viva.reader.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.reader.app.VIVAApplication;

import solnorix.reader.R;

/**
 * 关于页面: the app's name and version.
 */
public class AboutActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.app_name);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		TextView name = new TextView(this);
		name.setText(R.string.app_name);
		name.setTextSize(22);
		name.setGravity(Gravity.CENTER);
		TextView version = new TextView(this);
		// The version text comes from the application object, prefixed with "V".
		version.setText("V" + ((VIVAApplication) getApplication()).getAppVerison());
		version.setGravity(Gravity.CENTER);
		layout.addView(name);
		layout.addView(version);
		setContentView(layout);
	}
}
