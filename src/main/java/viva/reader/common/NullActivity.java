/*
 * Shows a fixed layout and a title string for a screen that has no data to display.
 */
package viva.reader.common;

import android.app.Activity;
import android.os.Bundle;

import solnorix.reader.R;

/**
 * 数据为空页面提示
 *
 */
public class NullActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.null_data);
		setTitle(getString(R.string.msg_null_data));
	}
}
