package viva.reader;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import android.os.Environment;

/** The host's phone: its SD card is mounted, with free space, before the app starts, as the app expects of a phone. */
public class PhoneStorage implements TestEnvironmentLifecyclePlugin {
	@Override
	public void onSetupApplicationState() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
	}
}
