/*
 * Runs the home screen. A radio-button tab bar swaps one fragment into R.id.fragment, while a
 * right-side SettingFragment drawer and a ChannelSwitchFragment overlay sit in the same
 * DrawerLayout, and the activity relays events between them. onCreate restores or builds the
 * channel list and splits out the items named like R.string.last. It then adds the two fixed
 * fragments and checks the start tab, whose onCheckedChanged call saves the outgoing fragment's
 * state into mFragmentStateMap before replacing it. On a plain launch it may also show a timed
 * home ad with clickable focus areas, capped per day in default preferences, and run the update
 * prompt.
 */
package viva.reader.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import viva.android.ad.AdInfo;
import viva.android.ad.AdInfo.AdFocus;
import viva.android.ad.OnAdClickedListener;
import viva.android.player.VPlayerActivity;
import viva.reader.SplashActivity;
import viva.reader.app.BaseDialog;
import viva.reader.app.BaseFragmentActivity;
import viva.reader.app.VIVAApplication;
import viva.reader.common.MenuAction;
import viva.reader.contenthandler.LoginHandler;
import viva.reader.custom.ui.MsgTipRadioButton;
import viva.reader.fragments.ChannelFragment;
import viva.reader.fragments.ChannelSwitchFragment;
import viva.reader.fragments.LastFragment;
import viva.reader.fragments.SearchFragment;
import viva.reader.fragments.SettingFragment;
import viva.reader.meta.JsonBean;
import viva.reader.meta.ShareInfo;
import viva.reader.meta.ShareItem;
import viva.reader.meta.ZineInfo;
import viva.reader.net.YoucanClient;
import viva.reader.service.PBackService;
import viva.reader.service.ReportService;
import viva.reader.system.ChannelSharedPrefHelper;
import viva.reader.system.ItemClickToCheckUpdateListener;
import viva.reader.system.ProductConfiguration;
import viva.reader.system.SharedPrefHelper;
import viva.reader.system.VmeUpdateHelper;
import viva.reader.system.ZineCoverHelper;
import viva.reader.util.JsonUtil;
import viva.reader.util.ReportType;
import viva.util.DateUtil;
import viva.util.ImageDownloader;
import viva.util.Log2File;
import viva.util.download.DownloadManager;

import solnorix.reader.R;

/**
 * Implements every listener it registers itself for: touches on the ad container, channel, drawer,
 * switch and settings callbacks, tab changes, item-click update checks and ad focus clicks.
 */
