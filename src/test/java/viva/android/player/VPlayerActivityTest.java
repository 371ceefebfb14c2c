/*
 * Drives the reader end to end under Robolectric against the app host's local HTTP server. home(),
 * readFromDetail() and showing() bring the player up with its pages marked as loaded; swipe(),
 * click() and the view finders act on it; requests() counts what the server was asked for. Request
 * counts are compared with a baseline taken inside each test, because the server keeps the
 * requests of earlier steps.
 */
package viva.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import solnorix.reader.R;
import viva.android.ad.AdLoader;
import viva.reader.AppHost;
import viva.reader.activity.BrowseActivity;
import viva.reader.activity.CommentListActivity;
import viva.reader.activity.TopicActivity;
import viva.util.database.SQLiteHelper;
import viva.util.download.DownloadManager;

@RunWith(RobolectricTestRunner.class)
public class VPlayerActivityTest {

	/** The home screen, past the guide on a first run. */
	static Activity home() throws Exception {
		AppHost.launch();
		Activity next = AppHost.next(30000);
		// Only the guide has this button; when home comes up directly, it is absent and nothing is
		// clicked.
		if (next.findViewById(R.id.iv_to_homefragment) != null) {
			next.findViewById(R.id.iv_to_homefragment).performClick();
			next = AppHost.next(10000);
		}
		AppHost.run(2000);
		return next;
	}

	/** Home, the issue 1001 row, its detail screen, "阅读": the player reading over HTTP, its catalog shown. */
	static ActivityController<Activity> readFromDetail(Activity home) throws Exception {
		click(home, "老街的早晨");
		AppHost.next(10000); // SmoothActivity
		// The detail screen's "阅读" button starts the player; its controller is returned so tests
		// can recreate or destroy it.
		click(AppHost.next(10000), "阅读");
		return showing(AppHost.nextController(10000));
	}

	/** Lets the pages load; the WebView engine reports each page it was given as loaded (Robolectric's WebView loads nothing). */
	static <T> T showing(T activityOrController) throws Exception {
		Activity a = activityOrController instanceof Activity ? (Activity) activityOrController
				: ((ActivityController<?>) activityOrController).get();
		// Polls up to 100 times 100 ms until there is at least one WebView and every WebView has a
		// URL; pagesGiven gives 0 for none and -1 when any lacks one.
		for (int t = 0; t < 100 && pagesGiven(a.getWindow().getDecorView()) <= 0; t++)
			AppHost.run(100);
		// Each WebView's client is then told its page finished, so the player reacts as if each
		// page loaded, and 200 ms lets the work posted by that run.
		finishLoading(a.getWindow().getDecorView());
		AppHost.run(200);
		return activityOrController;
	}

