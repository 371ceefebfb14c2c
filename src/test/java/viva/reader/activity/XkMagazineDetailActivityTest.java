/*
 * Follows a cool issue from home's 更多 page to its detail, where download fetches the issue's zip
 * and a second tap only shows a read tip. It then goes to the download list in home's vme page,
 * where tapping the issue starts the external viewer on its unzipped folder. Another issue's
 * unzipped folder is created beforehand and must survive the opening of 2001. That folder and the
 * downloads are removed at the end.
 */
package viva.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import solnorix.reader.R;
import viva.reader.AppHost;
import viva.util.download.Download;
import viva.util.download.DownloadManager;

@RunWith(RobolectricTestRunner.class)
public class XkMagazineDetailActivityTest {

	@Test
	public void aCoolIssueIsDownloadedFromItsDetailThenOpensUnzippedInTheViewer() throws Exception {
		Activity home = AppHost.home();
		AppHost.tap(home.getWindow().getDecorView(), "更多");
		Activity more = AppHost.next(5000);
		AppHost.run(1500);
		AppHost.tap(more.getWindow().getDecorView(), "春日穿搭");
		AppHost.next(5000);
		// The tap starts one activity before the detail, so the first next is passed over and the
		// detail is the second.
		Activity detail = AppHost.next(10000);
		assertEquals(XkMagazineDetailActivity.class, detail.getClass());
		assertTrue(AppHost.last("andrd_cool_getView.jsp").contains("vmagid=2001"));
		assertTrue(AppHost.texts(detail).containsAll(Arrays.asList("潮流速递", "第3期", "下载阅读", "春日穿搭与小店探访。")));

		detail.findViewById(R.id.download).performClick();
		AppHost.run(2000);
		assertTrue(AppHost.last("getCoolMagazine.jsp").contains("vmagid=2001"));
		assertTrue(AppHost.server.requests().contains("GET /mag/2001.zip"));
		detail.findViewById(R.id.download).performClick();
		// A second tap after the download shows the read tip toast.
		assertEquals(detail.getString(R.string.xk_read_tip), ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.close_common).performClick();
		more.finish();
		// another cool issue, opened before, lies unzipped beside where 2001 goes
		File other = new File(Environment.getExternalStorageDirectory(), "solnorix/MAG/mag9999.zip/decode_finish");
		// mkdirs also creates mag9999.zip and its parent folders.
		other.mkdirs();

		home.findViewById(R.id.common_menu_vme).performClick();
		AppHost.run(1000);
		ListView page = (ListView) home.findViewById(R.id.listview);
		int position = page.getHeaderViewsCount();
		while (!((Download) page.getItemAtPosition(position)).getId().equals("2001"))
			position++;
		page.setSelection(position);
		AppHost.run(100);
		page.performItemClick(page.getChildAt(position - page.getFirstVisiblePosition()), position, position);
		AppHost.run(2000);
		Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.mstory.viewer.ViewerActivity", viewer.getAction());
		// ROOT_FOLDER names the unzipped folder, which must hold the decode_finish folder and
		// index.html__.
		File folder = new File(viewer.getStringExtra("ROOT_FOLDER"));
		assertTrue(new File(folder, "decode_finish").isDirectory());
		assertTrue(new File(folder, "index.html__").isFile());
		assertTrue("the other unzipped issue is gone", other.isDirectory());
		other.delete();
		// File.delete removes only empty directories, so decode_finish goes first, then
		// mag9999.zip.
		other.getParentFile().delete();
		DownloadManager.getInstance(home).deleteAllDownload(); // later tests download this issue again
		DownloadManager.getInstance(home).deleteAllFinish();
	}
}
