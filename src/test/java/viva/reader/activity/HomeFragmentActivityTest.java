/*
 * Tests the home screen activity: its tabs, the channel switch layer, the launch ad and its hot
 * spot, the optional update prompt, and quitting while a download runs. The local helpers collect
 * every text in a view tree, find the first view with exactly a given text (depth-first, null if
 * none), tap a tab and run 2000 of app time, and check and press a button of the latest alert
 * dialog. records(from) gives the server records added since a count, so each test compares only
 * what its own steps produced. runPingBack plays the system's part in starting and stopping the
 * report services, so the quit test can see the final upload.
 */
package viva.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;
import solnorix.reader.R;
import viva.android.player.VPlayerActivity;
import viva.util.download.DownloadManager;
import viva.reader.AppHost;
import viva.reader.meta.ZineInfo;
import viva.reader.service.PBackService;
import viva.reader.service.PingBackService;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentActivityTest {

	@Test
	public void tabsOpenTheirPagesAndTheirClicksAreReported() throws Exception {
		Activity home = AppHost.home();
		tab(home, R.id.common_menu_last);
		assertTrue(AppHost.texts(home).toString(), AppHost.texts(home).contains("去南方过冬"));
		tab(home, R.id.common_menu_search);
		assertTrue(AppHost.texts(home).containsAll(Arrays.asList("搜杂志", "热门搜索", "旅行")));
		tab(home, R.id.common_menu_vme);
		assertTrue(AppHost.texts(home).containsAll(Arrays.asList("下载", "订阅", "收藏", "消息")));
		tab(home, R.id.common_menu_brand);
		assertTrue(AppHost.texts(home).contains("老街的早晨"));
		String reports = AppHost.reports().toString();
		// Each code must appear as a "b1" value somewhere in the reported records.
		for (String code : new String[] { "01020008", "01020009", "01020005" })
			assertTrue(code, reports.contains("\"b1\":\"" + code + "\""));
	}

	@Test
	public void channelSwitchLayerListsTheMenuChangesTheChannelAndCloses() throws Exception {
		Activity home = AppHost.home();
		View layer = home.findViewById(R.id.channel_switch_root);
		home.findViewById(R.id.button_more).performClick();
		AppHost.frames(home, 1000);
		List<String> names = texts(layer);
		assertTrue(names.toString(), names.containsAll(Arrays.asList("推荐", "图文", "文章", "往期")));
		// The layer lists these channels, but not "热文".
		assertFalse(names.contains("热文"));
		withText(layer, "图文").performClick();
		AppHost.frames(home, 2000);
		// Picking a channel hides the layer and shows that channel's texts. Pressing back on the
		// reopened layer also hides it.
		assertEquals(View.GONE, layer.getVisibility());
		assertTrue(AppHost.texts(home).toString(), AppHost.texts(home).contains("视听"));
		home.findViewById(R.id.button_more).performClick();
		AppHost.frames(home, 1000);
		home.onBackPressed();
		AppHost.frames(home, 1000);
		assertEquals(View.GONE, layer.getVisibility());
	}

	@Test
	public void switchLayerChecksTheChannelPickedOnTheChannelBar() throws Exception {
		Activity home = AppHost.home();
		ViewGroup bar = (ViewGroup) home.findViewById(R.id.item_container);
		withText(bar, "图文").performClick();
		AppHost.run(1000);
		withText(bar, "推荐").performClick();
		AppHost.run(1000);
		View layer = home.findViewById(R.id.channel_switch_root);
		// Picks on the channel bar update the layer's checks: only the last pick, 推荐, is checked.
		assertTrue(((CheckedTextView) withText(layer, "推荐")).isChecked());
		assertFalse(((CheckedTextView) withText(layer, "图文")).isChecked());
	}

	@Test
	public void homeAdShowsAtStartItsHotSpotOpensTheIssueAtItsPageAndItsButtonClosesIt() throws Exception {
		Activity home = AppHost.home();
		int before = AppHost.server.records().size();
		// The ad is the stub's first child. Its child 2 is used as the hot spot and its child 1 as
		// the close button.
		ViewGroup ad = (ViewGroup) ((ViewGroup) home.findViewById(R.id.ad_stub)).getChildAt(0);
		assertTrue(ad.isShown());
		ad.getChildAt(2).performClick();
		Activity player = AppHost.next(5000);
		assertEquals(VPlayerActivity.class, player.getClass());
		assertEquals("1001", ((ZineInfo) player.getIntent().getSerializableExtra("zine_info")).vmagid);
		// The hot spot opens issue 1001 at page 1 through the "zine_info" and "cur_page_number"
		// extras. A missing page extra would read as -1.
		assertEquals(1, player.getIntent().getIntExtra("cur_page_number", -1));
		AppHost.run(1000);
		assertTrue(records(before), records(before).contains(" android_adhit_901,null,1,1;"));
		ad.getChildAt(1).performClick();
		assertNull(home.findViewById(R.id.ad_stub));
	}

	@Test
	public void homeAdClosesAfterFourSecondsAndWithTheOptionalUpdatePromptShowsAtMostThreeTimes() throws Exception {
		// Four launches in a row: the ad and the update prompt show on the first three only. After
		// 4500 of app time, past four seconds, the stub is always gone.
		for (int start = 1; start <= 4; start++) {
			Activity home = AppHost.home();
			assertEquals(start <= 3, home.findViewById(R.id.ad_stub) != null);
			assertEquals(start <= 3, ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			// Clears the latest dialog so the next launch's check sees only its own prompt.
			ShadowDialog.reset();
			AppHost.run(4500);
			assertNull(home.findViewById(R.id.ad_stub));
		}
	}

	@Test
	public void updatePromptAtLaunchOffersTheServersNewVersion() throws Exception {
		AppHost.home();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals("新版本：阅读更流畅，修正了若干问题。", ((TextView) prompt.findViewById(R.id.activity_message_content)).getText().toString());
		prompt.findViewById(R.id.activity_message_close_button).performClick();
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Closing the prompt opens the update page on the test server with ACTION_VIEW.
		assertEquals(AppHost.server.url() + "/page/update.html", view.getDataString());
	}

	@Test
	public void backWhileDownloadingOffersToPauseThenQuitFlushesThePingBackLog() throws Exception {
		Activity home = AppHost.home();
		home.findViewById(R.id.template01).performClick();
		// The first started activity is skipped; the second is the issue detail that has the
		// download button.
		AppHost.next(5000);
		Activity detail = AppHost.next(5000);
		// Holding the server keeps the download unfinished, so the back press finds it still
		// running.
		AppHost.server.hold(true);
		try {
			ShadowToast.reset();
			detail.findViewById(R.id.download).performClick();
			// Waits at most 50 steps of 100 for the queued toast.
			for (int t = 0; t < 50 && ShadowToast.getTextOfLatestToast() == null; t++)
				AppHost.run(100);
			detail.findViewById(R.id.close_common).performClick();
			AppHost.run(1000);
			home.onBackPressed();
			// The positive button pauses the downloads. The next dialog, starting "您本次阅读超过了", is
			// answered with the negative button, after which the home screen is finishing.
			clickLatest(AlertDialog.BUTTON_POSITIVE, "还有杂志正在下载，退出前是否暂停所有下载？");
		} finally {
			AppHost.server.hold(false);
		}
		clickLatest(AlertDialog.BUTTON_NEGATIVE, "您本次阅读超过了");
		assertTrue(home.isFinishing());
		// The count is taken before the services run, so only the upload's records are searched.
		// The loop waits at most 5000 for a "ping_back " record.
		int before = AppHost.server.records().size();
		runPingBack();
		for (int t = 0; t < 50 && !records(before).contains("ping_back "); t++)
			AppHost.run(100);
		assertTrue(records(before), records(before).contains("\"b1\":\"01300008\""));
		// Removes the paused download so that later tests in the same process start without it.
		DownloadManager.getInstance(home).deleteAllDownload(); // the paused download would stay for later tests
	}

	/** The server's records since the given count, as one text. */
	private static String records(int from) {
		List<String> records = AppHost.server.records();
		// from must not exceed the current number of records, or subList throws.
		return records.subList(from, records.size()).toString();
	}

	private static void tab(Activity home, int id) throws InterruptedException {
		home.findViewById(id).performClick();
		AppHost.run(2000);
	}

	private static void clickLatest(int button, String message) throws InterruptedException {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith(message));
		dialog.getButton(button).performClick();
		AppHost.run(200);
	}

	/** The system's part: PBackService takes the records it was started with and is destroyed when the app stops it; the upload it then starts runs. */
	private static void runPingBack() throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// One PBackService instance receives each started intent with a "record" extra, in order,
		// each with flags 0 and start id 1.
		ServiceController<PBackService> records = Robolectric.buildService(PBackService.class).create();
		for (Intent intent : app.getAllStartedServices())
			if (intent.hasExtra("record"))
				records.withIntent(intent).startCommand(0, 1);
		// Clearing the started services means the next one found is the upload started after
		// destroy.
		app.clearStartedServices();
		// The app must have stopped PBackService before the upload starts.
		assertEquals(PBackService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		records.destroy();
		Intent upload = null;
		// Polls at most 50 times 100 for the upload intent, then runs one start command of
		// PingBackService with it.
		for (int t = 0; t < 50 && (upload = app.getNextStartedService()) == null; t++)
			AppHost.run(100);
		assertEquals(PingBackService.class.getName(), upload.getComponent().getClassName());
		Robolectric.buildService(PingBackService.class, upload).create().startCommand(0, 1);
	}

	private static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		if (root instanceof TextView)
			texts.add(((TextView) root).getText().toString());
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
		return texts;
	}

	private static View withText(View root, String text) {
		// Only an exact match of the full text counts; the first match in depth-first order wins.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
