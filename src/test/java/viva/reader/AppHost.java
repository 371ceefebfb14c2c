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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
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
	public static Activity next(long millis) throws Exception {
		ActivityController<Activity> next = nextController(millis);
		return next == null ? null : next.get();
	}

	/** Like next, keeping the controller so that the activity can be left or recreated as the system does. */
	@SuppressWarnings("unchecked")
	public static ActivityController<Activity> nextController(long millis) throws Exception {
		for (long t = 0; t < millis; t += 100) {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null)
				return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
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
		Bitmap bitmap = draw(activity);
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** The activity's screen drawn into a bitmap, as the phone draws a frame. */
	private static Bitmap draw(Activity activity) {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Starts the app from the launcher, passes the first-run guide if it shows, and returns home with its channel loaded. */
	public static Activity home() throws Exception {
		return homeController().get();
	}

	/** Like home, keeping the controller so that the system can recreate home. */
	public static ActivityController<Activity> homeController() throws Exception {
		launch();
		ActivityController<Activity> home = nextController(30000);
		if (home.get().findViewById(R.id.iv_to_homefragment) != null) {
			home.get().findViewById(R.id.iv_to_homefragment).performClick();
			home = nextController(10000);
		}
		run(1000);
		return home;
	}

	/** Lets the app run while the activity's screen draws its frames, as a phone does: animations and drawers move on. */
	public static void frames(Activity activity, long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 100) {
			run(100);
			draw(activity);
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

	/** Scrolls the list to its row i, as a swipe does, and returns the row's view. */
	public static View row(ListView list, int i) throws InterruptedException {
		list.setSelection(i);
		run(200);
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	/** Taps the text shown on the view: the nearest view holding it that takes clicks, or its row in a list. */
	public static boolean tap(View root, String text) throws InterruptedException {
		TextView shown = find(root, text);
		for (View v = shown; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			boolean done = false;
			if (v.hasOnClickListeners())
				done = v.performClick();
			else if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				done = list.performItemClick(v, position, list.getItemIdAtPosition(position));
			} else
				continue;
			run(300);
			return done;
		}
		throw new AssertionError("nothing shows " + text);
	}

	/** The view showing the text, or null. */
	public static TextView find(View view, String text) {
		if (!view.isShown())
			return null;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return (TextView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The shown view whose text starts with the given text, or null. */
	public static View findStarting(View view, String text) {
		if (!view.isShown())
			return null;
		if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = findStarting(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** A finger put down at (x, y) of the window, moved by dy, and lifted: a tap when dy is 0, a pull otherwise. */
	public static void touch(View view, float x, float y, float dy) throws InterruptedException {
		View root = view.getRootView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; dy != 0 && i <= 4; i++)
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
		run(500);
	}

	/** Pulls the list down from its top and lets go. */
	public static void pull(View list) throws InterruptedException {
		int[] at = new int[2];
		list.getLocationInWindow(at);
		touch(list, at[0] + list.getWidth() / 2, at[1] + 5, 300);
	}

	/** How many requests the stand-in server has had that hold the given part. */
	public static int requests(String part) {
		int n = 0;
		for (String request : server.requests())
			n += request.contains(part) ? 1 : 0;
		return n;
	}

	/** Scrolls the list row by row, as a finger would, until it shows the text. */
	public static void scrollTo(AbsListView list, String text) throws InterruptedException {
		for (int i = 0; find(list, text) == null; i++) {
			if (i >= list.getCount())
				throw new AssertionError("the list shows no " + text);
			list.setSelection(i);
			run(100);
		}
	}

	/**
	 * The detail of an issue, opened from its row (scrolled to) in a channel of home: 推荐 (whose list has 精选杂志) or
	 * 往期 (whose list has 往期杂志).
	 */
	public static Activity detail(Activity home, String channel, String row) throws Exception {
		tap(home.getWindow().getDecorView(), channel);
		run(1500);
		View list = find(home.getWindow().getDecorView(), channel.equals("往期") ? "往期杂志" : "精选杂志");
		while (!(list instanceof AbsListView))
			list = (View) list.getParent();
		scrollTo((AbsListView) list, row);
		tap(list, row);
		next(5000);
		return next(10000);
	}

	/**
	 * The cover flow of brand 501 (城市生活) as its subscriber opens it: its issue's row on home, the detail's subscribe
	 * button when the brand is not yet subscribed, then the brand on the "me" tab's subscriptions page.
	 */
	public static Activity brandCovers(Activity home) throws Exception {
		Activity detail = detail(home, "推荐", "老街的早晨");
		TextView order = (TextView) detail.findViewById(solnorix.reader.R.id.order);
		if (order.getText().toString().equals(detail.getString(solnorix.reader.R.string.oder))) {
			order.performClick();
			run(1000);
		}
		detail.findViewById(solnorix.reader.R.id.close_common).performClick();
		home.findViewById(solnorix.reader.R.id.common_menu_vme).performClick();
		run(500);
		home.findViewById(solnorix.reader.R.id.vme_contain_order_button).performClick();
		run(1500);
		tap(home.findViewById(android.R.id.list), "城市生活");
		Activity covers = next(5000);
		run(1500);
		return covers;
	}

	/** The last request the stand-in received whose line holds the text ("" if none). */
	public static String last(String text) {
		List<String> requests = server.requests();
		for (int i = requests.size() - 1; i >= 0; i--)
			if (requests.get(i).contains(text))
				return requests.get(i);
		return "";
	}

	/** Scrolls the list row by row until a row shows the text, then taps that row's clickable view. */
	public static void tapRow(ListView list, String text) throws InterruptedException {
		View view = null;
		for (int i = 0; i < list.getCount() && view == null; i++) {
			list.setSelection(i);
			run(200);
			view = findStarting(list, text);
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
		pagesLoaded(player.getWindow().getDecorView());
		return player;
	}

	/** The web engine's part, which the host lacks: each web view under root that has a client finishes loading its page. */
	public static void pagesLoaded(View root) {
		for (WebView web : webViews(root, new ArrayList<WebView>()))
			if (shadowOf(web).getWebViewClient() != null)
				shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
	}

	private static List<WebView> webViews(View view, List<WebView> found) {
		if (view instanceof WebView)
			found.add((WebView) view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			webViews(((ViewGroup) view).getChildAt(i), found);
		return found;
	}
}
