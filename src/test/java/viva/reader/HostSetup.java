package viva.reader;

import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import android.os.AsyncTask;
import android.os.Environment;

/**
 * The host before the app starts: nothing left running by an earlier test, the stand-in server on loopback, a phone whose
 * SD card is mounted, with free space, and whose spinners select as a phone's do.
 */
public class HostSetup implements TestEnvironmentLifecyclePlugin {
	@Override
	public void onSetupApplicationState() {
		// An earlier test's timers and background tasks end first, and what they handed to the main thread is dropped: it
		// would reach this test's app with the earlier app's context.
		try {
			endTimers();
			for (int t = 0; t < 400 && tasksRunning(); t++)
				Thread.sleep(50);
			ShadowPausedLooper.resetLoopers();
			AppHost.startServer();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// A spinner or gallery selects as on a phone: its listener gets the selected view after layout.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
	}

	/**
	 * Ends the app's timers (non-daemon, as new Timer() makes them) left running: an earlier app's banner galleries keep
	 * theirs, since the host never detaches their windows, and each posts to the main looper every few seconds.
	 */
	private static void endTimers() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getClass().getName().equals("java.util.TimerThread") && !thread.isDaemon()) {
				Object queue = ReflectionHelpers.getField(thread, "queue");
				synchronized (queue) {
					ReflectionHelpers.setField(thread, "newTasksMayBeScheduled", false);
					ReflectionHelpers.callInstanceMethod(queue, "clear");
					queue.notify();
				}
				thread.join(5000); // a task it is running ends first
			}
	}

	/** Whether an AsyncTask runs, or waits in the serial queue (whose next task a new pool thread may not have taken yet). */
	private static boolean tasksRunning() {
		synchronized (AsyncTask.SERIAL_EXECUTOR) {
			return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0
					|| ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") != null;
		}
	}
}
