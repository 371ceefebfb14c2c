/*
 * Checks TopicActivity in three ways. Opened from a block's 更多 link, it shows the whole list,
 * which a pull reloads and close leaves. Opened from a topic row, it shows the topic's name and
 * rows. Opened for a block the server has no items for, a pull must still end the refresh.
 * Requests are counted before and after a step so only that step's requests are measured.
 */
package viva.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import solnorix.reader.R;
import viva.reader.AppHost;

@RunWith(RobolectricTestRunner.class)
public class TopicActivityTest {

	@Test
	public void moreOfABlockOpensItsWholeListWhichAPullReloadsAndCloseLeaves() throws Exception {
		Activity home = AppHost.home();
		ListView list = (ListView) home.findViewById(R.id.topic_info_refresh_list);
		// Row 2 of home's list is expected to hold the block whose 更多 link opens block 102.
		AppHost.tap(AppHost.row(list, 2), "更多");
		Activity more = AppHost.next(5000);
		assertEquals(TopicActivity.class, more.getClass());
		AppHost.run(2000);
		List<String> texts = AppHost.texts(more);
		// The first text is the screen's heading, so get(0) checks the title rather than any text.
		assertTrue(texts.toString(), texts.get(0).equals("精选杂志") && texts.contains("旧时光") && texts.contains("潮流速递"));
		String request = "getTopicMore.jsp?moduleid=102&";
		int before = AppHost.requests(request);
		AppHost.pull(more.findViewById(R.id.topic_info_refresh_list));
		AppHost.run(2000);
		assertEquals(before + 1, AppHost.requests(request));
		more.findViewById(R.id.close_common).performClick();
		assertTrue(more.isFinishing());
	}

	@Test
	public void aTopicRowOpensTheTopicWithItsNameAndRows() throws Exception {
		Activity home = AppHost.home();
		home.findViewById(1).performClick();
		AppHost.run(2000);
		ListView list = (ListView) home.findViewById(R.id.topic_info_refresh_list);
		String request = "getTopicIncludeCool.jsp?topicid=9&dataversion=null&";
		int before = AppHost.requests(request);
		// After the click on the view with id 1 and the wait, row 7 is expected to hold the 春节专题
		// topic row.
		AppHost.tap(AppHost.row(list, 7), "春节专题");
		Activity topic = AppHost.next(5000);
		AppHost.run(2000);
		List<String> texts = AppHost.texts(topic);
		assertTrue(texts.toString(), texts.get(0).equals("春节专题") && texts.contains("回家过年") && texts.contains("年夜饭"));
		assertEquals(before + 1, AppHost.requests(request));
	}

	@Test
	public void aPullOnTheMorePageOfABlockTheServerHasNoItemsForEndsTheRefresh() throws Exception {
		Activity home = AppHost.home();
		// what a 更多 link to block 199 starts; the stand-in answers that block with no blocks
		home.startActivity(new Intent(home, TopicActivity.class).putExtra("topicId", "199"));
		Activity more = AppHost.next(5000);
		AppHost.run(2000);
		assertEquals(1, AppHost.requests("getTopicMore.jsp?moduleid=199&"));
		AppHost.pull(more.findViewById(R.id.topic_info_refresh_list));
		AppHost.run(2000);
		assertFalse(more.isFinishing());
		List<String> texts = AppHost.texts(more);
		// The loading text must be gone after the pull, so the refresh ended even though no blocks
		// came back.
		assertFalse(texts.toString(), texts.contains(more.getString(R.string.data_loading)));
	}
}
