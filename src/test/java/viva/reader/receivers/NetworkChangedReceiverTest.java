/*
 * Launches the app after AppHost.clock(12). After AppHost.clock(21) it removes the active network
 * and fires the planned alarm's PendingIntent by hand, expecting no OdpService start. Restoring
 * Wi-Fi and sending the connectivity broadcast must then start the service once and add one
 * push-message request.
 */
package viva.reader.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import viva.reader.AppHost;
import viva.reader.service.OdpService;

// without network the alarm starts nothing; the network coming back after the planned hour starts the day's fetch.
@RunWith(RobolectricTestRunner.class)
public class NetworkChangedReceiverTest {

	@Test
	public void theNetworkComingBackAfterThePlannedHourStartsTheFetchTheAlarmCouldNot() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		AppHost.clock(12);
		AppHost.launch();
		AppHost.next(30000);
		// Before the planned hour, a connectivity change starts nothing.
		assertEquals(0, connectivityChanged());

		AppHost.clock(21);
		NetworkInfo wifi = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		// peekNextScheduledAlarm leaves the alarm scheduled; its operation is sent here as if it
		// had gone off.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
		AppHost.run(100);
		assertEquals(0, AppHost.startServices(OdpService.class, 10000));

		shadowOf(network).setActiveNetworkInfo(wifi);
		// The fetch count is taken before the broadcast, so only the request it causes is
		// compared.
		int fetched = fetches();
		assertEquals(1, connectivityChanged());
		assertEquals(fetched + 1, fetches());
	}

	private static int fetches() {
		int n = 0;
		// Counts every recorded request to the push-message endpoint.
		for (String request : AppHost.server.requests())
			n += request.contains("xml/pushAndrdMsgV2.vxml") ? 1 : 0;
		return n;
	}

	private static int connectivityChanged() throws Exception {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.run(100);
		// Returns how many OdpService starts AppHost.startServices saw during its wait.
		return AppHost.startServices(OdpService.class, 10000);
	}
}
