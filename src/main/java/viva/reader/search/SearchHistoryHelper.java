/*
 * Keeps the search keyword list in a private preferences file under keys "0", "1", …, with
 * END_FLAG written after the last entry. getKeywords reads keys in order until it meets a missing
 * key or that marker.
 */
package viva.reader.search;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryHelper {
	
	private static final String END_FLAG = "#endflag#";
	private static final String PREF_SEARCH_HISTORY = "pref_search_history";
	private SharedPreferences mSharedPreferences;
	
	public SearchHistoryHelper(Context context) {
		mSharedPreferences = context.getSharedPreferences(PREF_SEARCH_HISTORY, Context.MODE_PRIVATE);
	}
	
	public List<String> getKeywords() {
		List<String> keywordList = new ArrayList<String>();
		
		int i = 0;
		while (true) {
			String key = mSharedPreferences.getString(String.valueOf(i), END_FLAG);
			if (key.equals(END_FLAG)) {
				break;
			}
			keywordList.add(key);
			i++;
		}
		return keywordList;
	}
	
	public void setKeywords(List<String> keywordList) {
		if (keywordList != null) {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			
			int i = 0;
			for (String keyword : keywordList) {
				editor.putString(String.valueOf(i), keyword);
				i ++;
			}
			// Entries left past the marker from a longer earlier list are never read back.
			editor.putString(String.valueOf(i), END_FLAG);
			// commit writes synchronously, so getKeywords sees the new list straight away.
			editor.commit();
		}
	}
	
}
