package viva.reader;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import android.os.Environment;

/** The host before the app starts: the stand-in server on loopback, a phone whose SD card is mounted, with free space, and whose spinners select as a phone's do. */
public class HostSetup implements TestEnvironmentLifecyclePlugin {
	@Override
	public void onSetupApplicationState() {
		try {
			AppHost.startServer();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// A spinner or gallery selects as on a phone: its listener gets the selected view after layout.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
	}
}
