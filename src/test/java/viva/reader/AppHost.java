package viva.reader;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import solnorix.reader.R;
import stubserver.StubServer;

/** The host's part, as a phone's launcher and system do it: the stand-in server on loopback, the launcher intent, the activities the app starts. */
public class AppHost {

	/** The stand-in server of this sandbox (each Robolectric sandbox loads the app's classes, Constant among them, anew). */
	public static StubServer server;

	/** Starts the stand-in server once a sandbox and points the app at it (before the app's classes read the setting). */
	public static String startServer() throws Exception {
		if (server == null) {
			server = StubServer.start();
			System.setProperty("viva.server", server.url());
		}
		return server.url();
	}

	/** SplashActivity as the launcher starts it. */
	public static Activity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
		return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
	}

	/** Lets the app run for the given time: the main looper's clock moves on while background threads work for real. */
	public static void run(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 100) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Runs the app until it starts an activity (at most the given time), then creates and shows that activity as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity next(long millis) throws Exception {
		for (long t = 0; t < millis; t += 100) {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				return Robolectric.buildActivity(cls, intent).setup().get();
			}
			run(100);
		}
		return null;
	}

	/** The texts a person sees on the activity's screen. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}

	/** Writes a picture of the activity's screen to target/screens/NAME.png (native graphics mode). */
	public static File snapshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** From the launcher to the home screen, passing the first-run guide with its enter button when it shows. */
	public static Activity home() throws Exception {
		launch();
		Activity activity = next(30000);
		View enter = activity.findViewById(solnorix.reader.R.id.iv_to_homefragment);
		if (enter != null) {
			enter.performClick();
			activity = next(10000);
		}
		return activity;
	}

	/** Lets the app run while the activity's screen draws its frames, as a phone does: animations and drawers move on. */
	public static void frames(Activity activity, long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 100) {
			run(100);
			activity.getWindow().getDecorView().draw(new Canvas());
		}
	}

	/** The behaviour records (JSON) the app has handed to its ping-back service so far. */
	public static List<String> reports() {
		List<String> reports = new ArrayList<String>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices())
			if (intent.hasExtra("record"))
				reports.add(intent.getStringExtra("record"));
		return reports;
	}

	/** The phone's clock as its system sets it: the time zone in which it is now HOUR:xx (Robolectric resets it after each test). */
	public static void clock(int hour) {
		int h = hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		h = h > 14 ? h - 24 : h < -12 ? h + 24 : h;
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		alarms.setTimeZone(String.format("GMT%+03d:00", h));
	}

	/**
	 * Starts, as the system does, each service of the given class the app asked to start (the requests for other services
	 * are dropped), lets it work until it stops itself (at most the given time) and destroys it; returns how many ran.
	 */
	public static <T extends Service> int startServices(Class<T> cls, long millis) throws InterruptedException {
		int n = 0;
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			if (intent.getComponent().getClassName().equals(cls.getName())) {
				ServiceController<T> service = Robolectric.buildService(cls, intent).create().startCommand(0, ++n);
				for (long t = 0; t < millis && !shadowOf(service.get()).isStoppedBySelf(); t += 100)
					run(100);
				service.destroy();
			}
		return n;
	}
}
