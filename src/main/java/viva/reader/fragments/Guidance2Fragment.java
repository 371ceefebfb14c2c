/*
 * Shows the second first-run guidance screen; tapping its iv_to_homefragment view calls the
 * LaunchListener set through setmLaunchListener, and the tap does nothing if none was set.
 */
package viva.reader.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import solnorix.reader.R;

/**********************
 * 功能描述：首次使用引导图二
 ***************/
public class Guidance2Fragment extends Fragment {
	
	public interface LaunchListener {
		public void onLaunch();
	}

	/**
	 * Stays null until setmLaunchListener is called, which the click handler checks for.
	 */
	private LaunchListener mLaunchListener;
	
	
	
	public void setmLaunchListener(LaunchListener mLaunchListener) {
		this.mLaunchListener = mLaunchListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.guidance_frame2, container, false);
		view.findViewById(R.id.iv_to_homefragment).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mLaunchListener != null) {
					mLaunchListener.onLaunch();
				}
			}
		});
		return view;
	}
}
