/*
 * Tests of the launch screen, each starting SplashActivity as the launcher does through
 * AppHost.launch and moving the main looper on with AppHost.run and AppHost.next. They check how
 * long the splash ad holds the screen and what it reports to the server, that only the first start
 * broadcasts a shortcut request, and that the logo depends on the static VIVAApplication.sChannel,
 * which one test swaps and restores.
 */
package viva.reader;

import static org.junit.Assert.assertEquals;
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
import android.view.View;
import solnorix.reader.R;
import viva.reader.app.VIVAApplication;
import viva.reader.fragments.AnimationActivity;
import viva.reader.system.ProductConfiguration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void cachedSplashAdShowsForFourSecondsThenTheAppGoesOnAndReportsIt() throws Exception {
		// The server's lists may already hold entries from earlier launches, so these sizes are
		// baselines: only entries past them are checked below.
		int records = AppHost.server.records().size(), requests = AppHost.server.requests().size();
		Activity splash = AppHost.launch();
		// Polls in steps of 100 ms, at most 300 of them (30 s of looper time), until the ad view
		// is shown.
		for (int t = 0; t < 300 && !splash.findViewById(R.id.splash_ad).isShown(); t++)
			AppHost.run(100);
		assertTrue(splash.findViewById(R.id.splash_ad).isShown());
		// next returns null when no activity starts within 3.5 s, so the ad must still hold the
		// screen then; the following second must bring AnimationActivity, which puts the switch
		// between 3.5 and 4.5 s.
		assertNull(AppHost.next(3500));
		assertEquals(AnimationActivity.class, AppHost.next(1000).getClass());
		AppHost.run(1000);
		// Copies are taken so that sublists from the baselines see this test's entries only.
		List<String> reported = new ArrayList<String>(AppHost.server.records()), asked = new ArrayList<String>(AppHost.server.requests());
		assertTrue(reported.toString(), reported.subList(records, reported.size()).toString().contains(" android_loadingadshow_1001:1"));
		assertTrue(asked.subList(requests, asked.size()).contains("GET /page/monitor.html"));
	}

	@Test
	public void firstStartAsksTheLauncherForOneShortcutAndTheNextStartForNone() throws Exception {
		// The first launch must send exactly one INSTALL_SHORTCUT broadcast.
		AppHost.launch();
		assertEquals(1, shortcutRequests());
		AppHost.next(30000);
		// Without clearing, the first launch's broadcast would still be counted after the second
		// launch.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		AppHost.launch();
		assertEquals(0, shortcutRequests());
	}

	@Test
	public void theChannelLogoShowsOnlyInThe360ChannelBuild() throws Exception {
		assertEquals(View.GONE, AppHost.launch().findViewById(R.id.logo_360).getVisibility());
		String channel = VIVAApplication.sChannel;
		VIVAApplication.sChannel = ProductConfiguration.CHANNEL_360;
		try {
			assertEquals(View.VISIBLE, AppHost.launch().findViewById(R.id.logo_360).getVisibility());
		} finally {
			// The field is static, so it is restored even when the assertion fails, and later
			// tests in the sandbox see the default channel.
			VIVAApplication.sChannel = channel;
		}
	}

	/**
	 * Counts recorded broadcasts whose action is the launcher's install-shortcut action; other
	 * broadcasts are ignored.
	 */
	private static int shortcutRequests() {
		int n = 0;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction()))
				n++;
		return n;
	}
}
