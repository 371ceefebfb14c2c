/*
 * Tests set the hour with AppHost.clock, fire the scheduled alarm's PendingIntent, and run the
 * OdpService starts it causes through AppHost.startServices. They then read the posted
 * notifications through the shadow NotificationManager and the requests recorded by
 * AppHost.server. Fetches are counted as requests containing pushAndrdMsgV2. Show and click
 * reports are read from the latest request holding their prefix. The settings switches on the home
 * activity are toggled to change what the next firing fetches and posts.
 */
package viva.reader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import solnorix.reader.R;
import viva.android.player.VPlayerActivity;
import viva.reader.AppHost;
import viva.reader.SplashActivity;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.HomeFragmentActivity;
import viva.reader.activity.SmoothActivity;
import viva.reader.receivers.AlarmReceiver;

// the daily alarm planned at the splash starts OdpService, which fetches the day's pushes after 19:00 and posts them.
@RunWith(RobolectricTestRunner.class)
public class OdpServiceTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the application's NotificationManager, read by every test for the posted
	 * notifications.
	 */
	private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	@Test
	public void theEveningAlarmFetchesThePushesPostsOneNotificationEachThatOpensTheAppWhereItPointsAndReportsThem() throws Exception {
		AppHost.clock(21);
		AppHost.launch();
		// Lets the launch run past the splash, which plans the alarm read below.
		AppHost.next(30000);
		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The alarm repeats every day: 24 × 3600 × 1000 = 86,400,000 ms.
		assertEquals(24 * 3600 * 1000L, alarm.interval);
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// One OdpService start is run for this firing.
		assertEquals(1, fire(alarm));
		String[] titles = { "新刊上架", "推荐文章", "图文频道更新", "新版本", "热门文章" };
		Class<?>[] targets = { SmoothActivity.class, VPlayerActivity.class, SplashActivity.class, SplashActivity.class, ArticleActivity.class };
		for (int i = 0; i < 5; i++) {
			// The five pushes are posted under ids 101 to 105, in the order of these arrays.
			assertEquals(titles[i], notifications.getNotification(101 + i).extras.getString(Notification.EXTRA_TITLE));
			assertEquals(targets[i].getName(), shadowOf(notifications.getNotification(101 + i).contentIntent).getSavedIntent().getComponent().getClassName());
		}
		// The show report lists the posted ids joined by ';', followed by ':'.
		assertTrue(AppHost.server.records().toString(), last("android_odpshow_").startsWith("android_odpshow_101;102;103;104;105:"));

		// The third notification, titled "图文频道更新", goes through the splash to home, lands on a
		// screen showing "视听", and is reported as a click with its id.
		notifications.getNotification(103).contentIntent.send();
		assertEquals(SplashActivity.class, AppHost.next(10000).getClass());
		Activity home = AppHost.next(30000);
		assertEquals(HomeFragmentActivity.class, home.getClass());
		AppHost.run(2000);
		assertTrue(AppHost.texts(home).toString(), AppHost.texts(home).contains("视听"));
		assertTrue(last("android_odpclick_").startsWith("android_odpclick_103:"));
	}

	@Test
	public void nothingIsFetchedForANewUserBeforeSevenInTheEveningOrTwiceADay() throws Exception {
		AppHost.clock(21);
		// The boot broadcast plans the alarm for a user who has never launched the app; the fetch
		// count is taken here as the baseline.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppHost.run(100);
		int fetched = fetches();
		// At 21:00, before the first launch, the service runs but fetches nothing.
		assertEquals(1, fire(nextAlarm()));
		AppHost.launch();
		AppHost.next(30000);
		// At 10:00, before 19:00, the launched user gets nothing either.
		AppHost.clock(10);
		assertEquals(1, fire(nextAlarm()));
		assertEquals(fetched, fetches());

		AppHost.clock(21);
		assertEquals(1, fire(nextAlarm()));
		assertEquals(fetched + 1, fetches());
		// A second firing the same day starts no OdpService at all.
		assertEquals(0, fire(nextAlarm()));
		assertEquals(fetched + 1, fetches());
	}

	@Test
	public void theSettingsSwitchesChooseWhatIsFetchedShownAndReported() throws Exception {
		AppHost.clock(21);
		Activity home = AppHost.home();
		// Clicking each switch once turns all five off, and then nothing is fetched or posted.
		int[] switches = { R.id.push_mag_switch, R.id.update_tip_switch, R.id.hot_article_switch, R.id.latest_trends_switch, R.id.version_update_switch };
		for (int id : switches)
			home.findViewById(id).performClick();
		int fetched = fetches();
		assertEquals(1, fire(nextAlarm()));
		assertEquals(fetched, fetches());
		assertEquals(0, notifications.size());

		// Switches 2 to 4 are turned back on, while push_mag and update_tip stay off: the fetch
		// carries subscribeSwitch=0, 101 is not posted, and 102 to 105 are.
		for (int i = 2; i < switches.length; i++)
			home.findViewById(switches[i]).performClick();
		assertEquals(1, fire(nextAlarm()));
		assertTrue(last("pushAndrdMsgV2").contains("subscribeSwitch=0"));
		assertNull(notifications.getNotification(101));
		assertEquals(4, notifications.size());
		assertTrue(last("android_odpshow_").startsWith("android_odpshow_102;103;104;105:"));
	}

	/**
	 * Peeking leaves the alarm scheduled, so the same alarm can be fired again;
	 * getNextScheduledAlarm, used in the first test, removes it.
	 */
	private ScheduledAlarm nextAlarm() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}

	/** The alarm's PendingIntent fired as the system fires it; then the OdpService it asks for is run. */
	private static int fire(ScheduledAlarm alarm) throws Exception {
		alarm.operation.send();
		AppHost.run(100);
		// Waits up to 10000 ms; the tests compare the result with 1 or 0 OdpService starts.
		return AppHost.startServices(OdpService.class, 10000);
	}

	private static int fetches() {
		int n = 0;
		for (String request : AppHost.server.requests())
			n += request.contains("pushAndrdMsgV2") ? 1 : 0;
		return n;
	}

	/** From the latest request holding the text, the text and what follows. */
	private static String last(String text) {
		// Each matching request overwrites found, so the last one wins; if none matches, the
		// result stays empty and the startsWith checks fail.
		String found = "";
		for (String request : AppHost.server.requests())
			found = request.contains(text) ? request.substring(request.indexOf(text)) : found;
		return found;
	}
}
