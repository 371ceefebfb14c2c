/*
 * Drives the home screen's rows and banners and records, through started, which activity or intent
 * each tap launched, reduced to a short text. Those texts are compared as one list. started drains
 * the queue of started activities after reading the next one, so each call reports only what the
 * latest tap launched. Tests call it once before tapping to empty what opening home left behind.
 * Other checks read the shared server's requests, the download manager's records, and the toast
 * shown once both networks are marked disconnected.
 */
package viva.reader.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.widget.Gallery;
import android.widget.ListView;
import solnorix.reader.R;
import viva.reader.AppHost;
import viva.util.download.DownloadManager;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

	/** The activity the app started last, with its action, data and plain extras. */
	static String started() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null)
			return null;
		// A named component is cut to the class name after its last dot, so a.b.SmoothActivity
		// gives SmoothActivity; an implicit intent shows its action instead.
		StringBuilder sb = new StringBuilder(intent.getComponent() == null ? intent.getAction()
				: intent.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		if (intent.getData() != null)
			sb.append(' ').append(intent.getData().toString().replace(AppHost.server.url(), ""));
		// A TreeSet prints the keys in sorted order whatever the bundle order; extras that are not
		// strings, numbers or booleans are left out.
		for (String key : new TreeSet<String>(intent.getExtras() == null ? new TreeSet<String>() : intent.getExtras().keySet())) {
			Object value = intent.getExtras().get(key);
			if (value instanceof String || value instanceof Number || value instanceof Boolean)
				sb.append(' ').append(key).append('=').append(value);
		}
		// Empties the rest of the queue so the next call starts fresh, even when a tap started
		// more than one activity.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
		return sb.toString();
	}

	static String tapBanner(Gallery banner, int i) throws Exception {
		// The banner is moved to item i first, so getSelectedView returns that item's view for the
		// click.
		banner.setSelection(i);
		AppHost.run(200);
		banner.performItemClick(banner.getSelectedView(), i, banner.getItemIdAtPosition(i));
		return started();
	}

	static String tapRow(ListView list, int i, String text) throws Exception {
		// With no text the whole row is clicked; otherwise AppHost.tap targets the part of the row
		// showing that text.
		if (text == null)
			AppHost.row(list, i).performClick();
		else
			AppHost.tap(AppHost.row(list, i), text);
		AppHost.run(2000);
		return started();
	}

	@Test
	public void eachActionOfARowStartsItsScreenOrIntentAndTheTapsAreReported() throws Exception {
		Activity home = AppHost.home();
		// Discards the activities started while home was opened.
		started();
		ListView list = (ListView) home.findViewById(R.id.topic_info_refresh_list);
		Gallery banner = (Gallery) AppHost.row(list, 1).findViewById(R.id.template05_flipper);
		List<String> seen = new ArrayList<String>();
		seen.add(tapBanner(banner, 0));
		seen.add(tapBanner(banner, 1));
		seen.add(tapBanner(banner, 2));
		seen.add(tapRow(list, 4, "旧时光"));
		Gallery covers = (Gallery) AppHost.row(list, 6).findViewById(R.id.template06_gallery);
		covers.performItemClick(covers.getSelectedView(), 0, 0);
		seen.add(started());
		seen.add(tapRow(list, 12, "你最想去哪里过年  投票"));
		seen.add(tapRow(list, 13, "订阅热线  4006001234"));
		seen.add(tapRow(list, 14, "编辑部博客  外部链接"));
		// The request count and zip-download count are saved so the effects of the next tap can be
		// told apart.
		int before = AppHost.server.requests().size(), zips = AppHost.requests("GET /mag/2001.zip");
		// This tap starts no activity; it is expected to start the issue download instead.
		assertNull(tapRow(list, 8, "潮流速递"));
		// Polls up to 50 times, 100 ms each, and stops as soon as a new zip request appears.
		for (int t = 0; t < 50 && AppHost.requests("GET /mag/2001.zip") == zips; t++)
			AppHost.run(100);
		String download = AppHost.server.requests().subList(before, AppHost.server.requests().size()).toString();
		// Switches to channel 1, whose rows replace the old ones, so the list is looked up again.
		home.findViewById(1).performClick();
		AppHost.run(2000);
		list = (ListView) home.findViewById(R.id.topic_info_refresh_list);
		seen.add(tapRow(list, 2, null));
		seen.add(tapRow(list, 3, null));
		seen.add(tapRow(list, 4, null));
		seen.add(tapRow(list, 10, "潮流速递"));
		assertEquals("[SmoothActivity blockId=101 pid=zhuanqu position=0 source=topic topicId=1 vmagid=1001,"
				+ " BrowseActivity /page/guide.html wap_name=阅读指南,"
				+ " TopicActivity topic=true topicId=9,"
				+ " VPlayerActivity cur_page_number=1,"
				+ " CoverActivity cover_title=城市生活 from=tipicActivity,"
				+ " VoteActivity vid=1,"
				+ " android.intent.action.CALL tel:4006001234,"
				+ " android.intent.action.VIEW /page/blog.html,"
				+ " android.intent.action.VIEW /page/video.html,"
				+ " android.intent.action.VIEW /page/audio.html,"
				+ " ArticleActivity,"
				+ " SmoothActivity blockId=204 magazineType=1 pid=zhuanqu position=0 source=topic topicId=2 vmagid=2001]", seen.toString());
		assertTrue(download, download.contains("andrd_cool_getView.jsp?vmagid=2001&pid=zhuanqu&pnum=0&topicid=1&blockid=104&source=topic&"));
		// fetched now, or listed already by an earlier test of this sandbox (the download records outlive a test)
		assertTrue(download, download.contains("GET /mag/2001.zip")
				|| home.getString(R.string.msg_mag_save_local).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		DownloadManager.getInstance(home).deleteAllDownload(); // later tests download this issue again
		DownloadManager.getInstance(home).deleteAllFinish();

		// Search is clicked before the records are read. The pattern lets any earlier ids precede
		// the eight listed ones, which must end the id list in that order.
		home.findViewById(R.id.common_menu_search).performClick();
		AppHost.run(2000);
		String reported = AppHost.server.records().toString();
		// (?s) lets .* span line breaks in the joined records.
		assertTrue(reported, reported.matches("(?s).*log uid \\d+ android_topic_[\\d,]*10101,10102,10103,10202,10301,10601,10602,10603:.*"));
	}

	@Test
	public void offlineATapOnlySaysSo() throws Exception {
		Activity home = AppHost.home();
		started();
		ListView list = (ListView) home.findViewById(R.id.topic_info_refresh_list);
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Both Wi-Fi and mobile are set to disconnected, so no connection type is left.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE })
			network.setNetworkInfo(type, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, type, 0, false, State.DISCONNECTED));
		// The vote row then starts nothing, and only the network-failure toast appears.
		assertNull(tapRow(list, 12, "你最想去哪里过年  投票"));
		assertEquals(home.getString(R.string.msg_network_failure), ShadowToast.getTextOfLatestToast());
	}
}
