/*
 * Covers binding Sina or Tencent accounts, either in the settings drawer or in the middle of a
 * share. It then writes and sends the share text, and also sends by mail and WeChat. Results are
 * checked through toasts, the activities that open, and the server's requests and records, where
 * lastRecord and lastRequest read the newest matching entry. Tests that mark the server down for
 * one step clear the flag in finally so later steps and tests see it up.
 */
package viva.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ToggleButton;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import solnorix.reader.R;
import viva.reader.AppHost;

/** Sharing article a001 of issue 1001: the player's share button, then the share popup's buttons, as a person taps them. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/** Taps the player's share button and the popup's button with the given label; returns the activity that opens. */
	private static Activity share(Activity player, String label) throws Exception {
		tapShare(player, label);
		return AppHost.next(10000);
	}

	private static void tapShare(Activity player, String label) throws Exception {
		AppHost.tap(player.getWindow().getDecorView(), "分享");
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		AppHost.find(popup.getContentView(), label).performClick();
		// The popup must close once a button is chosen; one still showing fails here, before any
		// next activity is looked for.
		assertFalse(popup.isShowing());
	}

	/** The settings drawer, opened from home. */
	private static void settings(Activity home) throws InterruptedException {
		home.findViewById(R.id.icon_more).performClick();
		AppHost.frames(home, 1000);
	}

	/** The bind switch of the settings drawer's row with the given label. */
	private static ToggleButton bindSwitch(Activity home, String label) {
		// The label and the switch share a parent, so the row is reached by going one level up
		// from the label.
		return (ToggleButton) ((View) AppHost.findStarting(home.getWindow().getDecorView(), label).getParent()).findViewById(R.id.bind_switch);
	}

	private static void signInToSina(Dialog dialog, String user, String password) throws InterruptedException {
		((EditText) dialog.findViewById(R.id.username)).setText(user);
		((EditText) dialog.findViewById(R.id.password)).setText(password);
		dialog.findViewById(R.id.share_register_comfire).performClick();
		// The wait covers the sign-in request; callers then read the toast it left.
		AppHost.run(2000);
	}

	private static String lastRecord() {
		List<String> records = AppHost.server.records();
		for (int i = records.size() - 1; i >= 0; i--)
			if (!records.get(i).startsWith("log "))
				return records.get(i);
		return null;
	}

	@Test
	public void aSinaAccountBoundInTheSettingsSharesAnArticle() throws Exception {
		Activity home = AppHost.home();
		settings(home);
		bindSwitch(home, "新浪微博").performClick();
		signInToSina(ShadowDialog.getLatestDialog(), "reader", "pw1");
		assertEquals("授权成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(bindSwitch(home, "新浪微博").isChecked());
		// Records are matched by pattern because the uid is a number the test does not fix and the
		// follow flag may be either value.
		assertTrue(lastRecord(), lastRecord().matches("bind sina uid \\d+ user reader follow (true|false)"));

		// Leaves the settings drawer so readArticle starts from home.
		AppHost.findStarting(home.getWindow().getDecorView(), "返回").performClick();
		share(AppHost.readArticle(home), "新浪微博");
		// share returned the screen the popup opened; ShareContentActivity is the activity after
		// it.
		Activity content = AppHost.next(10000);
		assertEquals(ShareContentActivity.class, content.getClass());
		assertEquals("老街的早晨", ((EditText) content.findViewById(R.id.content_edit)).getText().toString());
		assertTrue(AppHost.texts(content).contains("95"));
		content.findViewById(R.id.share_text_button).performClick();
		AppHost.run(2000);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(content.isFinishing());
		assertTrue(lastRecord(), lastRecord().matches("share share.jsp uid \\d+ magid 1001 adid null id=reader&pw1&key=sina&username=reader&pwd=pw1: 老街的早晨"));
	}

	@Test
	public void aQuickDoubleTapOnTheShareButtonSharesOnce() throws Exception {
		Activity home = AppHost.home();
		settings(home);
		bindSwitch(home, "新浪微博").performClick();
		signInToSina(ShadowDialog.getLatestDialog(), "reader", "pw1");
		AppHost.findStarting(home.getWindow().getDecorView(), "返回").performClick();
		share(AppHost.readArticle(home), "新浪微博");
		Activity content = AppHost.next(10000);
		// The count is taken just before the two taps, so only their requests are measured; two
		// quick taps must add exactly one.
		int shares = AppHost.requests("/share.jsp");
		content.findViewById(R.id.share_text_button).performClick();
		content.findViewById(R.id.share_text_button).performClick();
		AppHost.run(3000);
		assertEquals(shares + 1, AppHost.requests("/share.jsp"));
	}

	@Test
	public void sharingToAnUnboundSinaAsksForTheAccountRefusesABlankOrFailedSignInThenGoesOnToTheShare() throws Exception {
		Activity router = share(AppHost.readArticle(), "新浪微博");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		signInToSina(dialog, "reader", "");
		// An empty password is refused with this toast, and the same dialog is used for the next
		// attempts.
		assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
		// With the server down, the same dialog must report the failed sign-in and stay open for
		// another attempt.
		AppHost.server.down = true;
		try {
			signInToSina(dialog, "reader", "pw2");
		} finally {
			AppHost.server.down = false;
		}
		assertEquals(router.getString(R.string.share_accected_faile), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		signInToSina(dialog, "reader", "pw2");
		assertEquals("授权成功!", ShadowToast.getTextOfLatestToast());
		// A successful sign-in finishes that first screen and goes on to ShareContentActivity.
		assertTrue(router.isFinishing());
		assertEquals(ShareContentActivity.class, AppHost.next(10000).getClass());
	}

	@Test
	public void aTencentAccountIsBoundThroughItsSignInPageDuringAShareAndTheArticleIsShared() throws Exception {
		share(AppHost.readArticle(), "腾讯微博");
		Activity tencent = AppHost.next(10000);
		assertEquals(TencentShareActivity.class, tencent.getClass());
		AppHost.run(1000);
		signInToTencent(tencent);
		assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
		assertTrue(tencent.isFinishing());
		Activity content = AppHost.next(10000);
		assertEquals(ShareContentActivity.class, content.getClass());
		((EditText) content.findViewById(R.id.content_edit)).setText("推荐这篇");
		content.findViewById(R.id.share_text_button).performClick();
		AppHost.run(2000);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(lastRecord(), lastRecord().matches("share shareTencent.jsp uid \\d+ magid 1001 adid null tencent \\w+: 推荐这篇"));
	}

	@Test
	public void aTencentBindFromTheSettingsIsAFirstBindAndAnExpiredTokenSendsTheReaderToBindAgain() throws Exception {
		Activity home = AppHost.home();
		settings(home);
		bindSwitch(home, "腾讯微博").performClick();
		signInToTencent(AppHost.next(10000));
		assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
		// A bind from the settings sends first=1; the rebind after the token expires sends
		// first=2.
		assertTrue(lastRequest("shareTencentAuth.jsp").contains("&first=1&"));

		// Expiring the tokens on the server makes the next Tencent share fail with the expired
		// message, which sends the reader to sign in again.
		AppHost.server.expireTencentTokens();
		AppHost.findStarting(home.getWindow().getDecorView(), "返回").performClick();
		share(AppHost.readArticle(home), "腾讯微博");
		Activity content = AppHost.next(10000);
		((EditText) content.findViewById(R.id.content_edit)).setText("再分享一次");
		content.findViewById(R.id.share_text_button).performClick();
		AppHost.run(2000);
		assertEquals("授权已过期，请重新授权", ShadowToast.getTextOfLatestToast());
		signInToTencent(AppHost.next(10000));
		assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
		assertTrue(lastRequest("shareTencentAuth.jsp").contains("&first=2&"));
	}

	@Test
	public void anArticleGoesOutByMailAndToWeChat() throws Exception {
		Activity player = AppHost.readArticle();
		share(player, "邮件");
		AppHost.run(1000);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The started intent is a chooser; the mail intent itself rides in its EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
		assertEquals("http://cms.example/ux1cms/x1/share/share.jsp?magId=1001&artId=a001&pageNo=1\n——来自畅读杂志",
				mail.getStringExtra(Intent.EXTRA_TEXT));
		// The records are matched as one string because the log entry with the uid and a counter
		// can sit anywhere in the list.
		assertTrue(AppHost.server.records().toString(), AppHost.server.records().toString().matches(".*log uid \\d+ android_emailshare_1001:\\d+.*"));

		// tapShare is used because no activity is awaited for WeChat; what was sent is read back
		// from the API instead.
		tapShare(player, "微信");
		SendMessageToWX.Req sent = WXAPIFactory.createWXAPI(player, null, false).getLastReq(); // what the WeChat app received
		assertEquals(0, sent.scene);
		assertEquals("http://cms.magreader.example/ux1cms/x1/share/share.jsp?magId=1001&artId=a001&pageNo=1",
				((WXWebpageObject) sent.message.mediaObject).webpageUrl);
	}

	/** The host's WebView for the Tencent sign-in page: it loads the page from the server and follows its redirect to the callback. */
	private static void signInToTencent(Activity tencent) throws Exception {
		AppHost.run(1000);
		WebView web = (WebView) tencent.findViewById(R.id.tencent_share_webview);
		// Fetches the page the WebView last loaded, straight from its URL.
		InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream();
		// With \A as the delimiter, the Scanner's single token is the whole body; an empty body
		// makes next() throw NoSuchElementException.
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		// Takes the URL from the meta refresh content="0;url=..." and unescapes &amp;; a page
		// without that tag leaves replaceAll returning the whole page.
		String callback = page.replaceAll("(?s).*content=\"0;url=([^\"]*)\".*", "$1").replace("&amp;", "&");
		// Handing the callback URL to the WebView client's onPageFinished is treated as the
		// redirect having been followed.
		shadowOf(web).getWebViewClient().onPageFinished(web, callback);
		AppHost.run(2000);
	}

	private static String lastRequest(String name) {
		List<String> requests = AppHost.server.requests();
		for (int i = requests.size() - 1; i >= 0; i--)
			if (requests.get(i).contains(name))
				return requests.get(i);
		return null;
	}
}