	/** The number of WebViews shown if each has been given its page, else -1. */
	private static int pagesGiven(View view) {
		// A WebView counts 1 once it has a URL and any other leaf counts 0, so two WebViews with
		// URLs give 2, while one without a URL makes the whole tree -1.
		if (view instanceof WebView)
			return ((WebView) view).getUrl() == null ? -1 : 1;
		int n = 0;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			int m = pagesGiven(((ViewGroup) view).getChildAt(i));
			if (m < 0)
				return -1;
			n += m;
		}
		return n;
	}

	/**
	 * Calls onPageFinished with the current URL on every WebView in the tree, shown or not; each
	 * needs a WebViewClient set.
	 */
	private static void finishLoading(View view) {
		if (view instanceof WebView)
			shadowOf((WebView) view).getWebViewClient().onPageFinished((WebView) view, ((WebView) view).getUrl());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			finishLoading(((ViewGroup) view).getChildAt(i));
	}

	/** Checks that a page script the player puts beside the pages has the functions the player calls and the bridge calls. */
	static void assertPageScript(File js) throws Exception {
		String text = new String(Files.readAllBytes(js.toPath()), "UTF-8");
		// Each entry is a plain substring: three functions the player calls in the page and three
		// bridge calls the page makes; the message names the file and the missing one.
		for (String f : new String[] { "function setViewMode(", "function viewToFront(", "function viewToBack(", "Android.actionForwardPage(",
				"Android.actionPopPictures(", "Android.call(" })
			assertTrue(js + " " + f, text.contains(f));
	}

	static ViewPager pager(Activity player) {
		return (ViewPager) player.findViewById(R.id.viewpager);
	}

	/** Swipes page by page to the pager position, letting each page load. */
	static void swipe(Activity player, int position) throws Exception {
		// Moves one position at a time in either direction, loading each page, e.g. from 0 to 3
		// via 1 and 2.
		for (int at = pager(player).getCurrentItem(); at != position;) {
			pager(player).setCurrentItem(at += at < position ? 1 : -1);
			showing(player);
		}
	}

	/** The page at a pager position. */
	static View page(Activity player, int position) {
		return ((VPlayerActivity) player).mAdapter.getPageItems().get(position).getLayout();
	}

	static WebView web(Activity player, int position) {
		return (WebView) page(player, position).findViewById(R.id.page_webview);
	}

	/** What the WebView at the position was given last: a page file, or a call of the page's JavaScript. */
	static String url(Activity player, int position) {
		return web(player, position).getUrl();
	}

	/** Clicks the view showing the text, once shown (scrolling the list it may be in), or the nearest clickable view around it. */
	static void click(Activity activity, String text) throws Exception {
		View v;
		// Up to 49 tries: while the text is not shown, the first shown ListView is scrolled to row
		// i and the app runs 200 ms, so rows further down get built.
		for (int i = 1; (v = find(activity.getWindow().getDecorView(), text)) == null && i < 50; i++) {
			View list = first(activity.getWindow().getDecorView(), ListView.class);
			if (list != null)
				((ListView) list).setSelection(i);
			AppHost.run(200);
		}
		assertNotNull(text, v);
		// Climbs from the text to its first ancestor with a click listener, so a label inside a
		// clickable row clicks the row.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}

	/**
	 * Depth-first, parents before children, only through shown views, so nothing in a hidden
	 * subtree is returned.
	 */
	static View first(View view, Class<?> cls) {
		if (!view.isShown())
			return null;
		if (cls.isInstance(view))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View v = first(((ViewGroup) view).getChildAt(i), cls);
				if (v != null)
					return v;
			}
		return null;
	}

	static View find(View view, String text) {
		if (!view.isShown())
			return null;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View v = find(((ViewGroup) view).getChildAt(i), text);
				if (v != null)
					return v;
			}
		return null;
	}

	static int requests(String part) {
		int n = 0;
		// Each recorded request line counts once, however often part occurs in it.
		for (String r : AppHost.server.requests().toArray(new String[0]))
			n += r.contains(part) ? 1 : 0;
		return n;
	}

	/** The started service of the given class, as the system would be asked to start it. */
	static Intent service(Class<?> cls) {
		// getNextStartedService takes each intent off the queue, so the intents of other services
		// met on the way are dropped; null when none matches.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			if (i.getComponent().getClassName().equals(cls.getName()))
				return i;
		return null;
	}

	@Test
	public void readsAnIssueOverHttpFromItsDetailScreen() throws Exception {
		int mags = requests("GET /mag/1001.vmag");
		ActivityController<Activity> c = readFromDetail(home());
		Activity player = c.get();
		assertEquals(0, pager(player).getCurrentItem());
		assertTrue(url(player, 0), url(player, 0).endsWith("/catalog/index.html"));
		assertTrue(requests("GET /mag/1001.vmag") - mags > 3);

		File workspace = new File(url(player, 0).substring(7, url(player, 0).indexOf("/catalog/")));

		swipe(player, 3); // catalog, cover, the inserted ad, then the article a001
		assertTrue(AppHost.texts(player).contains("2/3"));
		assertTrue(new String(Files.readAllBytes(new File(workspace, "a001/p1.html").toPath()), "UTF-8").contains("老街的早晨"));
		assertPageScript(new File(workspace, "js/viva_X1_action.js"));

		// The favourite may be left over from an earlier run, so the loop toggles twice from the
		// state it finds: with had false it adds, then removes.
		boolean had = SQLiteHelper.getInstance(player).getFavoArticles("1001").contains("a001");
		for (boolean add : new boolean[] { !had, had }) { // collect, then take it back (or the other way round)
			String collected = "collect.jsp?vmagid=1001&articleid=a001&type=" + (add ? 0 : 1);
			int sent = requests(collected);
			TextView collect = (TextView) player.findViewById(R.id.collect);
			collect.performClick();
			String shown = player.getString(add ? R.string.collect_already : R.string.collect);
			for (int t = 0; t < 100 && !shown.equals(collect.getText().toString()); t++)
				AppHost.run(100);
			assertEquals(shown, collect.getText().toString());
			assertEquals(player.getString(add ? R.string.collect_article_successful : R.string.delete_article_successful),
					ShadowToast.getTextOfLatestToast());
			assertEquals(sent + 1, requests(collected));
			assertEquals(add, SQLiteHelper.getInstance(player).getFavoArticles("1001").contains("a001"));
		}

		click(player, "评论");
		Intent comments = shadowOf(player).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("a001", comments.getExtras().getString("articleId"));

		// "主题" toggles the page's view mode through a javascript: URL, 1 on the first click and 0
		// on the second.
		click(player, "主题");
		assertEquals("javascript:setViewMode('1')", shadowOf(web(player, 3)).getLastLoadedUrl());
		click(player, "主题");
		assertEquals("javascript:setViewMode('0')", shadowOf(web(player, 3)).getLastLoadedUrl());

		click(player, "分享");
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing() && find(share.getContentView(), "新浪微博") != null);

		player.onBackPressed();
		c.pause().stop().destroy();
		// Leaving and destroying the player must ask ClearCacheService to delete exactly the
		// workspace the pages were read from.
		assertEquals(workspace.getAbsolutePath(), service(ClearCacheService.class).getStringExtra(ClearCacheService.KEY_CACHE_PATH));
	}

	@Test
	public void downloadsFromThePlayerThenReadsTheFileAtTheBookmark() throws Exception {
		Activity home = home();
		ActivityController<Activity> c = readFromDetail(home);
		swipe(c.get(), 3); // the article a001
		click(c.get(), "下载");
		// Waits up to 10 seconds for the msg_mag_finish_local toast or one ending in "下载完成".
		for (int t = 0; t < 100 && !ShadowToast.showedToast(c.get().getString(R.string.msg_mag_finish_local))
				&& (ShadowToast.getTextOfLatestToast() == null || !ShadowToast.getTextOfLatestToast().endsWith("下载完成")); t++)
			AppHost.run(100);
		String toast = ShadowToast.getTextOfLatestToast(); // done now, or by an earlier run in this sandbox
		assertTrue(toast, toast.endsWith("下载完成") || toast.equals(c.get().getString(R.string.msg_mag_finish_local)));
		c.get().onBackPressed();
		c.pause().stop().destroy();

		home.findViewById(R.id.common_menu_vme).performClick();
		AppHost.run(1000);
		ListView downloads = (ListView) home.findViewById(R.id.listview);
		View row = find(downloads, "城市生活 第1期");
		// performItemClick needs the list's direct child, so the search climbs from the matched
		// text to it.
		while (row.getParent() != downloads)
			row = (View) row.getParent();
		downloads.performItemClick(row, downloads.getPositionForView(row), 0);
		AlertDialog resume = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(resume.isShowing());
		// Accepting reopens the issue at its saved page, position 3, without fetching the issue
		// URL again, and with the download button disabled.
		resume.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		int mags = requests("GET /mag/1001.vmag");
		Activity player = showing(AppHost.nextController(5000)).get();
		assertEquals(3, pager(player).getCurrentItem());
		assertTrue(AppHost.texts(player).contains("2/3"));
		assertEquals(mags, requests("GET /mag/1001.vmag"));
		assertFalse(player.findViewById(R.id.download).isEnabled());
		DownloadManager.getInstance(home).deleteAllFinish(); // later tests download this issue again
	}

	@Test
	public void readsAnOldTypeIssueKnownByIdOnlyAndJumpsFromEitherCatalogPage() throws Exception {
		Activity home = home();
		click(home, "旧物不言"); // the row opens issue 1002 at its second page
		Activity player = showing(AppHost.nextController(10000)).get();
		assertTrue(requests("andrd_getMagazine.jsp?vmagid=1002") > 0);
		assertEquals(3, pager(player).getCurrentItem()); // two catalog pages, the cover, a001
		assertTrue(AppHost.texts(player).contains("2/3"));

		click(player, "目录");
		showing(player);
		assertEquals(0, pager(player).getCurrentItem());
		assertTrue(url(player, 0).endsWith("/catalog/index.html"));
		// The article's files lie beside the catalog directory, so their path comes from the
		// catalog URL without its scheme.
		File article = new File(url(player, 0).substring(7).replace("/catalog/index.html", "/a001"));
		assertTrue(new File(article, "p1.html").exists() && new File(article, "x1.css").exists());
		assertPageScript(new File(article, "x1.js"));
		((CatalogJsInterface) shadowOf(web(player, 0)).getJavascriptInterface("Android")).actionForwardPage("a002/p1.html");
		showing(player);
		assertEquals(4, pager(player).getCurrentItem());
		assertTrue(AppHost.texts(player).contains("3/3"));

		click(player, "目录");
		swipe(player, 1);
		assertTrue(url(player, 1), url(player, 1).endsWith("/catalog/index2.html"));
	}

	@Test
	public void pagesShowTheIssuesAdsWhoseHotSpotsOpenWhatTheyPointTo() throws Exception {
		Activity player = readFromDetail(home()).get();
		swipe(player, 2); // the ad inserted as the second page
		// Waits up to 10 seconds for the ad's ImageView, whose picture is requested from the
		// server.
		for (int t = 0; t < 100 && first(page(player, 2), ImageView.class) == null; t++)
			AppHost.run(100);
		assertTrue(requests("GET /img/480x800/ad2001.png") > 0);
		View picture = first(page(player, 2), ImageView.class);
		((ViewGroup) picture.getParent()).getChildAt(1).performClick(); // its hot spot, laid over the picture
		Intent browse = shadowOf(player).getNextStartedActivity();
		assertEquals(BrowseActivity.class.getName(), browse.getComponent().getClassName());

		swipe(player, 3);
		View banner = page(player, 3).findViewById(R.id.banner_imageview);
		assertTrue(banner.isShown());
		banner.performClick();
		Intent topic = shadowOf(player).getNextStartedActivity();
		assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals("9", topic.getStringExtra("topicId"));
	}

	@Test
	public void anAdWithAnEmptyPageNumberDoesNotLoseTheIssuesAds() throws Exception {
		// Parses the ad XML directly, with no server; the first entry's pagenumber is empty.
		AdLoader loader = new AdLoader();
		loader.parserAdXml("<adlist><adinfo><id>2002</id><name>横幅广告</name><position>2</position><pagenumber></pagenumber>"
				+ "<pic1>http://127.0.0.1/img/480x80/ad2002.png</pic1></adinfo>"
				+ "<adinfo><id>2001</id><name>插页广告</name><position>3</position><pagenumber>2</pagenumber>"
				+ "<pic1>http://127.0.0.1/img/480x800/ad2001.png</pic1></adinfo></adlist>");
		// Both entries survive the empty field: the first keeps position 2, and the second keeps
		// id 2001 and page number 2.
		assertEquals(2, loader.getAdList().size());
		assertEquals(2, loader.getAdList().get(0).position);
		assertEquals(2001, loader.getAdList().get(1).id);
		assertEquals(2, loader.getAdList().get(1).pagenumber);
	}

	@Test
	public void aRecreatedPlayerStaysOnItsPage() throws Exception {
		ActivityController<Activity> c = readFromDetail(home());
		swipe(c.get(), 4);
		// recreate() rebuilds the activity from its saved state, as on a configuration change, and
		// the pages are then let load again.
		c.recreate();
		showing(c);
		assertEquals(4, pager(c.get()).getCurrentItem());
		assertTrue(AppHost.texts(c.get()).contains("3/3"));
	}
}
