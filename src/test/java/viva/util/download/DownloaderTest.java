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
	}
}
