/*
 * Sends the push SDK's broadcasts as its manifest entry takes them: an action, the app's category
 * and one extra. It then checks what PushReceiver does with each. A notification push is posted
 * under the payload's id, reported to the server, and opens the splash screen and then home.
 * Stale, time-less or cut-off payloads post and report nothing, and the other actions only write
 * log lines under the PushReceiver tag.
 */
package viva.reader.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import cn.jpush.android.api.JPushInterface;
import viva.reader.AppHost;
import viva.reader.SplashActivity;
import viva.reader.activity.HomeFragmentActivity;

// the push SDK's broadcasts as its manifest entry takes them; a received notification push is posted, reported and opens the app.
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

	/**
	 * The shadow of the notification service, used to read posted notifications by id and to count
	 * them.
	 */
	private final ShadowNotificationManager notifications = shadowOf(
			(NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

	@Test
	public void aReceivedPushIsPostedReportedAndOpensTheChannelItPointsTo() throws Exception {
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, payload("301", 2, "2", System.currentTimeMillis()));
		// The notification is looked up under 301, the payload's id as a number.
		Notification notification = notifications.getNotification(301);
		assertEquals("图文频道更新", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("新的图片", notification.extras.getString(Notification.EXTRA_TEXT));
		// The server record must carry the push id right after android_odpshow_.
		assertTrue(AppHost.server.records().toString(), AppHost.server.records().toString().contains(" android_odpshow_301:"));

		notification.contentIntent.send();
		assertEquals(SplashActivity.class, AppHost.next(10000).getClass());
		// The splash screen comes first, then home, which must show the channel named in the
		// payload.
		Activity home = AppHost.next(30000);
		assertEquals(HomeFragmentActivity.class, home.getClass());
		AppHost.run(2000);
		assertTrue(AppHost.texts(home).toString(), AppHost.texts(home).contains("视听"));
	}

	@Test
	public void stalePushesPushesWithoutTimeAndBrokenPayloadsShowNothingAndReportNothing() throws Exception {
		// 311 is two hours and one second old, 312 has pushTime 0, and 313's JSON is cut off.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, payload("311", 3, "", System.currentTimeMillis() - 2 * 3600 * 1000 - 1000));
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, payload("312", 3, "", 0));
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"id\":\"313\",");
		assertEquals(0, notifications.size());
		// The prefix odpshow_31 matches all three ids, so none of them may have been reported.
		assertFalse(AppHost.server.records().toString().contains("odpshow_31"));
	}

	@Test
	public void theOtherBroadcastsAreOnlyLoggedEachByItsOwnBranch() throws Exception {
		push(JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.EXTRA_REGISTRATION_ID, "reg-1");
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "hello");
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, payload("321", 3, "", System.currentTimeMillis()));
		// Sent to PushReceiver by class with no action, this reaches the branch that logs the
		// callback extra, expected as the last log line.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent().setClass(RuntimeEnvironment.getApplication(), PushReceiver.class)
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "标题").putExtra(JPushInterface.EXTRA_EXTRA, "{}"));
		AppHost.run(100);
		assertEquals(0, notifications.size());
		StringBuilder logs = new StringBuilder();
		for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("PushReceiver"))
			logs.append(log.msg).append('|');
		// Each message must appear followed by the | separator, and the callback message must be
		// last.
		assertTrue(logs.toString(), logs.indexOf("Registration Id : reg-1|") > 0 && logs.indexOf("自定义消息: hello|") > 0
				&& logs.indexOf("点击打开了通知|") > 0 && logs.toString().endsWith("CALLBACK: {}|"));
	}

	private static String payload(String id, int type, String url, long pushTime) {
		String[] titles = { "新刊上架", "推荐文章", "图文频道更新", "新版本", "热门文章" };
		// type indexes titles, so type 2 gives 图文频道更新, the title the first test asserts. url is
		// quoted and pushTime is left as a bare number.
		return "{\"id\":\"" + id + "\",\"title\":\"" + titles[type] + "\",\"type\":" + type + ",\"content\":\"新的图片\",\"url\":\"" + url
				+ "\",\"pushTime\":" + pushTime + "}";
	}

	/** A push as the SDK delivers it: a broadcast with its action and the app's category. */
	private static void push(String action, String payload) throws Exception {
		push(action, JPushInterface.EXTRA_EXTRA, payload);
	}

	private static void push(String action, String key, String value) throws Exception {
		// Each broadcast carries the category the receiver's manifest entry is matched on.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).addCategory("solnorix.reader").putExtra(key, value));
		AppHost.run(100);
	}
}
