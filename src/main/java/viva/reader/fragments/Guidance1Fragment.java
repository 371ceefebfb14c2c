/*
 * Shows the first guidance page as a text view built in code, with the app name centred at size 28
 * in scaled pixels (TextView's default unit), instead of an inflated layout.
 */
package viva.reader.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import solnorix.reader.R;

/**********************
 * 功能描述：首次使用引导图一
 ***************/
public class Guidance1Fragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(getActivity());
		view.setGravity(Gravity.CENTER);
		view.setTextSize(28);
		view.setText(R.string.app_name);
		return view;
	}
}
