/*
 * Checks the home screen's topic list. A channel button (ids 0, 1, 2) is clicked and AppHost.run
 * is called so the list can fill before it is read. The rows helper turns each row into the
 * resource entry name of its layout, so a channel's whole row order can be compared as one string.
 * The other tests work inside single rows, checking visible text, the praise count, the toast, and
 * the requests recorded by the shared AppHost.server.
 */
package viva.reader.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import solnorix.reader.R;
import viva.reader.AppHost;

@RunWith(RobolectricTestRunner.class)
public class TopicInfoListAdapterTest {

	/** The layout of each row of the channel's list (its root id, or its first child's when the root has none). */
	static List<String> rows(Activity home, int channel) throws Exception {
		home.findViewById(channel).performClick();
		AppHost.run(2000);
		ListView list = (ListView) home.findViewById(R.id.topic_info_refresh_list);
		List<String> rows = new ArrayList<String>();
		// Starts at 1, so list position 0 is left out of the result; every later position up to
		// getCount minus one is read.
		for (int i = 1; i < list.getCount(); i++) {
			View row = AppHost.row(list, i);
			// A root without an id gives way to its first child, again and again, so an unnamed
			// wrapper around a template05 layout reports template05.
			while (row.getId() == View.NO_ID)
				row = ((ViewGroup) row).getChildAt(0);
			rows.add(home.getResources().getResourceEntryName(row.getId()));
		}
		return rows;
	}

	@Test
	public void everyTempletOfTheChannelsIsDrawnInItsOwnRows() throws Exception {
		Activity home = AppHost.home();
		// Each expected string holds a channel's full row names in order, so any added, dropped or
		// reordered row fails the test.
		assertEquals("[template05, template_title, template01, template01, template_title, template06, template_title, template_santu_3d,"
				+ " template_title, template_hor, template_title, template00, template00, template00]", rows(home, 0).toString());
		assertEquals("[template_title, template07_img, template07_img, template07_img, template07_img, template13, template13,"
				+ " template_title, template08, template08, template_title, template11, template_title, template11, template_title,"
				+ " template11, template_title, template_0705_l2r3, template_title, template_wutu, template_title, template06]",
				rows(home, 1).toString());
		assertEquals("[template_title, article_all_text, article_all_text, article_module_big_pic, article_module_vertical_pic1]",
				rows(home, 2).toString());
	}

	@Test
	public void aSingleImageRowWithATitleShowsItsTextBar() throws Exception {
		Activity home = AppHost.home();
		home.findViewById(1).performClick();
		AppHost.run(2000);
		View row = AppHost.row((ListView) home.findViewById(R.id.topic_info_refresh_list), 2); // block 201 (templet 4), 南方的冬天
		assertTrue(row.findViewById(R.id.template07_bottom).isShown());
		assertEquals("南方的冬天", ((TextView) row.findViewById(R.id.template07_title)).getText().toString());
	}

	@Test
	public void anArticleIsPraisedOnceAndTheServerCountsIt() throws Exception {
		Activity home = AppHost.home();
		home.findViewById(2).performClick();
		AppHost.run(2000);
		ListView list = (ListView) home.findViewById(R.id.topic_info_refresh_list);
		TextView praise = (TextView) AppHost.row(list, 5).findViewById(R.id.praise);
		// The request count is taken before the taps, so only requests caused by them are
		// compared.
		int before = AppHost.server.requests().size();
		praise.performClick();
		AppHost.run(1000);
		assertEquals("1", praise.getText().toString());
		// A second tap must leave the count at 1 and only show the already-recommended toast.
		praise.performClick();
		AppHost.run(1000);
		assertEquals(home.getString(R.string.recommend_already), ShadowToast.getTextOfLatestToast());
		String sent = AppHost.server.requests().subList(before, AppHost.server.requests().size()).toString();
		// Splitting on the endpoint name gives one more piece than there are occurrences. One call
		// yields two pieces, and length minus 1 is then the 1 required.
		assertEquals(sent, 1, sent.split("addContentRecommend").length - 1);
		assertTrue(sent, sent.contains("xml/addContentRecommend.vxml?cid=30301&"));
	}
}
