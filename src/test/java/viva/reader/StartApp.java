package viva.reader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.view.ViewGroup;
import solnorix.reader.R;

/**
 * The start command (README): launches the app against the stand-in server, follows each activity it starts and, for
 * each screen, prints its visible texts and writes target/screens/N-Name.png. As a person would, it closes home's
 * full-screen ad and presses the first-run guide's enter button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("stand-in server: " + AppHost.startServer());
		Activity activity = AppHost.launch();
		for (int n = 1; activity != null; n++) {
			AppHost.frames(activity, 1000);
			if (activity.findViewById(R.id.ad_stub) != null) { // home's full-screen ad: its close button
				((ViewGroup) ((ViewGroup) activity.findViewById(R.id.ad_stub)).getChildAt(0)).getChildAt(1).performClick();
				AppHost.frames(activity, 1000);
			}
			String name = n + "-" + activity.getClass().getSimpleName();
			System.out.println("screen " + name + ": " + AppHost.texts(activity) + " -> " + AppHost.snapshot(activity, name));
			if (activity.findViewById(R.id.iv_to_homefragment) != null)
				activity.findViewById(R.id.iv_to_homefragment).performClick();
			activity = AppHost.next(30000);
		}
	}
}