public class HomeFragmentActivity extends BaseFragmentActivity implements View.OnTouchListener,
		ChannelFragment.OnChannelActionListener, DrawerLayout.DrawerListener, ChannelSwitchFragment.OnChannelSwitchEventListener,
		SettingFragment.OnSettingEventListener, ItemClickToCheckUpdateListener, RadioGroup.OnCheckedChangeListener,OnAdClickedListener {

	private static final String TAG = HomeFragmentActivity.class.getSimpleName();
	private static final String TAG_CHANNEL_SWITCH_FRAGMENT = "channel_switch_fragment";
	private static final String TAG_RIGHT_LOCKER = "right_locker";
	private static final String UPDATE_VERSION = "update_version";
	private static final String UPDATE_COUNT = "update_count";
	private static final String KEY_SHARED_ITEMS = "shared_items";
	private static final String KEY_CHANNEL_ITEM_INDEX = "channel_item_index";
	/**
	 * Intent extra naming the target channel when key_odp_dest is 2.
	 */
	public static final String KEY_CHANNEL_ID = "key_channel_id";
	
	/**
	 * Values for mVmeInitPage, which is passed to VmeFragment.newInstance.
	 */
	public static final int TAB_DEFAULT = 0;
	public static final int TAB_VME_ORDER  = 1;
	public static final String KEY_TAB = "cur_tab";
	
	private DrawerLayout mDrawerLayout;
	/**
	 * mShareItems holds the channels given to ChannelFragment and the switch list.
	 * mShareItems_last holds the items that updateShareItems moved out of it and feeds
	 * LastFragment. The two lists are joined again when state is saved.
	 */
	private ArrayList<ShareItem> mShareItems,mShareItems_last;
	private RadioGroup mTabContainer;
	/**
	 * Index into mShareItems of the current channel. It is given to each new ChannelFragment and
	 * ChannelSwitchFragment and is saved across recreation.
	 */
	private int mChannelIndex = 0;
	/**
	 * Start page for the next VmeFragment. A deep link sets it to TAB_VME_ORDER, and it is reset
	 * to TAB_DEFAULT as soon as that fragment is built, so only one VME tab visit uses it.
	 */
	private int mVmeInitPage = TAB_DEFAULT;
	private static final String KEY_SAVED_STATE_MAP = "saved_state_map";
	/**
	 * Saved state of tab fragments, keyed by fragment class name. An entry is written when a tab
	 * is left and removed once it is applied to the new instance.
	 */
	private HashMap<String, Fragment.SavedState> mFragmentStateMap;
	/**
	 * Set by onThemeChanged so that onDrawerClosed restarts the activity once the settings drawer
	 * has closed.
	 */
	private boolean isDrawerCloseByChangeTheme = false;
	private ViewGroup mRootView;
	/**
	 * Ad container found in initAd. The removal timer and the close button both use it to take the
	 * ad off mRootView.
	 */
	RelativeLayout adImgView;
	/**
	 * Page id returned by getPageID. Tab changes, drawer events and setPageID update it.
	 */
	private String mPageID;

	public static final String KEY_AD_ID = "adid";
	public static final String KEY_AD_URL = "adurl";
	public static final String KEY_AD_INFO = "home_ad_info";
	public static final String key_SPLASH_AD_ID = "splash_ad_id";
	public static final String KEY_SPLASH_AD_URL = "splash_ad_url";
	private OnAdClickedListener onAdClickedListener;
    /**
     * Whether the ad-gone report has been sent. The removal timer or the close button sets it to
     * true, whichever runs first.
     */
    private boolean isReport;
    private final String KEY_HOME_AD_TEMP_TIME="homepage_ad_temp_time";//首页广告上次显示完毕的时间戳
    private final String KEY_HOME_AD_TEMP_SHOW_TIME="homepage_ad_temp_show_time";//首页广告当天已显示次数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(null == savedInstanceState) {
			// When no bundle is passed in, the base class's getSavedState() is tried as a
			// fallback, so the restore branch below can also run at launch.
			savedInstanceState = getSavedState();
		}
		// AdClickHandler forwards focus clicks through this field, so the activity acts as its own
		// ad listener.
		onAdClickedListener=this;
		if (savedInstanceState != null) {
			// Restore path: the state map, the full item list and the channel index come from the
			// bundle written by onSaveInstanceState. That list still contains the "last" items,
			// which updateShareItems splits off again.
			mFragmentStateMap = (HashMap<String, Fragment.SavedState>) savedInstanceState
					.getSerializable(KEY_SAVED_STATE_MAP);
			mShareItems = (ArrayList<ShareItem>) savedInstanceState
					.getSerializable(KEY_SHARED_ITEMS);
			mChannelIndex = savedInstanceState
					.getInt(KEY_CHANNEL_ITEM_INDEX);
		} else {
			mFragmentStateMap = new HashMap<String, Fragment.SavedState>();
			// Fresh path: the channel menu is read from what SplashActivity holds under "menu".
			ShareInfo menuInfo = (ShareInfo) SplashActivity.get("menu");
			if (menuInfo != null) {
				mShareItems = (ArrayList<ShareItem>) menuInfo.getShareItems();
			}
		}
		//筛选last栏目
		updateShareItems(mShareItems);
		setContentView(R.layout.activity_homepage);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.root_drawerlayout);
		mDrawerLayout.setDrawerListener(this);
		// The drawer starts locked closed; onCheckedChanged unlocks it only while the channel tab
		// is shown.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		// Both helpers return early when the fragment manager has already brought back their
		// fragment after recreation, so each fixed fragment is added once.
		initChannelItemsFragment();
		addLockers(savedInstanceState);

		mRootView = (ViewGroup) findViewById(R.id.home_container);
		mTabContainer = (RadioGroup) findViewById(R.id.home_tabmenu_radiogroup);
		mTabContainer.setOnCheckedChangeListener(this);

		// On recreation this block is skipped, so no tab is checked and no tab fragment is created
		// here.
		if (savedInstanceState == null) {
			int checkedId = R.id.common_menu_brand;
			String action = getIntent().getAction();
			Log.d(TAG, "action -> " + action);
			// Deep-link launch. key_odp_dest 2 selects a channel by id and 3 opens the VME tab on
			// its order page; any other value, including the default 1, keeps the brand tab. The
			// ad and the update check run only for launches without this action.
			if(action != null && action.equals("viva.intent.action.odp_view")) {
				int odpDest = getIntent().getIntExtra("key_odp_dest", 1);
				switch(odpDest) {
					case 2 :
						String channelId = getIntent().getStringExtra(KEY_CHANNEL_ID);
						Log.d(TAG, "跳转到专区:" + channelId);
						// Linear search by channel id. If nothing matches, mChannelIndex stays at
						// its initial 0.
						for(int i = 0; i < mShareItems.size(); i++) {
							if(mShareItems.get(i).getId().equals(channelId)) {
								mChannelIndex = i;
								break;
							}
						}
						break;
					case 3:
						mVmeInitPage = TAB_VME_ORDER;
						checkedId = R.id.common_menu_vme;	
						break;
				}
			}else{
				initAd();
				checkUpdate();
			}

			// Checking the button fires onCheckedChanged, which builds and shows the first tab
			// fragment.
			RadioButton checkButton = (RadioButton) mTabContainer.findViewById(checkedId);
			checkButton.setChecked(true);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart:" + this.hashCode());
	}

	/**
	 * Moves each item whose name equals the R.string.last text into mShareItems_last, changing the
	 * passed list in place, and stores the last such item in VIVAApplication.shareItem. The index
	 * is decremented after a removal so the element that shifts into slot i is checked too. With
	 * names [A, last, last], index 1 is removed twice.
	 */
	private void updateShareItems(ArrayList<ShareItem> mShareItems) {
		String value=getResources().getString(R.string.last);
		mShareItems_last=new ArrayList<ShareItem>();
		for (int i = 0; i < mShareItems.size(); i++) {
			String name=mShareItems.get(i).getName();
			if (name.equals(value)) {
				ShareItem  shareItem=mShareItems.get(i);
				mShareItems_last.add(mShareItems.get(i));
				VIVAApplication.getInstance().shareItem=shareItem;
				mShareItems.remove(i--);
			}
		}
	}

	/**
	 * Adds the channel switch overlay to the drawer root under its tag, unless an earlier
	 * instance's fragment is already there.
	 */
	private void initChannelItemsFragment() {
		if (getSupportFragmentManager().findFragmentByTag(TAG_CHANNEL_SWITCH_FRAGMENT) != null) {
			return;
		}
		ChannelSwitchFragment fragment = ChannelSwitchFragment.newInstance(mShareItems, mChannelIndex);
		getSupportFragmentManager().beginTransaction().add(R.id.root_drawerlayout, fragment, TAG_CHANNEL_SWITCH_FRAGMENT)
				.commit();
	}

	/**
	 * Adds the SettingFragment drawer under TAG_RIGHT_LOCKER unless it already exists. State saved
	 * by onSaveInstanceState is applied first and then removed from the bundle, so it is used only
	 * once.
	 */
	private void addLockers(Bundle savedInstanceState) {
		FragmentManager manager = getSupportFragmentManager();
		if (manager.findFragmentByTag(TAG_RIGHT_LOCKER) != null) {
			return;
		}
		FragmentTransaction trans = manager.beginTransaction();

		SettingFragment rightLocker = SettingFragment.newInstance();
		if (savedInstanceState != null) {
			Fragment.SavedState savedStateRight = savedInstanceState.getParcelable(TAG_RIGHT_LOCKER);
			if (savedStateRight != null) {
				rightLocker.setInitialSavedState(savedStateRight);
				savedInstanceState.remove(TAG_RIGHT_LOCKER);
			}
		}
		trans.add(R.id.root_drawerlayout, rightLocker, TAG_RIGHT_LOCKER).commit();

	}

	@Override
	protected void onRestart() {
		Log.d(TAG, "onRestart:" + this.hashCode());
		super.onRestart();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume:" + this.hashCode());
		if(android.os.Build.VERSION.SDK_INT>=11){
			// From SDK level 11 on the thread pool is used so the check does not queue behind
			// other AsyncTasks on the default executor. Passing true makes VmeUpdateTask read the
			// local cache, not the server.
			new VmeUpdateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
		}else{
			new VmeUpdateTask().execute(true);
		}
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause:" + this.hashCode());
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop:" + this.hashCode());
		super.onStop();
	}

	// 按钮点击统计
	public void onButtonClick(View v) {
		JsonBean jBean = null;
		switch (v.getId()) {
		case R.id.common_menu_brand:
			jBean = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01020005", null, null, null);
			break;
		case R.id.common_menu_search:
			jBean = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01020008", null, null, null);
			break;
		case R.id.common_menu_vme:
			jBean = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01020009", null, null, null);
			break;
		}
		if (jBean != null) {
			JsonUtil.JsonToString(TAG, jBean, this);
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Log.d("testCheck", "onCheckedChanged:" + ((RadioButton) group.findViewById(checkedId)).getText());
		saveCurFragmentState();

		Fragment replaceFragment = null;
		switch (checkedId) {
		case R.id.common_menu_brand:
			replaceFragment = ChannelFragment.newInstance(mShareItems, mChannelIndex);
			mPageID = "0102";
			break;
		// The last tab sets no page id, so mPageID keeps the previous tab's value.
		case R.id.common_menu_last:
			replaceFragment=new LastFragment(mShareItems_last);
			break;
		case R.id.common_menu_search:
			replaceFragment = new SearchFragment();
			mPageID = "0105";
			break;
		case R.id.common_menu_vme:
			replaceFragment = VmeFragment.newInstance(mVmeInitPage);
			mPageID = "0108";
			// Reset so later visits to the VME tab open its default page.
			mVmeInitPage = TAB_DEFAULT;
			break;
		default:
			// Any other id crashes the activity.
			throw new RuntimeException("checked error,don't support this id.");
		}
		// The class name serves as both the map key and the fragment tag, so each tab must use a
		// distinct fragment class.
		String key = replaceFragment.getClass().getName();
		Fragment.SavedState savedState = mFragmentStateMap.get(key);
		// Saved state is used once. It is removed after being applied, and saveCurFragmentState
		// writes a new one when the tab is left again.
		if (savedState != null) {
			replaceFragment.setInitialSavedState(savedState);
			mFragmentStateMap.remove(key);
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment, replaceFragment, key).commit();

		// 处理ChannelFragment的锁定和解锁
		if (checkedId == R.id.common_menu_brand) {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		} else {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	/**
	 * Captures the state of the fragment currently in R.id.fragment under its class name, so
	 * returning to that tab restores it. It does nothing before the first tab is shown.
	 */
	private void saveCurFragmentState() {
		FragmentManager manager = getSupportFragmentManager();
		Fragment needSaveStateFragment = manager.findFragmentById(R.id.fragment);
		if (needSaveStateFragment != null) {
			String preFragmentTag = needSaveStateFragment.getClass().getName();
			Fragment.SavedState savedState = manager.saveFragmentInstanceState(needSaveStateFragment);
			mFragmentStateMap.put(preFragmentTag, savedState);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A new list is built so mShareItems itself is not extended with the "last" items.
		ArrayList<ShareItem> allItems = new ArrayList<ShareItem>(mShareItems);
		allItems.addAll(mShareItems_last);
		outState.putSerializable(KEY_SHARED_ITEMS, allItems);
		outState.putInt(KEY_CHANNEL_ITEM_INDEX, mChannelIndex);

		// Saving here also records the tab on screen now, not only tabs left earlier.
		saveCurFragmentState();
		outState.putSerializable(KEY_SAVED_STATE_MAP, mFragmentStateMap);

		// SettingLocker
		FragmentManager manager = getSupportFragmentManager();
		Fragment rightFragment = manager.findFragmentByTag(TAG_RIGHT_LOCKER);
		if (rightFragment != null) {
			Fragment.SavedState rightDrawerState = manager.saveFragmentInstanceState(rightFragment);
			outState.putParcelable(TAG_RIGHT_LOCKER, rightDrawerState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.d(TAG, "onRestoreInstanceState");
	}
	/**
	 * Takes the ad container out of the root view. It is used on every path where no ad is shown.
	 */
	private void removeAdRoot(){
		RelativeLayout adImgView=(RelativeLayout) findViewById(R.id.ad_stub);
		mRootView.removeView(adImgView);
	}
  /**
   * Decides from the AdInfo in the launch intent whether to show the home ad. With no extras, no
   * AdInfo, or at least three shows already today, the container is removed. Otherwise a cached
   * image is shown for 4 seconds; if the image is not cached yet, the container is removed and the
   * image is fetched for a later launch.
   */
  private void initAd(){
	  Intent intent = getIntent();
	  final String splashAdUrl = intent.getStringExtra(KEY_SPLASH_AD_URL);
	  Bundle b=intent.getExtras();
	    if(b==null) {
	    	removeAdRoot();
	    }else{
	    	 final AdInfo adinfo=(AdInfo) b.getSerializable(KEY_AD_INFO);
	    	 if(adinfo==null){
	    		 removeAdRoot(); 
	    	 }else{
		    	 final SharedPreferences sh=PreferenceManager.getDefaultSharedPreferences(this);
		    	 final long lastShow=sh.getLong(KEY_HOME_AD_TEMP_TIME, 0);
		    	 boolean isSameDay = DateUtil.isSameDate(lastShow,System.currentTimeMillis());
		    	 if (!isSameDay) {//不是同一天,清零
		    		 sh.edit().putInt(KEY_HOME_AD_TEMP_SHOW_TIME, 0).commit();
		    	 }
		    	 // After the reset above, showTime counts only today's shows. The counter is
		    	 // raised only in the delayed removal task below.
		    	 int showTime = sh.getInt(KEY_HOME_AD_TEMP_SHOW_TIME, 0);
		    	 // 一天最多显示3次
		    	 if (lastShow > 0 && DateUtil.isSameDate(lastShow,System.currentTimeMillis()) 
		    			 && showTime >= 3) {
		    		 removeAdRoot();
		         }else{
		 			//加载广告
		    		findViewById(R.id.ad_stub).setVisibility(View.VISIBLE);
		    	    // The ad is shown only when its image is already cached under pic1.
		    	    Bitmap ad_bitmap=ZineCoverHelper.getImageFromCache(adinfo.pic1);	
		    		if (ad_bitmap!=null) {
		    			adImgView=(RelativeLayout) findViewById(R.id.ad_stub);
			    		// onTouch consumes touches on the container, so content underneath cannot
			    		// be reached while the ad is shown.
			    		adImgView.setOnTouchListener(this);
						initAdLayout(adinfo, adImgView, ad_bitmap);
						ReportService.log_ad(ReportService.LOG_AD_SHOW, null, String.valueOf(adinfo.id), null,0); 
						final boolean reportedBeforeMonitor = isReport;
						// When the ad has a monitor url, it is requested through YoucanClient off
						// the main thread.
						if (adinfo.admonitor!=null) {
					    	 new AsyncTask<Integer, Void, Void>(){
								@Override
								protected Void doInBackground(Integer... params) {
									// isReport is shared by the timer and the close button, so the
									// close report (18) and reportAd are sent at most once per
									// activity. The monitor request uses the value taken when the
									// ad was shown.
									if(!reportedBeforeMonitor){
										YoucanClient.send(adinfo.admonitor);	
									}
									return null;
								}
					    	  }.execute(0);					
						} 
			    		// After 4000 ms the ad fades and is removed, and the gone report is sent
			    		// unless the close button already sent it. The daily counters are then
			    		// updated: the timestamp becomes now and the count rises by one, so 2
			    		// becomes 3 and no further ad shows that day.
			    		adImgView.postDelayed(new Runnable() {
							@Override
							public void run() {
								Animation animation = AnimationUtils.loadAnimation(HomeFragmentActivity.this, R.anim.alpha_anim);
								adImgView.setAnimation(animation);
								animation.start();
								mRootView.removeView(adImgView);
								Log.d("HomeAd", "isReport == "+isReport);
								if(!isReport){
									Log.d("HomeAd", "ReportService.log_ad == 18");
									Log.d("HomeAd", "String.valueOf(adinfo.id) == "+ String.valueOf(adinfo.id));
									 ReportService.log_ad(ReportService.LOG_AD_GONE, null, String.valueOf(adinfo.id), null,0); 
									 ReportService.reportAd();
									 isReport=true;	
								}
								SharedPreferences.Editor edit = sh.edit();
								edit.putLong(KEY_HOME_AD_TEMP_TIME,System.currentTimeMillis());
								edit.putInt(KEY_HOME_AD_TEMP_SHOW_TIME, sh.getInt(KEY_HOME_AD_TEMP_SHOW_TIME, 0) + 1);
								edit.commit();
							}
						}, 4000);
		    	 
					} else {
						// Image not cached: nothing is shown this time, and the download fills the
						// cache so a later launch can show it.
						removeAdRoot();
						new AsyncTask<String, Void, Void>() {
							@Override
							protected Void doInBackground(String... params) {
								if(params[0] != null){
									ZineCoverHelper.getAdImageFromServer(params[0],false);
								}
								return null;
							}
						}.execute(adinfo.pic1);
					}
		    		// The splash ad image is fetched only when its file is missing. This code sits
		    		// in the same branch as the ad display, so it is skipped when the ad was
		    		// absent or over its daily limit.
		    		if(splashAdUrl != null){
		    			File splashAdFile = new File(ZineCoverHelper.getImageFilePath(splashAdUrl));
		    			if(!splashAdFile.exists()){
		    				new AsyncTask<String, Void, Void>() {
								@Override
								protected Void doInBackground(String... params) {
									if(params[0] != null){
										ZineCoverHelper.getAdImageFromServer(params[0],false);
									}
									return null;
								}
							}.execute(splashAdUrl);

		    			}
		    		}
				  }
		    }
		}
	 
  }
	/**
	 * Uses the first item of LoginHandler's version info. Type "1" always shows a BaseDialog built
	 * with true. Any other type shows one built with false, at most three times per app version,
	 * tracked by UPDATE_COUNT and UPDATE_VERSION in SharedPrefHelper.
	 */
	private void checkUpdate() {
		List<ShareItem> systemInfo = LoginHandler.getVersionInfo().getShareItems();
		if (systemInfo != null && systemInfo.size() > 0) {
			ShareItem updateInfo = systemInfo.get(0);
			if (updateInfo != null) {
				// An update url that is neither http nor https only shows a toast; no dialog is offered.
				if (!URLUtil.isHttpUrl(updateInfo.getUrl()) && !URLUtil.isHttpsUrl(updateInfo.getUrl())) {
					Toast toast_msg = Toast.makeText(this, R.string.url_error_info, Toast.LENGTH_SHORT);
					toast_msg.setGravity(Gravity.CENTER, 0, 0);
					toast_msg.show();
				} else {
					if (updateInfo.getType().equals("1")) {
						BaseDialog basedialog = new BaseDialog(this, updateInfo.getName(), updateInfo.getUrl(), true);
						basedialog.showUpdateDialog();
					} else {
						String version = SharedPrefHelper.getString(this, UPDATE_VERSION);
						// Version strings are compared part by part as numbers. Example: stored
						// "2.1" against current "2.2" is negative, so the prompt counter restarts
						// for the new version.
						if (version != null && compareVersion(version, ProductConfiguration.CURRENT_VERSION) < 0) {
							SharedPrefHelper.editInt(this, UPDATE_COUNT, 0);
						}
						// The current version is stored on every call, so the next launch compares
						// against it.
						SharedPrefHelper.editString(this, UPDATE_VERSION,ProductConfiguration.CURRENT_VERSION);
						int count = SharedPrefHelper.getInt(this, UPDATE_COUNT);
						// Example: a count of 2 shows the dialog and stores 3, after which no
						// prompt appears until a newer version resets the counter.
						if (count < 3) {
							BaseDialog basedialog = new BaseDialog(this, updateInfo.getName(), updateInfo.getUrl(),false);
							basedialog.showUpdateDialog();
							count++;
							SharedPrefHelper.editInt(this, UPDATE_COUNT, count);
						}

					}
				}
			}
		}
	}

	/**
	 * Compares dotted version strings part by part, treating a missing part as "0". So "1.2"
	 * equals "1.2.0" and "1.10" is greater than "1.9". When a pair of parts is not both numeric,
	 * those two parts are compared as strings. Numeric parts return -1, 0 or 1; string parts
	 * return String.compareTo's result.
	 */
	private static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String sa = i < pa.length ? pa[i].trim() : "0";
			String sb = i < pb.length ? pb[i].trim() : "0";
			int c;
			try {
				int x = Integer.parseInt(sa);
				int y = Integer.parseInt(sb);
				c = x < y ? -1 : (x == y ? 0 : 1);
			} catch (NumberFormatException e) {
				c = sa.compareTo(sb);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/**
	 * Fragment根据key确定是否消耗物理back键
	 */
	public interface OnBackPressedListener {
		public boolean onBackPressed();
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
		boolean consumed = false;
		try {
			// A fragment that does not implement the interface throws ClassCastException here,
			// which is caught and counts as not consumed.
			OnBackPressedListener listener = (OnBackPressedListener) fragment;
			if (listener.onBackPressed()) {
				consumed = true;
			}
		} catch (ClassCastException e) {
		}

		View layout = mDrawerLayout.findViewById(R.id.channel_switch_root);
		if (!consumed && layout.getVisibility() == View.VISIBLE) {
			closeSwitch();
			consumed = true;
		}

		if (!consumed) {
			boolean hasTaskRun = DownloadManager.getInstance(this).hasTaskRun();
			if (hasTaskRun) {
				showPauseTaskDialog();
			} else {
				showQuitDialog();
			}
		}

	}

	/**
	 * Update prompt whose text falls back to R.string.update_now when info is null or empty. Back
	 * cannot dismiss it, but the cancel button does. Confirm opens the url and then kills the
	 * process; if starting that intent throws, a fixed page opens instead and the process keeps
	 * running.
	 */
	public void showUpdateDialog(final String url, String info) {
		String s;
		if (info == null || TextUtils.isEmpty(info)) {
			s = getResources().getString(R.string.update_now);
		} else {
			s = info;
		}
		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.update_title))
				.setMessage(s)
				.setPositiveButton(getResources().getString(R.string.common_button_confirm),
				// 点击确认按钮 打开更新地址
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								try {
									Uri uri = Uri.parse(url);
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(intent);
									android.os.Process.killProcess(android.os.Process.myPid());
								} catch (Exception e) {
									Uri uri = Uri.parse("http://wap.example");
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(intent);
								}
							}
						})
				.setCancelable(false)
				.setNegativeButton(getResources().getString(R.string.common_button_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
	}

	/**
	 * Works like showUpdateDialog, but the default text is R.string.force_update_string and
	 * confirm is the only button. Back cannot dismiss it.
	 */
	public void showForceUpdateDialog(final String url, String info) {
		String s;
		if (info == null || TextUtils.isEmpty(info)) {
			s = getResources().getString(R.string.force_update_string);
		} else {
			s = info;
		}
		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.update_title))
				.setMessage(s)
				.setPositiveButton(getResources().getString(R.string.common_button_confirm),
				// 点击确认按钮 打开更新地址
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								try {
									Uri uri = Uri.parse(url);
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(intent);
									android.os.Process.killProcess(android.os.Process.myPid());
								} catch (Exception e) {
									Uri uri = Uri.parse("http://wap.example");
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(intent);
								}
							}
						}).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Returning true consumes the search key while the dialog is up.
						if(keyCode == KeyEvent.KEYCODE_SEARCH){
							return true;
						}
						return false;
					}
				}).show();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy:" + this.hashCode());
		super.onDestroy();
		// 清空用户数据
		ChannelSharedPrefHelper.clearAll(this);
		Log2File.clearinstance();

	}
	public static final int ID_QUIT_CONFIRM_DLG = 100;

	public static final int ID_QUIT_PAUSE_TASK_CONFIRM_DLG = 123;
	@SuppressLint("ValidFragment")
	public class ExitDialog extends DialogFragment{
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        builder.setTitle(R.string.download_set)
	               .setMessage(R.string.pause_task_confirm_dialog)
	               .setPositiveButton(R.string.common_button_yes, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   DownloadManager.getInstance(getActivity()).stopAllDownload();
	                	   finish();
	                   }
	               })
	               .setNegativeButton(R.string.common_button_no, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   finish();
	                   }
	               });
	        return builder.create();
	    }
	}

	/**
	 * Shown on back while downloads run. Yes stops all downloads and then shows the quit dialog.
	 * No just closes this dialog and the activity stays.
	 */
	private void showPauseTaskDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		dialog.setTitle(R.string.download_set);
		dialog.setMessage(R.string.pause_task_confirm_dialog);
		dialog.setCancelable(true);
		dialog.setPositiveButton(R.string.common_button_yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DownloadManager.getInstance(HomeFragmentActivity.this).stopAllDownload();
				DownloadManager.getInstance(HomeFragmentActivity.this).stopAllDownload();
				showQuitDialog();
			}
		});
		
		dialog.setNegativeButton(R.string.common_button_no, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		dialog.show();
	}
	
	/**
	 * The message places the read rank, counted by the application's user behaviour for the
	 * current time, between two strings. The positive button is labelled cancel and does nothing.
	 * The negative button, labelled quit, stops PBackService, clears channel preferences and
	 * finishes.
	 */
	private void showQuitDialog() {
		
		// 生成阅读等级信息
		VIVAApplication app = (VIVAApplication) getApplication();
		int rank = app.getUserBehaviour().countReadRank(System.currentTimeMillis());
		Resources res = getResources();
		StringBuilder stringBuilder = new StringBuilder(res.getString(R.string.msg_quit_confirm1)).append(rank)
				.append(res.getString(R.string.msg_quit_confirm2));
		String msg = stringBuilder.toString();
	
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		dialog.setTitle(R.string.title_quit_confirm);
		dialog.setMessage(msg);
		dialog.setCancelable(true);
		dialog.setPositiveButton(R.string.common_button_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		dialog.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				PBackService.stop(getBaseContext());
				ChannelSharedPrefHelper.clearAll(HomeFragmentActivity.this);
				finish();
			}
		});

		dialog.show();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId()== R.id.ad_stub) {
			return true;
		}
		return false;
	}

	@Override
	public void onChannelAction(int action) {
		switch (action) {
		case 1:
			openSwitch();
			break;
		case 2:
			mDrawerLayout.openDrawer(Gravity.RIGHT);
			break;
		}
	}

	/**
	 * Locks the drawer while the overlay is visible so a swipe cannot open settings over it.
	 * closeSwitch unlocks it when its exit animation ends.
	 */
	private void openSwitch() {
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		mDrawerLayout.findViewById(R.id.channel_switch_root).setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.channel_switch_in);
		mDrawerLayout.findViewById(R.id.channel_switch_root).startAnimation(anim);
	}

	private void closeSwitch() {
		closeSwitch(-1);
	}

	/**
	 * Hides the overlay only when the exit animation ends, then unlocks the drawer. It reports
	 * leaving the switch page and re-entering the channel page. Because it casts the current tab
	 * fragment to ChannelFragment, it may only run while the channel tab is shown.
	 */
	private void closeSwitch(int selectedItemIndex) {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.channel_switch_out);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mDrawerLayout.findViewById(R.id.channel_switch_root).setVisibility(View.GONE);
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}
		});
		mDrawerLayout.findViewById(R.id.channel_switch_root).startAnimation(anim);
		// 专区切换上报
		// 收起
		JsonUtil.ReportPageLeave("", "0112", null, null, this);

		ChannelFragment fragment = (ChannelFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
		fragment.reportPageEnter();
	}

	@Override
	public void onChannelChecked(int index) {
		ChannelSwitchFragment fragment = (ChannelSwitchFragment) getSupportFragmentManager().findFragmentByTag(
				TAG_CHANNEL_SWITCH_FRAGMENT);
		fragment.setCheckedItem(index);
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		Log.d("aaa", "onDrawerClosed");
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
		if (isDrawerCloseByChangeTheme) {
			// The flag is cleared before restartSelf so the restart happens once.
			isDrawerCloseByChangeTheme = false;
			restartSelf();
		}
		mPageID = "0102";
		JsonUtil.ReportPageLeave(null, "0113", "0102", null, this);

		ChannelFragment fragment = (ChannelFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
		fragment.reportPageEnter();
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		Log.d("aaa", "onDrawerOpened");
		ChannelFragment fragment = (ChannelFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
		fragment.reportPageLeave();

		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
		mPageID = "0113";
		JsonUtil.ReportPageEnter("0113", null, null, null, this);
	}

	// 右侧设置抽屉或专区切换层是否处于打开状态
	public boolean hasDrawerOpened() {
		boolean hasOpened = mDrawerLayout.isDrawerOpen(Gravity.RIGHT);
		if (!hasOpened) {
			if (mDrawerLayout.findViewById(R.id.channel_switch_root).getVisibility() == View.VISIBLE) {
				hasOpened = true;
			} else {
				hasOpened = false;
			}
		}
		return hasOpened;
	}

	public boolean isDrawerOpened(int gravity) {
		return mDrawerLayout.isDrawerOpen(gravity);
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}

	@Override
	public void onChannelSwitchClicked(int index) {
		mChannelIndex = index;
		closeSwitch();
		ChannelFragment channelFragment = (ChannelFragment) getSupportFragmentManager().findFragmentByTag(ChannelFragment.class.getName());
		channelFragment.changePage(index);
	}

	@Override
	public void onBackClicked(int gravity) {
		mDrawerLayout.closeDrawer(gravity);
	}

	@Override
	public void onCloseSwitchItems() {
		closeSwitch();
	}

	@Override
	public void onThemeChanged(boolean isNightTheme) {

		if (isNightTheme) {
			setTheme(R.style.AppTheme_Night);
		} else {
			setTheme(R.style.AppTheme_Day);
		}
		isDrawerCloseByChangeTheme = true;
		mDrawerLayout.closeDrawer(Gravity.RIGHT);
	}


	/**
	 * Passes the update flag to the VME tab button's indicator.
	 */
	private void setRadioButtonDrawableTop(boolean isUpdate) {
		((MsgTipRadioButton) findViewById(R.id.common_menu_vme)).updateState(isUpdate);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onUpdate() {
		viva.util.Log.d(getClass().getSimpleName(),"-------------------onUpdate==");
		if(android.os.Build.VERSION.SDK_INT>=11){
			new VmeUpdateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);	
		}else{
			new VmeUpdateTask().execute(true);
		}
	}
	@Override
	public String getPageID() {
		return mPageID;
	}

	/**
	 * Runs the VME update check off the main thread and applies the result to the VME tab button
	 * in onPostExecute on the main thread. Every call in this class passes true.
	 */
	class VmeUpdateTask extends AsyncTask<Boolean, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Boolean... params) {
			VmeUpdateHelper helper = new VmeUpdateHelper(getBaseContext());
			return params[0] ? helper.isUpdateFromLocalCache() : helper.isHaveUpdateFromServer();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			setRadioButtonDrawableTop(result);
			super.onPostExecute(result);
		}
	}

	public void setPageID(String pageID) {
		mPageID = pageID;
	}
	/**
	 * Builds the ad: the bitmap scaled to screen width with its proportions kept, a close button
	 * at its top right, and one clickable view per focus area. Focus positions are scaled from
	 * bitmap pixels to screen pixels.
	 */
	private void initAdLayout(final AdInfo mAdInfo ,ViewGroup mLayout,Bitmap bgBitmap) {

	        // 第一步，加入一个大背景图
	        ImageView imageView = new ImageView(mLayout.getContext());
	        // Fixed id so the close button's align rules can anchor to the image.
	        final int BG_IMAGE_VIEW_ID = 10000001;
	        imageView.setId(BG_IMAGE_VIEW_ID);
	        int viewW = mLayout.getResources().getDisplayMetrics().widthPixels;
	        // Height is bitmapHeight * screenWidth / bitmapWidth. For example, a 720x1280 bitmap
	        // on a 1080 px wide screen gives 1280 * 1080 / 720 = 1920.
	        int viewH = (int) (((float)(bgBitmap.getHeight() * viewW)) / bgBitmap.getWidth());
	        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(viewW, viewH);
	        imageView.setLayoutParams(lp);
	        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        imageView.setImageBitmap(bgBitmap);

	        RelativeLayout relativeLayout = new RelativeLayout(mLayout.getContext());
	        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(viewW, viewH));
	        relativeLayout.addView(imageView);

	        // 关闭按钮
	        ImageView close = new ImageView(this);
	        RelativeLayout.LayoutParams closelp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
	        		RelativeLayout.LayoutParams.WRAP_CONTENT);
	        close.setImageResource(R.drawable.homead_close);
	        
	        closelp.addRule(RelativeLayout.ALIGN_TOP, BG_IMAGE_VIEW_ID);
	        closelp.addRule(RelativeLayout.ALIGN_RIGHT, BG_IMAGE_VIEW_ID);
	        close.setLayoutParams(closelp);
	        // Removes the ad at once and sends the gone report unless the timer already did.
	        close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					 mRootView.removeView(adImgView);
					 if(!isReport){
						 ReportService.log_ad(ReportService.LOG_AD_GONE, null, String.valueOf(mAdInfo.id), null,0); 
						 ReportService.reportAd();
						 isReport=true;	
					 }
				}
	        	
	        });

	        relativeLayout.addView(close);
	        //生成小焦点
	        float scale = ((float)viewW) / bgBitmap.getWidth();
	        mLayout.addView(relativeLayout);
	        ImageDownloader downloader = new ImageDownloader(this,ProductConfiguration.getCacheDirectoryPath());
	        // The focus list is optional; without it only the image and the close button are
	        // shown.
	        if(mAdInfo.focusList != null){
	        	for(int i=0;i<mAdInfo.focusList.size();i++){
		        	AdFocus adFocus = mAdInfo.focusList.get(i);
		        	float itemX = adFocus.itemx * scale;
		        	float itemY = adFocus.itemy * scale;
		        	float itemW = adFocus.itemwidth * scale;
		        	float itemH = adFocus.itemheight * scale;
		        	    ImageView focusView = new ImageView(mLayout.getContext());
				        RelativeLayout.LayoutParams focusViewLp = new RelativeLayout.LayoutParams((int) itemW, (int) itemH);
				        focusViewLp.leftMargin = (int) itemX;
				        focusViewLp.topMargin = (int) itemY;
				        focusView.setLayoutParams(focusViewLp);
				        // Focus areas without an icon get no image but still take clicks. Those
				        // with an icon load it through ImageDownloader.
				        if (adFocus.itemicon == null || adFocus.itemicon.equals("")) {
				        	focusView.setBackgroundColor(0xFFFFFF);
				        }else{
				        	downloader.download(adFocus.itemicon, focusView);
				        	viva.util.Log.d("adFocus", "-----------------------"+i);

				        }
				        // Each area gets its own handler holding its AdInfo and AdFocus.
				        focusView.setOnClickListener(new AdClickHandler(mAdInfo, adFocus));
				        relativeLayout.addView(focusView);
		        }
	        }
	}
	@Override
	public void onFocusClicked(AdInfo adInfo, AdFocus adFocus) {
		 ReportService.log_ad(ReportService.LOG_AD_GONE, null, String.valueOf(adInfo.id), null,0); 
		 ReportService.log_ad(ReportService.LOG_AD_CLICK, null, String.valueOf(adInfo.id), String.valueOf(adFocus.itemid),0);
		 ReportService.reportAd();
		 String itemContent = adFocus.itemcontent;
			switch (adFocus.itemtype) {
				case AdFocus.TYPE_OPEN_MAG:
					// Content has the form "vmagid:page" with a 1-based page. A missing number
					// fails the length check, while an unparsable page or 0 becomes 1, and the
					// player receives page - 1. "abc:5" opens index 4.
					String[] args = itemContent.split(":");
					if(args.length < 2){
						Toast.makeText(this, "数据出错，操作无法完成", Toast.LENGTH_SHORT).show();
						return;
					}
					String vmagid = args[0];
					int pageIndex = 1;
					try {
						 pageIndex = Integer.parseInt(args[1]);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					
					if(pageIndex == 0){
						pageIndex = 1;
					}
					ZineInfo zineInfo = new ZineInfo();
					zineInfo.setVmagid(vmagid);
					Intent i = new Intent(getApplicationContext(), VPlayerActivity.class);
					i.putExtra("zine_info", zineInfo);
					i.putExtra("cur_page_number", pageIndex -1);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					break;
				case AdFocus.TYPE_OUT_LINK:
					// isHttpUrl accepts only http urls, so https content gets the error toast in
					// this and the following link cases.
					if(URLUtil.isHttpUrl(itemContent)) {
						Uri uri = Uri.parse(itemContent);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					} else {
						Toast.makeText(this, "出错", Toast.LENGTH_SHORT).show();
					}
					break;
				case AdFocus.TYPE_TELEPHONE:
					// ACTION_DIAL opens the dialer with the number filled in; no call is placed.
					Intent intentDial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + itemContent));
					startActivity(intentDial);
					break;
				case AdFocus.TYPE_VIDEO:
					if (URLUtil.isHttpUrl(itemContent)) {
						Uri uri = Uri.parse(itemContent);
						Intent intentVideo = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intentVideo);
					} else {
						Toast.makeText(this, "数据出错", Toast.LENGTH_SHORT).show();
					}
					break;
				case AdFocus.TYPE_AUDIO:
					if(URLUtil.isHttpUrl(itemContent)) {
						Intent intentAudio = new Intent(Intent.ACTION_VIEW);
						intentAudio.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intentAudio.putExtra("oneshot", 0);
						intentAudio.putExtra("configchange", 0);
						intentAudio.setDataAndType(Uri.parse(itemContent), "audio/*");
						startActivity(intentAudio);
					} else {
						Toast.makeText(this, "出错", Toast.LENGTH_SHORT).show();
					}
					break;
				case AdFocus.TYPE_IN_LINK:
					if(URLUtil.isHttpUrl(itemContent)) {
						BrowseActivity.invoke(this, adFocus.itemname, itemContent);
					} else {
						Toast.makeText(this, "出错", Toast.LENGTH_SHORT).show();
					}
					break;
				case AdFocus.TYPE_XK_DETAIL:
					// Content is a magazine id; null or empty shows a toast.
					String xkVmagId = adFocus.itemcontent;
					if (xkVmagId == null || xkVmagId.equals("")) {
						Toast.makeText(this, "数据出错，操作无法完成", Toast.LENGTH_SHORT).show();
						return;
					}
					XkMagazineDetailActivity.invoke(this, xkVmagId, 1,false);
					break;
				case AdFocus.TYPE_DOWNLOAD_XK:
					ZineInfo zineInfoXK = new ZineInfo();
					zineInfoXK.vmagid = adFocus.itemcontent;
					if (zineInfoXK.vmagid == null || zineInfoXK.vmagid.equals("")) {
						Toast.makeText(this, "数据出错，操作无法完成", Toast.LENGTH_SHORT).show();
						return;
					}
					// Starts the download through MenuAction, with the content as vmagid.
					MenuAction.magDownload(this, zineInfoXK, "", 1,"","","","");
					String itemcontent = adFocus.itemcontent;
					break;
				case AdFocus.TYPE_TO_TOPIC:
					Intent intent = new Intent(this,TopicActivity.class);
					// The content is passed unchanged as the topic id.
					intent.putExtra("topicId", itemContent);
		    	    intent.putExtra("topic", true);
		    	    startActivity(intent);
					break ;
				default:
					break;
			}
	}
	/**
	 * Binds one focus area to its ad and forwards clicks through onAdClickedListener, which
	 * onCreate sets to this activity.
	 */
	class AdClickHandler implements android.view.View.OnClickListener {
	AdFocus mAdFocus;
	AdInfo mAdInfo;

	public AdClickHandler(AdInfo adInfo,AdFocus adFocus) {
		mAdFocus = adFocus;
		mAdInfo  = adInfo;
	}

	@Override
	public void onClick(View v) {
		if (onAdClickedListener != null) {
			onAdClickedListener.onFocusClicked(mAdInfo, mAdFocus);
		}
	}
}
}
