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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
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

	/** Home as a person reaches it from the launcher: on a first run through the guide's enter button. */
	public static Activity home() throws Exception {
		launch();
		Activity activity = next(30000);
		if (activity.findViewById(solnorix.reader.R.id.iv_to_homefragment) != null) {
			activity.findViewById(solnorix.reader.R.id.iv_to_homefragment).performClick();
			activity = next(10000);
		}
		run(1000);
		return activity;
	}

	/** Taps the text shown on the view: the nearest view holding it that takes clicks, or its row in a list. */
	public static boolean tap(View root, String text) {
		TextView shown = find(root, text);
		for (View v = shown; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.hasOnClickListeners())
				return v.performClick();
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				return list.performItemClick(v, position, list.getItemIdAtPosition(position));
			}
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
}
