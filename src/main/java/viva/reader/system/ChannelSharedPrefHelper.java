/*
 * Reads and writes single values in the private "channel_update_list" preferences file. Every
 * method first reloads the shared static prefs field from the given context. The edit methods and
 * clearAll commit at once, while putString stages values into one static editor that the caller
 * must commit.
 */
package viva.reader.system;

import android.content.Context;
import android.content.SharedPreferences;

public class ChannelSharedPrefHelper {

	public static final String CHANNEL_UPDATE_LIST = "channel_update_list";

	private static SharedPreferences.Editor editor;
	private static SharedPreferences prefs;

	// 根据给定的参数获得&打开对应存储的SharePreferences对象
	private static void getShrarePref(Context context) {
		prefs = context.getSharedPreferences(CHANNEL_UPDATE_LIST,
				Context.MODE_PRIVATE);
	}
	
	public static String getString(Context context, String key){
		getShrarePref(context);
		// Absent keys yield "", 0 and false in these getters; getBooleanTrue defaults to true
		// instead.
		return prefs.getString(key, "");
	}
	
	public static int getInt(Context context, String key){
		getShrarePref(context);
		return prefs.getInt(key, 0);
	}
	
	public static boolean getBoolean(Context context, String key){
		getShrarePref(context);
		return prefs.getBoolean(key, false);
	}
	
	public static boolean getBooleanTrue(Context context, String key){
		getShrarePref(context);
		return prefs.getBoolean(key, true);
	}
	
	public static void editString(Context context, String key, String velue){
		getShrarePref(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, velue);
		editor.commit();
	}
	
	public static void editInt(Context context, String key, int velue){
		getShrarePref(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, velue);
		editor.commit();
	}
	
	public static SharedPreferences.Editor putString(Context context, String key, String velue){
		getShrarePref(context);
		// The editor is created once and kept, so values staged by several putString calls
		// accumulate until the returned editor is committed.
		if(editor == null){
			editor = prefs.edit();
		}
		editor.putString(key, velue);
		return editor;
	}
	
	public static void editBoolean(Context context, String key, Boolean velue){
		getShrarePref(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, velue);
		editor.commit();
	}
	
	public static void clearAll(Context context){
		getShrarePref(context);
		SharedPreferences.Editor editor = prefs.edit();
		// Removes every key in this preferences file.
		editor.clear();
		editor.commit();
	}	
	
}
