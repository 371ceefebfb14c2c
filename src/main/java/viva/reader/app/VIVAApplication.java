/*
 * Process-wide application object that the rest of the app reaches through getInstance. On
 * creation it loads the saved night-theme flag and fills the shared UserInfo with a device id and
 * stored login data. It then sets up storage paths and reads the channel and JPush key from
 * manifest meta-data before starting JPush tagged with that channel. Activities read the theme
 * flag, and setNightTheme persists changes under "skin_mode".
 */
package viva.reader.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;

import viva.reader.meta.PushSet;
import viva.reader.meta.ShareItem;
import viva.reader.meta.UserInfo;
import viva.reader.net.NetProxy;
import viva.reader.net.PhoneHelper;
import viva.reader.system.ProductConfiguration;
import viva.reader.system.SharedPrefHelper;
import viva.util.Log;

public class VIVAApplication extends Application {
	public static final String TAG = VIVAApplication.class.getSimpleName();

	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	private static VIVAApplication application;

	private boolean mNightTheme = false;
	private String mCurShowingPageID;

	public static String sChannel, sJPUSH_APPKEY;

	public static VIVAApplication getInstance() {
		return application;
	}

	private UserBehaviour mUserBehaviour;

	public ShareItem shareItem;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so that getInstance works during the rest of setup.
		application = this;

		mUserBehaviour = new UserBehaviour();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		mNightTheme = prefs.getBoolean("skin_mode", false);

		initSettings();

		try {
			ApplicationInfo info = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = info.metaData;

			sChannel = bundle.getString("CHANNEL");
			sJPUSH_APPKEY = bundle.getString("JPUSH_APPKEY");
		} catch (PackageManager.NameNotFoundException e) {
			// A failed package lookup leaves a placeholder channel and a null JPush key.
			sChannel = "Error001";
		}

		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);

		PushSet.getInstance().setTags(this, sChannel);
	}

	public String getCurShowingPageID() {
		return mCurShowingPageID;
	}

	public void setCurShowingPageID(String curShowingPageID) {
		this.mCurShowingPageID = curShowingPageID;
	}

	private void initSettings() {
		NetProxy.context = getApplicationContext();

		// Must run before the lookups below, since their preference keys end with the IMEI it
		// sets.
		getUserState();

		UserInfo user = ProductConfiguration.getUserInfo();
		// If no id was found, the key ends in "null" through string concatenation.
		user.user_id = SharedPrefHelper.getString(getApplicationContext(), "user_" + user.IMEI);
		user.session_id = SharedPrefHelper.getString(getApplicationContext(), "sessionid_" + user.IMEI);
		user.phone_number = SharedPrefHelper.getString(getApplicationContext(), "tel_" + user.IMEI);
		user.isAutoLogin = SharedPrefHelper.getBoolean(getApplicationContext(), "auto_login");

		boolean sdcardEnabled = ProductConfiguration.sdcardEnable();
		// The storage medium is chosen from SD card availability before the directory paths are
		// built on it.
		ProductConfiguration.setStorageMedia(sdcardEnabled, this);
		ProductConfiguration.initDirectoryPath(sdcardEnabled);
	}

	private void getUserState() {
		PhoneHelper ph = new PhoneHelper(this);
		UserInfo user = ProductConfiguration.getUserInfo();
		user.IMEI = PhoneHelper.getIMEI();
		// fall back to the Wi-Fi MAC address when no IMEI is available
		if (user.IMEI == null) {
			// Any failure is logged and IMEI may stay null.
			try {
				WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				if (wm != null) {
					WifiInfo wifiInfo = wm.getConnectionInfo();
					if (wifiInfo != null) {
						String macAddr = wifiInfo.getMacAddress();
						if (macAddr != null)
							user.IMEI = macAddr;
					}
				}
			} catch (Exception e) {
				Log.e("error", "GetUserState", e);
			}
		}
		// True only when the SIM reports SIM_STATE_READY.
		user.isSimReady = ph.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	public boolean isNightTheme() {
		return mNightTheme;
	}

	public void setNightTheme(boolean isNightTheme) {
		// Writes only on an actual change; commit saves synchronously, and running activities
		// notice the change in onResume.
		if (this.mNightTheme != isNightTheme) {
			this.mNightTheme = isNightTheme;

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			prefs.edit().putBoolean("skin_mode", this.mNightTheme).commit();
		}

	}

	public UserBehaviour getUserBehaviour() {
		return mUserBehaviour;
	}

	public String getAppVerison() {
		String pkName;
		// Returned unchanged when the package lookup fails.
		String versionName = "0.0.0";
		try {
			pkName = this.getPackageName();
			versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
		} catch (Exception e) {
			// keep the default version name
		}
		return versionName;
	}

	public int getAppVerisonCode() {
		// Returned as 0 when the package cannot be found.
		int versionCode = 0;
		try {
			versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// keep the default version code
		}
		return versionCode;
	}
}
