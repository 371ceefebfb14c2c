/*
 * Robolectric tests of the search screen opened from the home activity's menu: the hot-tag grid,
 * the keyword box with its magazine and article buttons, the result list with its paging, and the
 * keyword history. The helpers act on the views and then run AppHost for a set time, so posted
 * work and the stub server's replies have settled before anything is asserted. To tie a request to
 * the action that made it, the tests count AppHost.server requests before that action and read the
 * ones after it. The history test leaves the page and comes back to check the keywords are still
 * there.
 */
package viva.reader.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import solnorix.reader.R;
import viva.reader.AppHost;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Clicks the search menu item and runs 2000 ms so the page and its hot tags load; the home
	 * activity is returned because it hosts the search views.
	 */
	static Activity searchPage() throws Exception {
		Activity home = AppHost.home();
		home.findViewById(R.id.common_menu_search).performClick();
		AppHost.run(2000);
		return home;
	}

	/** The keywords of a grid, as it shows them when scrolled through. */
	static List<String> shown(AdapterView<?> grid) {
		List<String> texts = new ArrayList<String>();
		// Asks the adapter for a fresh view at every position rather than reading the grid's
		// children, so positions not laid out are included too; each view must be a TextView.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			texts.add(((TextView) grid.getAdapter().getView(i, null, grid)).getText().toString());
		return texts;
	}

	/**
	 * Types the keyword and clicks the button given by id, either the magazine or the article one,
	 * then runs 2000 ms for the results.
	 */
	static void search(Activity home, String keyword, int button) throws Exception {
		((EditText) home.findViewById(R.id.search_edit)).setText(keyword);
		home.findViewById(button).performClick();
		AppHost.run(2000);
	}

	/**
	 * Passes row both as position and as id, and reads the next activity the application started,
	 * which is null if it started none; getChildAt(row) only finds rows that are laid out.
	 */
	static Intent opened(Activity home, int row) throws Exception {
		ListView results = (ListView) home.findViewById(R.id.search_result_content_list);
		results.performItemClick(results.getChildAt(row), row, row);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void aHotTagFindsItsMagazineWhichOpensAndBackClosesTheResults() throws Exception {
		Activity home = searchPage();
		AdapterView<?> tags = (AdapterView<?>) home.findViewById(R.id.keyword);
		assertEquals("[旅行, 老街, 过冬, 玩具]", shown(tags).toString());
		tags.performItemClick(tags.getChildAt(1), 1, 1);
		assertEquals("老街", ((EditText) home.findViewById(R.id.search_edit)).getText().toString());
		// Size before the click, so get(before) below is the first request the magazine search
		// makes.
		int before = AppHost.server.requests().size();
		home.findViewById(R.id.search_button_magazine).performClick();
		AppHost.run(2000);
		List<String> texts = AppHost.texts(home);
		assertTrue(texts.toString(), texts.contains("搜索到杂志 1 本") && texts.contains("第1期"));
		assertTrue(AppHost.server.requests().get(before).startsWith("POST /DataService/interface/andrd_search.jsp?type=1&pagesize=25&pageindex=0&"));
		Intent detail = opened(home, 0);
		assertEquals("1001 sousuo", detail.getStringExtra("vmagid") + " " + detail.getStringExtra("pid"));

		// Back closes the results but stays on the search page, where the keyword just searched
		// now heads the history.
		home.onBackPressed();
		AppHost.run(1000);
		assertNull(home.findViewById(R.id.search_result_container));
		assertEquals("[老街]", shown((AdapterView<?>) home.findViewById(R.id.keyword_history)).toString());
	}

	@Test
	public void withoutTheServerTheBuiltInTagsShowAndTheButtonsWaitForAKeyword() throws Exception {
		Activity home = AppHost.home();
		// The server is put back up in finally, so a failing click cannot leave it down for the
		// later steps or tests.
		AppHost.server.down = true;
		try {
			home.findViewById(R.id.common_menu_search).performClick();
			AppHost.run(2000);
		} finally {
			AppHost.server.down = false;
		}
		assertEquals("[时尚, 旅行, 美食, 汽车, 健康, 科技]", shown((AdapterView<?>) home.findViewById(R.id.keyword)).toString());
		EditText edit = (EditText) home.findViewById(R.id.search_edit);
		// A box holding only spaces keeps both buttons disabled, while a keyword with a leading
		// space enables both.
		edit.setText("  ");
		assertFalse(home.findViewById(R.id.search_button_magazine).isEnabled() || home.findViewById(R.id.search_button_article).isEnabled());
		edit.setText(" 老街");
		assertTrue(home.findViewById(R.id.search_button_magazine).isEnabled() && home.findViewById(R.id.search_button_article).isEnabled());
	}

	@Test
	public void aCoolIssueOpensItsOwnDetailAndAnArticleOpensThePlayer() throws Exception {
		Activity home = searchPage();
		search(home, "潮流", R.id.search_button_magazine);
		Intent cool = opened(home, 0);
		// The regex strips the package from the class name; this issue opens SmoothActivity with
		// magazineType 1 and pid "sousou", while the first test's magazine gives "sousuo".
		assertEquals("SmoothActivity 2001 sousou 1", cool.getComponent().getShortClassName().replaceAll(".*\\.", "") + " "
				+ cool.getStringExtra("vmagid") + " " + cool.getStringExtra("pid") + " " + cool.getIntExtra("magazineType", 0));
		search(home, "旧", R.id.search_button_article);
		assertTrue(AppHost.texts(home).contains("搜索到文章  4 篇"));
		Intent article = opened(home, 0);
		assertEquals("VPlayerActivity", article.getComponent().getShortClassName().replaceAll(".*\\.", ""));
	}

	@Test
	public void historyKeepsTheTwelveNewestKeywordsNewestFirstAcrossVisits() throws Exception {
		Activity home = searchPage();
		// Thirteen distinct keywords, then k5 again: k1 drops past the twelve kept, and k5 moves
		// to the front rather than appearing twice, so k2 ends as the oldest.
		for (int i = 1; i <= 13; i++)
			search(home, "k" + i, R.id.search_button_magazine);
		search(home, "k5", R.id.search_button_magazine);
		home.onBackPressed();
		AppHost.run(1000);
		// Going to the brand page and back shows the history outlives the visit to the search
		// page.
		home.findViewById(R.id.common_menu_brand).performClick();
		AppHost.run(2000);
		home.findViewById(R.id.common_menu_search).performClick();
		AppHost.run(1000);
		AdapterView<?> history = (AdapterView<?>) home.findViewById(R.id.keyword_history);
		assertEquals("[k5, k13, k12, k11, k10, k9, k8, k7, k6, k4, k3, k2]", shown(history).toString());
		// history still refers to the same grid, so its adapter shows the clear.
		home.findViewById(R.id.search_clear_history).performClick();
		AppHost.run(200);
		assertEquals(0, history.getAdapter().getCount());
	}

	/** Swipes the list up by most of its height and lets it come to rest. */
	static void swipe(ListView results) throws Exception {
		// Presses 100 px in and 10 px above the list's bottom edge, then drags up by its height
		// less 40.
		int[] at = new int[2];
		results.getLocationInWindow(at);
		AppHost.touch(results, at[0] + 100, at[1] + results.getHeight() - 10, -(results.getHeight() - 40));
	}

	@Test
	public void resultsComeTwentyFiveAPageAndTheNextPageWhenScrolledToTheEnd() throws Exception {
		Activity home = searchPage();
		search(home, "每日一读", R.id.search_button_magazine);
		assertTrue(AppHost.texts(home).contains("搜索到杂志 26 本"));
		ListView results = (ListView) home.findViewById(R.id.search_result_content_list);
		// 26 results are found, but the first page holds 25; footer views are left out of the
		// count.
		assertEquals(25, results.getCount() - results.getFooterViewsCount());
		String page2 = "andrd_search.jsp?type=1&pagesize=25&pageindex=25&";
		int before = AppHost.requests(page2);
		// getCount() is 26 while there are 25 items plus a footer, so the loop swipes, at most 20
		// times, until the second page changes the count.
		for (int i = 0; i < 20 && results.getCount() == 26; i++)
			swipe(results);
		AppHost.run(1000);
		assertEquals(26, results.getCount() - results.getFooterViewsCount());
		assertEquals(before + 1, AppHost.requests(page2));
		// With all 26 items shown, further swipes remove the footer and make no second request for
		// the page.
		for (int i = 0; i < 5 && results.getFooterViewsCount() > 0; i++)
			swipe(results);
		assertEquals(26, results.getCount());
		assertEquals(before + 1, AppHost.requests(page2));
	}
}
