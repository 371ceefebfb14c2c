/*
 * Exercises the download page in the home screen's personal section. It queues an issue, shows its
 * progress, pauses and resumes with a ranged request, opens the finished file in the player,
 * deletes a finished issue, sorts, and reacts to deletions made elsewhere. The helpers read the
 * page's ListView: finished() maps the rows after the headers to Download ids, untilFinished()
 * polls the app clock until an id appears, finishedRow() scrolls a finished row into view, and
 * row() climbs from a caption to the task row holding a progress bar. served() fetches an issue
 * file straight from the test server so the local copy can be compared byte for byte.
 */
package viva.reader.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.ProgressBar;
import solnorix.reader.R;
import viva.android.player.VPlayerActivity;
import viva.reader.AppHost;
import viva.reader.meta.ZineInfo;
import viva.reader.system.ProductConfiguration;
import viva.util.MD5;
import viva.util.download.Download;
import viva.util.download.DownloadManager;

@RunWith(RobolectricTestRunner.class)
public class DownloadPageTest {

	/** The ids of the finished magazines the download page lists, in its order. */
	private static List<String> finished(ListView page) {
		List<String> ids = new ArrayList<String>();
		// Header rows are skipped, and every item after them is cast to Download, so the adapter
		// must hold only Download items past the headers.
		for (int i = page.getHeaderViewsCount(); i < page.getCount(); i++)
			ids.add(((Download) page.getItemAtPosition(i)).getId());
		return ids;
	}

	/** Waits (at most 20 s of the app's time) until the download page lists the magazine as finished. */
	private static void untilFinished(ListView page, String vmagid) throws InterruptedException {
		// Checks once per 100 of app time. The assert fails once t reaches 20000, which is after
		// 200 checks.
		for (int t = 0; !finished(page).contains(vmagid); t += 100) {
			assertTrue(vmagid + " never finishes", t < 20000);
			AppHost.run(100);
		}
	}

	/** The row of the finished magazine, scrolled into view. */
	private static View finishedRow(ListView page, String vmagid) throws InterruptedException {
		// The position is the header count plus the index among finished rows; an id that is
		// missing gives -1. getChildAt needs the offset from the first visible position, because
		// only visible rows are children.
		int position = page.getHeaderViewsCount() + finished(page).indexOf(vmagid);
		page.setSelection(position);
		AppHost.run(100);
		return page.getChildAt(position - page.getFirstVisiblePosition());
	}

	/** Downloads the issue from its detail, opened from its row in the channel. */
	private static void download(Activity home, String channel, String row) throws Exception {
		Activity detail = AppHost.detail(home, channel, row);
		detail.findViewById(R.id.download).performClick();
		AppHost.run(1000);
		detail.findViewById(R.id.close_common).performClick();
	}

	/** The task row (in the list's head) showing the caption. */
	private static View row(View page, String caption) {
		View view = AppHost.find(page, caption);
		// Climbs from the caption's view through its parents until one contains the progress bar,
		// which marks a task row.
		while (view.findViewById(R.id.downlaod_task_process) == null)
			view = (View) view.getParent();
		return view;
	}

	private static byte[] served(String vmagid) throws Exception {
		InputStream in = new URL(AppHost.server.url() + "/mag/" + vmagid + ".vmag").openStream();
		byte[] bytes = in.readAllBytes();
		in.close();
		return bytes;
	}

