/*
 * Keeps a last-read page number for each zine id in a private preferences file, with lookup, save
 * and removal. The whole file is wiped once it grows past its cap.
 */
package viva.reader.system;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class BookMarkHelper {
	private static final String TAG = BookMarkHelper.class.getSimpleName();
	private static final String PREFERENCE_BOOKMARK = "BOOKMARK_PREFERENCE";
	/**
	 * This cap is checked in addBookItem, and the wipe happens only when the stored count is
	 * already above it, so up to 51 entries can exist.
	 */
	private static final int BOOK_MARK_MAX_COUNT = 50;
	
	public static int searchOrderItem(String zineid,Context ctx){
		
		SharedPreferences pre = ctx.getSharedPreferences(PREFERENCE_BOOKMARK, Context.MODE_PRIVATE);
		// Returns 0 when no bookmark is stored for this id.
		int page = pre.getInt(zineid, 0);
		return page;
	}
	
	public static void addBookItem(String zineid, int page,Context ctx){
		
		SharedPreferences pre = ctx.getSharedPreferences(PREFERENCE_BOOKMARK, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		
		Map<String,?> map = pre.getAll();
		// Example: with 51 stored entries, the next add clears them all. SharedPreferences applies
		// clear before the staged put on commit, so the new bookmark is kept and the file ends
		// with one entry.
		if(map !=null && map.size() > BOOK_MARK_MAX_COUNT){
			editor.clear();
		}
		editor.putInt(zineid, page);
		editor.commit();
	}
	
	public static void delBookItem(String zineid,Context ctx){
		
		SharedPreferences pre = ctx.getSharedPreferences(PREFERENCE_BOOKMARK, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.remove(zineid);
		editor.commit();
	}
}
