package viva.util.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.widget.Gallery;
import solnorix.reader.R;
import viva.reader.AppHost;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

	private static boolean requested(String vmagid) {
		return AppHost.server.requests().contains("GET /mag/" + vmagid + ".vmag");
	}

	@Test
	public void atMostTwoDownloadsRunAtOnceAndTheNextQueuedOneStartsWhenOneEnds() throws Exception {
		Activity covers = AppHost.brandCovers(AppHost.home());
		AppHost.server.slowMillis = 1000;
		try {
			for (int position = 2; position <= 4; position++) {
				((Gallery) covers.findViewById(R.id.covers)).setSelection(position);
				AppHost.run(200);
				covers.findViewById(R.id.download).performClick();
				AppHost.run(400);
			}
			assertTrue(requested("1007") && requested("1005"));
			assertEquals(false, requested("1004"));
			for (int t = 0; !requested("1004"); t += 100) {
				assertTrue("the third download never starts", t < 20000);
				AppHost.run(100);
			}
			for (int t = 0; !DownloadManager.getInstance(covers).isFinishDownload("1004"); t += 100) {
				assertTrue("the third download never ends", t < 20000);
				AppHost.run(100);
			}
		} finally {
			AppHost.server.slowMillis = 0;
		}
	}
}
