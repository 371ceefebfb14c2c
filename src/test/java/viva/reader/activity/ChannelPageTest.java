/*
 * Checks how a channel's topic list on the home screen reaches the server, by counting requests
 * for the first topic. The count is taken at launch, again after switching to another channel and
 * back, and again after a pull on the refresh list.
 */
package viva.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.widget.ListView;
import solnorix.reader.R;
import viva.reader.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ChannelPageTest {

	@Test
	public void aChannelComesFromTheServerThenFromItsCacheAndAPullAsksTheServerAgain() throws Exception {
		String topic1 = "getTopicIncludeCool.jsp?topicid=1&";
		// Counting from the value before launch keeps the checks independent of any earlier
		// requests for this topic.
		int before = AppHost.requests(topic1);
		Activity home = AppHost.home();
		List<String> texts = AppHost.texts(home);
		assertTrue(texts.toString(), texts.contains("精选杂志") && texts.contains("老街的早晨"));
		assertEquals(before + 1, AppHost.requests(topic1));

		home.findViewById(1).performClick();
		AppHost.run(2000);
		assertTrue(AppHost.texts(home).contains("视听"));
		home.findViewById(0).performClick();
		AppHost.run(2000);
		assertTrue(AppHost.texts(home).contains("精选杂志"));
		// Still one more than before: coming back to the first channel shows its texts without a
		// new topic request.
		assertEquals(before + 1, AppHost.requests(topic1));

		AppHost.pull(home.findViewById(R.id.topic_info_refresh_list));
		AppHost.run(2000);
		// The pull on the refresh list adds exactly one request and leaves the channel's texts in
		// place.
		assertEquals(before + 2, AppHost.requests(topic1));
		assertTrue(AppHost.texts(home).contains("精选杂志"));
	}
}
