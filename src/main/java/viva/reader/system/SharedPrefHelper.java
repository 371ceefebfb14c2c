/*
 * Wraps the default SharedPreferences for the given context in static getters with fixed defaults
 * and in setters that commit each write synchronously.
 */
package viva.reader.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPrefHelper {
	 /**
	  * Most methods reassign prefs on every call; putString is the only one that reuses it,
	  * together with the cached editor.
	  */
	 private static SharedPreferences prefs;
	 private static SharedPreferences.Editor editor;
	 /**
	  * Returns "" for keys never written; getInt and getBoolean likewise default to 0 and false.
	  */
	 public static String getString(Context context ,String str){
	    prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(str,"");
	 }
	 public static int getInt(Context context, String str){
	    prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    return prefs.getInt(str, 0);
	}
	 public static boolean getBoolean(Context context, String str){
	    prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    return prefs.getBoolean(str, false);
	}
	 /**
	  * Same as getBoolean except that a key never written reads as true.
	  */
	 public static boolean getBooleanTrue(Context context, String str){
		    prefs = PreferenceManager.getDefaultSharedPreferences(context);
		    return prefs.getBoolean(str, true);
	}
	 public static void editString(Context context,String str, String velue){
	    prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    // A local editor that shadows the static field; each call commits and ignores commit's
	    // boolean result.
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(str,velue);
	    editor.commit();
	    
	 }
	 public static void editInt(Context context,String str, int velue){
	    prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putInt(str,velue);
	    editor.commit();

	 }
	 
	 /**
	  * Once prefs and editor are cached, later calls use them even if a different context is
	  * passed. Returns that shared editor after committing.
	  */
	 public static SharedPreferences.Editor putString(Context context,String str, String velue){
		if(prefs == null){
	    	prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		if(editor == null){
		    editor = prefs.edit();
		}
	    editor.putString(str,velue);
	    editor.commit();
	    return editor;
	 }
	 
	 public static void editBoolean(Context context, String str, Boolean velue){
		prefs = PreferenceManager.getDefaultSharedPreferences(context);    
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putBoolean(str,velue);
	    editor.commit();
	 }

}
