/*
 * Tests of the first start: a launch logs in and reaches home through the first-run guide, or,
 * with the server's down flag set, ends on the offline shelf with a disconnect toast while the
 * splash finishes.
 */
package viva.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import solnorix.reader.R;
import viva.reader.activity.HomeFragmentActivity;
import viva.reader.activity.LocalZineActivity;
import viva.reader.fragments.AnimationActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartLogsInAndReachesHomeWithTheServersChannels() throws Exception {
		AppHost.launch();
		Activity guide = AppHost.next(30000);
		assertEquals(AnimationActivity.class, guide.getClass());
		guide.findViewById(R.id.iv_to_homefragment).performClick();
		Activity home = AppHost.next(10000);
		assertEquals(HomeFragmentActivity.class, home.getClass());
		AppHost.run(2000);
		List<String> texts = AppHost.texts(home);
		// Both channel names and a row title must come from the server's data on the home screen.
		assertTrue(texts.toString(), texts.contains("推荐") && texts.contains("图文") && texts.contains("老街的早晨"));
		// The login request is matched by its path and query start only.
		assertTrue(AppHost.server.requests().toString().contains("login4.jsp?mid="));
	}

	@Test
	public void loginFailureShowsTheToastAndOpensTheOfflineShelf() throws Exception {
		// The flag lives on the shared static server, so the finally block clears it for later
		// tests.
		AppHost.server.down = true;
		try {
			Activity splash = AppHost.launch();
			Activity shelf = AppHost.next(30000);
			assertEquals(LocalZineActivity.class, shelf.getClass());
			assertEquals(splash.getString(R.string.disconnect), ShadowToast.getTextOfLatestToast());
			assertTrue(splash.isFinishing());
		} finally {
			AppHost.server.down = false;
		}
	}
}
