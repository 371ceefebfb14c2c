/*
 * Checks the app recommendation screen reached from home's channel switch. With the server up, its
 * list shows the apps and a row tap opens that app's page with ACTION_VIEW. With the server down,
 * the screen shows the retry toast.
 */
package viva.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import solnorix.reader.R;
import viva.reader.AppHost;

@RunWith(RobolectricTestRunner.class)
public class RecommendSoftActivityTest {

	/** Home's channel switch layer, its last row tapped. */
	private static Activity apps(Activity home) throws Exception {
		home.findViewById(R.id.button_more).performClick();
		AppHost.run(1000);
		// findStarting matches the start of a label, so the row whose text begins with 应用推荐 is
		// tapped.
		AppHost.findStarting(home.findViewById(R.id.channel_switch_root), "应用推荐").performClick();
		Activity apps = AppHost.next(10000);
		// The wait lets the list load or fail before callers read texts or the latest toast.
		AppHost.run(2000);
		return apps;
	}

	@Test
	public void theServersAppsAreListedAndATapOpensTheAppsPage() throws Exception {
		Activity apps = apps(AppHost.home());
		assertEquals(RecommendSoftActivity.class, apps.getClass());
		List<String> texts = AppHost.texts(apps);
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("天气", "每天的天气预报", "地图", "出行路线规划")));
		ListView list = (ListView) apps.findViewById(R.id.activity_recommond_listview);
		// Child 1 at position 1 is expected to be the second app, whose page is /page/app2.html.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent page = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(AppHost.server.url() + "/page/app2.html", page.getDataString());
	}

	@Test
	public void withTheServerDownTheListFailsWithARetryHint() throws Exception {
		Activity home = AppHost.home();
		AppHost.server.down = true;
		try {
			Activity apps = apps(home);
			assertEquals(apps.getString(R.string.load_fail_click_retry), ShadowToast.getTextOfLatestToast());
		} finally {
			AppHost.server.down = false;
		}
	}
}