	@Test
	public void aQueuedDownloadShowsProgressPausesResumesFromWhereItStoppedAndOpensFromTheLocalFile() throws Exception {
		Activity home = AppHost.home();
		Activity covers = AppHost.brandCovers(home);
		((Gallery) covers.findViewById(R.id.covers)).setSelection(1);
		AppHost.server.hold(true); // the issue file goes out a part at a time, as the test lets it
		try {
			covers.findViewById(R.id.download).performClick();
			AppHost.run(1000);
			assertEquals("已加入下载列表", ShadowToast.getTextOfLatestToast());
			covers.finish();
			home.findViewById(R.id.vme_contain_download_button).performClick();
			ListView page = (ListView) home.findViewById(R.id.listview);
			ProgressBar progress = (ProgressBar) row(page, "第6期").findViewById(R.id.downlaod_task_process);
			// Polls until the bar leaves 0, failing after 20000 of app time. Parts of the held
			// file are released only when t is a multiple of 2000: at 0, 2000, 4000 and so on.
			for (int t = 0; progress.getProgress() == 0; t += 100) {
				assertTrue("no progress", t < 20000);
				if (t % 2000 == 0) // the app tells its progress at most once a second: a part each 2 s of its time (1 s of real time at least)
					AppHost.server.let();
				AppHost.run(100);
			}
			// The first tap pauses the task, and the progress read right after is the pause point.
			// The second tap, after the hold is lifted, resumes it.
			AppHost.tap(page, "第6期");
			int stopped = progress.getProgress();
			AppHost.server.hold(false);
			AppHost.run(1000);
			AppHost.tap(page, "第6期");
			untilFinished(page, "1008");
			// Checked after the issue finishes: the pause must have fallen strictly between 0 and
			// 100.
			assertTrue(stopped > 0 && stopped < 100);
		} finally {
			AppHost.server.hold(false);
		}
		// The last file request must carry a Range that starts at a nonzero byte, so the download
		// continued from where it stopped instead of starting over.
		assertTrue(AppHost.last("/mag/1008.vmag").matches("GET /mag/1008.vmag Range: bytes=[1-9][0-9]*-"));
		ListView page = (ListView) home.findViewById(R.id.listview);
		View row = finishedRow(page, "1008");
		page.performItemClick(row, page.getPositionForView(row), 0);
		Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VPlayerActivity.class.getName(), player.getComponent().getClassName());
		ZineInfo zine = (ZineInfo) player.getSerializableExtra(VPlayerActivity.KEY_ZINEINFO);
		// The player's ZineInfo.localUrl must name a file identical to the one the server serves.
		assertArrayEquals(served("1008"), Files.readAllBytes(new File(zine.localUrl).toPath()));
	}

	@Test
	public void deletingAFinishedMagazineRemovesItsRowRecordFileAndCachedCover() throws Exception {
		Activity home = AppHost.home();
		download(home, "推荐", "老街的早晨");
		home.findViewById(R.id.common_menu_vme).performClick();
		AppHost.run(1000);
		ListView page = (ListView) home.findViewById(R.id.listview);
		untilFinished(page, "1001");
		Download zine = DownloadManager.getInstance(home).getDownloadById("1001");
		// The cached cover's path is the cover directory plus "p_" plus the MD5 of the cover URL.
		// The loop below waits because the cover can appear after the row does.
		File cover = new File(ProductConfiguration.getCoverDirectoryPath() + "p_" + MD5.md5(zine.getCoverUrl()));
		View row = finishedRow(page, "1001");
		for (int t = 0; !cover.exists(); t += 100) {
			assertTrue("the cover is never cached", t < 10000);
			AppHost.run(100);
		}
		// Edit mode exposes each row's delete button.
		home.findViewById(R.id.download_layout_edit_button).performClick();
		AppHost.run(100);
		row.findViewById(R.id.local_zine_list_item_delete).performClick();
		AppHost.run(500);
		// Deletion must remove the row, the DownloadManager record, the file at getDestUri and the
		// cached cover.
		assertFalse(finished(page).contains("1001"));
		assertNull(DownloadManager.getInstance(home).getDownloadById("1001"));
		assertFalse(new File(zine.getDestUri()).exists());
		assertFalse(cover.exists());
	}

	@Test
	public void finishedMagazinesSortByBrandNameOrNewestFirstAndLeaveWhenDeletedElsewhere() throws Exception {
		Activity home = AppHost.home();
		download(home, "往期", "菜市场");
		download(home, "往期", "老照片");
		home.findViewById(R.id.common_menu_vme).performClick();
		AppHost.run(1000);
		ListView page = (ListView) home.findViewById(R.id.listview);
		untilFinished(page, "1003");
		untilFinished(page, "1006");
		home.findViewById(R.id.download_layout_sort_name).performClick();
		// Sorting by name puts 1003 before 1006; sorting by time puts 1006 at the top.
		assertTrue(finished(page).indexOf("1003") < finished(page).indexOf("1006"));
		home.findViewById(R.id.download_layout_sort_time).performClick();
		assertEquals("1006", finished(page).get(0));
		assertTrue(finished(page).indexOf("1006") < finished(page).indexOf("1003"));
		// The records are deleted without the page knowing. Only the ACTION_INVALIDATE_DOWNLOAD
		// broadcast makes the page reload, after which it must be empty.
		DownloadManager.getInstance(home).deleteAllFinish(); // as another screen may
		home.sendBroadcast(new Intent(VmeFragment.ACTION_INVALIDATE_DOWNLOAD));
		AppHost.run(500);
		assertTrue(finished(page).toString(), finished(page).isEmpty());
	}
}
