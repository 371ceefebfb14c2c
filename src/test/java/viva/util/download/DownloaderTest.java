package viva.util.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.widget.Gallery;
import solnorix.reader.R;
import viva.reader.AppHost;
import viva.reader.activity.DownloadPage;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

	private int from; // the stand-in's requests before this test's downloads (earlier tests may have fetched these issues)

	private boolean requested(String vmagid) {
		List<String> requests = AppHost.server.requests();
		return requests.subList(from, requests.size()).contains("GET /mag/" + vmagid + ".vmag");
	}

	@Test
	public void atMostTwoDownloadsRunAtOnceAndTheNextQueuedOneStartsWhenOneEnds() throws Exception {
		Activity covers = AppHost.brandCovers(AppHost.home());
		DownloadManager downloads = DownloadManager.getInstance(covers);
		downloads.deleteAllDownload(); // none left by earlier tests
		from = AppHost.server.requests().size();
		AppHost.server.hold(true); // the issue files' bodies wait until the end of this block
		try {
			for (int position = 2; position <= 4; position++) {
				((Gallery) covers.findViewById(R.id.covers)).setSelection(position);
				AppHost.run(200);
				covers.findViewById(R.id.download).performClick();
				AppHost.run(400);
			}
			for (int t = 0; !(requested("1007") && requested("1005")); t += 100) {
				assertTrue("the first two downloads never start", t < 20000);
				AppHost.run(100);
			}
			assertEquals(false, requested("1004"));
			assertEquals(102, downloads.getDownloadById("1004").status); // queued, stored as stopped
		} finally {
			AppHost.server.hold(false);
		}
		for (int t = 0; !downloads.isFinishDownload("1004"); t += 100) {
			assertTrue("the third download never ends", t < 20000);
			AppHost.run(100);
		}
		assertTrue(requested("1004"));
		downloads.deleteAllFinish(); // later tests download these issues again
	}

	/** An issue of brand 501 as the app queues it from a cover, its file at the stand-in's /mag/VMAGID.vmag. */
	private static Download issue(String vmagid) {
		Download zine = new Download();
		zine.setId(vmagid);
		zine.setUrl(AppHost.server.url() + "/mag/" + vmagid + ".vmag");
		zine.setMagazineType(2);
		zine.setBrandId("501");
		zine.setBrandName("城市生活");
		zine.setPeriod(vmagid);
		zine.setTitle(vmagid);
		return zine;
	}

	@Test
	public void aFailedDownloadGivesItsPlaceToTheNextQueuedOne() throws Exception {
		Activity home = AppHost.home();
		DownloadManager downloads = DownloadManager.getInstance(home);
		downloads.deleteAllDownload(); // none left by earlier tests, finished ones too
		downloads.deleteAllFinish();
		from = AppHost.server.requests().size();
		AppHost.server.hold(true); // 1008 keeps running
		try {
			DownloadPage.addTask(home, issue("1008"), null);
			DownloadPage.addTask(home, issue("9999"), null); // the stand-in has no such issue: 404
			DownloadPage.addTask(home, issue("1009"), null); // queued
			for (int t = 0; downloads.getDownloadById("9999").status != 104; t += 100) {
				assertTrue("the second download never fails", t < 20000);
				AppHost.run(100);
			}
			for (int t = 0; !requested("1009"); t += 100) {
				assertTrue("the queued download never starts after the failed one", t < 5000);
				AppHost.run(100);
			}
			assertEquals(false, downloads.isFinishDownload("1008"));
		} finally {
			AppHost.server.hold(false);
			for (int t = 0; t < 20000 && !(downloads.isFinishDownload("1008") && downloads.isFinishDownload("1009")); t += 100)
				AppHost.run(100);
			downloads.deleteAllDownload(); // later tests start without these, finished ones too
			downloads.deleteAllFinish();
		}
	}
}
