/*
 * Checks the home screen's last tab, whose topic comes from a menu item kept out of the channel
 * list. The tests cover a first open, a server that is down with no cache, a recreate of the home
 * activity, and a recreate after the application's shareItem was cleared. Each test reads the
 * on-screen texts or the toast after AppHost.run.
 */
package viva.reader.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import solnorix.reader.R;
import viva.reader.AppHost;
import viva.reader.app.VIVAApplication;

@RunWith(RobolectricTestRunner.class)
public class LastFragmentTest {

	@Test
	public void theLastTabShowsItsTopicFromTheMenuItemKeptOutOfTheChannels() throws Exception {
		Activity home = AppHost.home();
		// The menu item's title must not be among the channel items.
		assertTrue(AppHost.find(home.findViewById(R.id.item_container), "热文") == null);
		int before = AppHost.server.requests().size();
		home.findViewById(R.id.common_menu_last).performClick();
		AppHost.run(2000);
		List<String> texts = AppHost.texts(home);
		assertTrue(texts.toString(), texts.contains("热门") && texts.contains("去南方过冬") && texts.contains("手作的温度"));
		String sent = AppHost.server.requests().subList(before, AppHost.server.requests().size()).toString();
		// The request must name topic 5 with dataversion 1.
		assertTrue(sent, sent.contains("getTopicIncludeCool.jsp?topicid=5&dataversion=1&"));
	}

	@Test
	public void withoutTheServerAndACacheTheLastTabSaysTheTopicCannotBeHad() throws Exception {
		Activity home = AppHost.home();
		// down is reset in finally, so a failing click cannot leave the shared server down for
		// later tests.
		AppHost.server.down = true;
		try {
			home.findViewById(R.id.common_menu_last).performClick();
			AppHost.run(2000);
		} finally {
			AppHost.server.down = false;
		}
		assertEquals(home.getString(R.string.error_topic_id), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theLastTabStillShowsItsTopicAfterTheHomeScreenIsRecreated() throws Exception {
		ActivityController<Activity> home = AppHost.homeController();
		home.get().findViewById(R.id.common_menu_last).performClick();
		AppHost.run(2000);
		home.recreate(); // a rotation
		AppHost.run(2000);
		List<String> texts = AppHost.texts(home.get());
		assertTrue(texts.toString(), texts.contains("热门") && texts.contains("去南方过冬"));
	}

	@Test
	public void inAHomeScreenRestoredInANewProcessTheLastTabShowsItsTopic() throws Exception {
		ActivityController<Activity> home = AppHost.homeController();
		// With shareItem cleared before the recreate, the tab must find its topic again without
		// the in-memory value.
		VIVAApplication.getInstance().shareItem = null; // a new process has not set it
		home.recreate();
		AppHost.run(1000);
		home.get().findViewById(R.id.common_menu_last).performClick();
		AppHost.run(2000);
		List<String> texts = AppHost.texts(home.get());
		assertTrue(texts.toString(), texts.contains("热门") && texts.contains("去南方过冬"));
	}
}
