/*
 * Sends the boot broadcast after AppHost.clock(10) and reads the alarm planned through the shadow
 * AlarmManager. It then calls AppHost.clock(15) and sends a time-zone change and a time change.
 * Each must leave exactly one alarm, at the same trigger time as before.
 */
package viva.reader.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import viva.reader.AppHost;

// after a boot the daily push alarm is planned for this evening; a time or time-zone change plans it again.
@RunWith(RobolectricTestRunner.class)
public class BootCompletedReceiverTest {

	@Test
	public void bootPlansTheEveningAlarmAndTimeChangesPlanItAgain() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		AppHost.clock(10);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppHost.run(100);
		ScheduledAlarm planned = alarms.getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(planned.triggerAtTime);
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
		// Hour 19 or 20 is accepted, so any trigger from 19:00 to 20:59 passes.
		assertTrue(at.getTime().toString(), at.get(Calendar.HOUR_OF_DAY) == 19 || at.get(Calendar.HOUR_OF_DAY) == 20);
		// The alarm's PendingIntent must target AlarmReceiver by class name.
		assertEquals(AlarmReceiver.class.getName(), shadowOf(planned.operation).getSavedIntent().getComponent().getClassName());

		AppHost.clock(15);
		for (String action : new String[] { Intent.ACTION_TIMEZONE_CHANGED, Intent.ACTION_TIME_CHANGED }) {
			app.sendBroadcast(new Intent(action));
			AppHost.run(100);
			// getNextScheduledAlarm removes the alarm it returns, so a null peek afterwards shows
			// that each broadcast replaced the alarm rather than adding a second one.
			assertEquals(planned.triggerAtTime, alarms.getNextScheduledAlarm().triggerAtTime);
			assertNull(alarms.peekNextScheduledAlarm());
		}
	}
}
