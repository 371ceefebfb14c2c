/*
 * Tests press back on the home activity to get the quit dialog, click its negative button, and
 * then do the system's part for services through the ShadowApplication. Each started PBackService
 * intent is delivered to a single ServiceController, which is destroyed once the app asks to stop
 * it. The PingBackService started after that is run through AppHost. The ping-backs are read from
 * the stub server's records that begin with "ping_back ", and the JSON of the latest one is
 * checked.
 */
package viva.reader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import viva.reader.AppHost;

// the behaviour records the screens collect reach the ping-back endpoint gzipped when the app quits; the home ad's time reaches log.jsp.
@RunWith(RobolectricTestRunner.class)
public class PBackServiceTest {

	/**
	 * Shadow of the application, which queues the services the app starts and stops.
	 */
	private final ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());

	@Test
	public void quittingSendsTheCollectedRecordsToThePingBackEndpoint() throws Exception {
		Activity home = AppHost.home();
		AppHost.run(5000);
		// Before quitting, the home ad's show has already been logged.
		assertTrue(AppHost.server.records().toString(), AppHost.server.records().toString().contains(" android_adshow_901,null,0,"));
		AlertDialog quit = quit(home);
		assertTrue(shadowOf(quit).getMessage().toString().contains("超过了8%"));
		assertEquals(1, pingBack(quit).size());

		// The latest ping-back is JSON with a header and a records array; its first and last
		// records are checked by b1.
		JSONObject sent = new JSONObject(pingBacks().get(pingBacks().size() - 1));
		assertEquals("DEVA0000000100", sent.getJSONObject("header").getString("h1"));
		JSONArray records = sent.getJSONArray("records");
		assertEquals("01300008", records.getJSONObject(0).getString("b1"));
		assertEquals("0101", records.getJSONObject(1).getString("b3"));
		assertEquals("01000001", records.getJSONObject(records.length() - 1).getString("b1"));
	}

	@Test
	public void recordsTheServerCouldNotTakeAreSentAtTheNextQuit() throws Exception {
		AlertDialog quit = quit(AppHost.home());
		AppHost.server.down = true;
		try {
			// With the server down, no ping-back arrives; the next quit sends two, the held
			// records and the new ones.
			assertEquals(0, pingBack(quit).size());
		} finally {
			AppHost.server.down = false;
		}
		assertEquals(2, pingBack(quit(AppHost.home())).size());
	}

	private static AlertDialog quit(Activity home) {
		home.onBackPressed();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Presses quit and does the system's part: one PBackService takes every record the app started it with, is destroyed
	 * when the app stops it, and the PingBackService its packer then starts is run. Returns the ping-backs that arrived.
	 */
	private List<String> pingBack(AlertDialog quit) throws Exception {
		int before = pingBacks().size();
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ServiceController<PBackService> service = null;
		Intent intent;
		// Drains every started service; the first PBackService intent creates the service and
		// later ones reuse it through withIntent, so a single instance receives them all.
		while ((intent = system.getNextStartedService()) != null)
			if (intent.getComponent().getClassName().equals(PBackService.class.getName()))
				service = (service == null ? Robolectric.buildService(PBackService.class, intent).create() : service.withIntent(intent))
						.startCommand(0, 1);
		// The app must have stopped PBackService; only then is it destroyed, which leads to the
		// PingBackService start.
		assertEquals(PBackService.class.getName(), system.getNextStoppedService().getComponent().getClassName());
		service.destroy();
		// Polls up to 100 × 100 ms for that start to be queued.
		for (int t = 0; t < 100 && system.peekNextStartedService() == null; t++)
			AppHost.run(100);
		assertEquals(1, AppHost.startServices(PingBackService.class, 10000));
		return pingBacks().subList(before, pingBacks().size());
	}

	private static List<String> pingBacks() {
		List<String> sent = new ArrayList<String>();
		// substring(10) drops the ten characters of "ping_back ", the space included.
		for (String record : AppHost.server.records())
			if (record.startsWith("ping_back "))
				sent.add(record.substring(10));
		return sent;
	}
}
