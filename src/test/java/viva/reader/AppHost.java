package viva.reader;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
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

	/** Launches the app and comes to home as a person does, through the first-run guide's enter button when the guide shows. */
	public static Activity home() throws Exception {
		launch();
		Activity activity = next(30000);
		if (activity.findViewById(R.id.iv_to_homefragment) != null) {
			activity.findViewById(R.id.iv_to_homefragment).performClick();
			activity = next(10000);
		}
		run(2000);
		return activity;
	}

	/** Lets time pass while the screen is drawn, as a phone draws each frame: what moves on when drawn (a drawer sliding open) moves. */
	public static void frames(Activity activity, long millis) throws InterruptedException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		for (long t = 0; t < millis; t += 100) {
			root.draw(new Canvas(bitmap));
			run(100);
		}
	}

	/** The shown view whose text starts with the given text, or null. */
	public static View find(View view, String text) {
		if (!view.isShown())
			return null;
		if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Scrolls the list row by row until a row shows the text, then taps that row's clickable view. */
	public static void tapRow(ListView list, String text) throws InterruptedException {
		View view = null;
		for (int i = 0; i < list.getCount() && view == null; i++) {
			list.setSelection(i);
			run(200);
			view = find(list, text);
		}
		while (!view.hasOnClickListeners())
			view = (View) view.getParent();
		view.performClick();
	}

	/**
	 * From home, issue 1001 (城市生活 第1期) in the player at its first article (a001), loaded: the home row, the detail's read
	 * button, a swipe to the page. The host's WebViews load nothing, so each page's WebView is told its page has finished.
	 */
	public static Activity readArticle() throws Exception {
		return readArticle(home());
	}

	/** The same from the given home screen. */
	public static Activity readArticle(Activity home) throws Exception {
		home.findViewById(R.id.template01).performClick();
		next(10000);
		Activity detail = next(10000);
		run(1000);
		detail.findViewById(R.id.read).performClick();
		Activity player = next(10000);
		run(3000);
		((ViewPager) player.findViewById(R.id.viewpager)).setCurrentItem(3);
		run(2000);
		for (WebView web : webViews(player.getWindow().getDecorView(), new ArrayList<WebView>()))
			shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		return player;
	}

	private static List<WebView> webViews(View view, List<WebView> found) {
		if (view instanceof WebView)
			found.add((WebView) view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			webViews(((ViewGroup) view).getChildAt(i), found);
		return found;
	}
}
