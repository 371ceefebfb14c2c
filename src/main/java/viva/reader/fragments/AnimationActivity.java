/*
 * Shows a two-page swipeable guide and then hands off to the home screen. onCreate reports a click
 * event and reads an optional AdInfo from the launching intent. It then builds the two guide
 * fragments and backs the pager with an adapter that reads the shared fragment list. When the
 * second guide fragment fires its launch callback, the ad info is forwarded to
 * HomeFragmentActivity, the first-start flag is cleared and this activity finishes. Pressing back
 * asks for confirmation before quitting.
 */
package viva.reader.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import viva.android.ad.AdInfo;
import viva.reader.activity.HomeFragmentActivity;
import viva.reader.meta.JsonBean;
import viva.reader.system.ChannelSharedPrefHelper;
import viva.reader.util.JsonUtil;
import viva.reader.util.ReportType;
import viva.reader.util.SharedPreferencesUtil;

import solnorix.reader.R;

public class AnimationActivity extends FragmentActivity {
	
	public static final String TAG = null;

	private ViewPagerAdapter mAdapter;
	private ViewPager mPager;
	/**
	 * Filled once in onCreate, and read directly by the adapter's getItem and getCount, so its
	 * order is the page order: index 0 is the first guide and index 1 the second.
	 */
	private ArrayList<Fragment> fragments;
	/**
	 * Stays null when the launching intent has no extras; it is passed on unchanged, even when
	 * null, under the same "home_ad_info" key.
	 */
	private AdInfo info;
	private Context context;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_animation);
		
		context = this;
		
		JsonBean jBean = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01300009", null, null, null);
		JsonUtil.JsonToString(jBean, this);
		
		Bundle b = this.getIntent().getExtras();
		// Extras are read only when present, because getExtras returns null for an intent without
		// any.
		if(b != null)
			info = (AdInfo) b.getSerializable("home_ad_info");
		Guidance1Fragment guidance1 = new Guidance1Fragment();
		Guidance2Fragment guidance2 = new Guidance2Fragment();
		fragments = new ArrayList<Fragment>();
		fragments.add(guidance1);
		fragments.add(guidance2);
		
		mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.splash_pager);
		
		mPager.setAdapter(mAdapter);
		
		// Only the second (last) guide page can launch the home screen; swiping alone never leaves
		// this activity.
		guidance2.setmLaunchListener(new Guidance2Fragment.LaunchListener() {

			@Override
			public void onLaunch() {
				System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
				Intent intent=new Intent(context,HomeFragmentActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("home_ad_info", info);
				intent.putExtras(b);
				context.startActivity(intent);
				// Clearing the first-start flag records that the guide has been shown; finish then
				// removes this activity so back from home does not return here.
				SharedPreferencesUtil.setAppStartFirst(AnimationActivity.this, false);
				finish();
				
			}
			
		});
	}
	
	/**
	 * Pages come from the activity's fragments list rather than being created per position, so the
	 * same two instances are reused.
	 */
	private class ViewPagerAdapter extends FragmentPagerAdapter{

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
	
	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.title_quit_confirm)
				.setMessage(R.string.msg_quit_confirm)
				.setCancelable(true)
				.setPositiveButton(R.string.common_button_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// Confirming quit clears the channel preferences before finishing;
								// cancelling leaves everything as is.
								ChannelSharedPrefHelper.clearAll(AnimationActivity.this);
								AnimationActivity.this.finish();
							}
						}).setNegativeButton(R.string.common_button_cancel, null)
				.show();	
	}
}
