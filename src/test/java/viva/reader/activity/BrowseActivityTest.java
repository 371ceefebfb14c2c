/*
 * Opens the in-app browser from the banner gallery in row 1 of home's list and checks its page,
 * title, reload, how link loads are handed to other apps or kept in the view, and how close goes
 * back before it finishes. The test calls the web view's chrome and view clients itself and reads
 * the recorded calls from ShadowWebView.
 */
package viva.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;
import solnorix.reader.R;
import viva.reader.AppHost;

@RunWith(RobolectricTestRunner.class)
public class BrowseActivityTest {

	/**
	 * Pops the next started activity's intent and formats it as "action data type", for example
	 * "android.intent.action.DIAL tel:4006001234 null"; each call consumes one intent, so checks
	 * must follow each link in turn.
	 */
	static String handedOut() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent.getAction() + " " + intent.getData() + " " + intent.getType();
	}

	@Test
	public void anInAppLinkShowsThePageWhichRefreshesAndClosesAndHandsOutMediaAppsAndPhones() throws Exception {
		Activity home = AppHost.home();
		Gallery banner = (Gallery) AppHost.row((ListView) home.findViewById(R.id.topic_info_refresh_list), 1)
				.findViewById(R.id.template05_flipper);
		// The gallery is moved to item 1 first so that the selected view passed to the click
		// belongs to that item.
		banner.setSelection(1);
		AppHost.run(200);
		banner.performItemClick(banner.getSelectedView(), 1, 1);
		Activity browse = AppHost.next(5000);
		WebView web = (WebView) browse.findViewById(R.id.web_view);
		ShadowWebView page = shadowOf(web);
		String host = AppHost.server.url();
		assertEquals(host + "/page/guide.html", page.getLastLoadedUrl());
		TextView title = (TextView) browse.findViewById(R.id.common_title_textview);
		// Until the page reports progress, the title shows the app's placeholder string.
		assertEquals(browse.getString(R.string.webview_title), title.getText().toString());
		page.getWebChromeClient().onProgressChanged(web, 100);
		assertEquals("阅读指南", title.getText().toString());
		browse.findViewById(R.id.browse_layout_reflash).performClick();
		// The refresh button must reload the web view exactly once.
		assertEquals(1, page.getReloadInvocations());

		WebViewClient client = page.getWebViewClient();
		// Media and APK links are handed out as VIEW intents, with a MIME type for video and audio
		// and none for the APK.
		client.shouldOverrideUrlLoading(web, host + "/page/clip.mp4");
		assertEquals("android.intent.action.VIEW " + host + "/page/clip.mp4 video/mp4", handedOut());
		client.shouldOverrideUrlLoading(web, host + "/page/song.mp3");
		assertEquals("android.intent.action.VIEW " + host + "/page/song.mp3 audio/mp3", handedOut());
		client.shouldOverrideUrlLoading(web, host + "/page/reader.apk");
		assertEquals("android.intent.action.VIEW " + host + "/page/reader.apk null", handedOut());
		client.shouldOverrideUrlLoading(web, "tel:4006001234");
		assertEquals("android.intent.action.DIAL tel:4006001234 null", handedOut());
		// A plain HTML link stays in the view: it becomes the last loaded URL and no intent is
		// started.
		client.shouldOverrideUrlLoading(web, host + "/page/blog.html");
		assertEquals(host + "/page/blog.html", page.getLastLoadedUrl());

		// While the page has history, close only goes back one page and the activity stays.
		page.setCanGoBack(true);
		browse.findViewById(R.id.close_common).performClick();
		assertEquals(1, page.getGoBackInvocations());
		assertFalse(browse.isFinishing());
		page.setCanGoBack(false);
		browse.findViewById(R.id.close_common).performClick();
		assertTrue(browse.isFinishing());
	}
}
