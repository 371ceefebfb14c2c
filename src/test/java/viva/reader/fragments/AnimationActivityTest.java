/*
 * Launches the app, expects the two-page guide first, moves to its second page and taps the enter
 * button. It then launches again to check that the second start opens home directly. The second
 * launch relies on the first pass through the guide.
 */
package viva.reader.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import solnorix.reader.R;
import viva.reader.AppHost;
import viva.reader.activity.HomeFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class AnimationActivityTest {

	@Test
	public void guideHasTwoPagesItsEnterButtonOpensHomeAndItIsNotShownAgain() throws Exception {
		AppHost.launch();
		Activity guide = AppHost.next(30000);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.splash_pager);
		assertEquals(2, pager.getAdapter().getCount());
		// The enter text is checked only after moving to page 1, the last of the two pages.
		pager.setCurrentItem(1);
		AppHost.run(500);
		assertTrue(AppHost.texts(guide).toString(), AppHost.texts(guide).contains("立即进入"));
		guide.findViewById(R.id.iv_to_homefragment).performClick();
		assertEquals(HomeFragmentActivity.class, AppHost.next(10000).getClass());
		assertTrue(guide.isFinishing());
		AppHost.launch();
		assertEquals(HomeFragmentActivity.class, AppHost.next(30000).getClass());
	}
}
