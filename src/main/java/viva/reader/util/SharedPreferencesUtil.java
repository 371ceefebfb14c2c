/*
 * Keeps one boolean under the key "isFirst" in the default shared preferences: setAppStartFirst
 * writes it and isShowSplash reads it, returning true until a value has been written.
 */
package viva.reader.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferencesUtil {

	public static void setAppStartFirst(Context context ,boolean ishow){
		SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sh.edit();
		edit.putBoolean("isFirst", ishow);
		edit.commit();
	}
	public static boolean isShowSplash(Context context){
		SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(context);
		return sh.getBoolean("isFirst", true);
	}
}
