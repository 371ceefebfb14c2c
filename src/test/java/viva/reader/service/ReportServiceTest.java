package viva.reader.service;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import solnorix.reader.R;
import viva.reader.AppHost;

// ad hits and shows go to log.jsp; the time spent on each page of a magazine goes to andrd_userrecord.jsp when the reader leaves it.
@RunWith(RobolectricTestRunner.class)
public class ReportServiceTest {

	@Test
	public void aTapOnAHotSpotOfTheHomeAdIsReportedAsAHitAndTheTimeReadPerPageWhenThePlayerCloses() throws Exception {
		ViewGroup stub = (ViewGroup) AppHost.home().findViewById(R.id.ad_stub);
		ViewGroup ad = (ViewGroup) stub.getChildAt(stub.getChildCount() - 1);
		ad.getChildAt(2).performClick();
		AppHost.run(1000);
		assertTrue(AppHost.server.records().toString(), AppHost.server.records().toString().contains(" android_adhit_901,null,1,1;:"));

		Activity player = AppHost.next(10000);
		AppHost.run(2000);
		AppHost.pagesLoaded(player.getWindow().getDecorView());
		ViewPager pages = (ViewPager) player.findViewById(R.id.viewpager);
		for (int i = 0; i < pages.getAdapter().getCount(); i++) { // every page, the one with the banner ad among them
			pages.setCurrentItem(i);
			AppHost.run(500);
			AppHost.pagesLoaded(player.getWindow().getDecorView());
		}
		player.onBackPressed();
		AppHost.run(1000);
		String records = AppHost.server.records().toString();
		assertTrue(records, records.matches(".*userrecord uid \\d+ vmagid 1001 token \\d+ (\\w+,\\d+;)*a001,\\d+;.*"));
		assertTrue(records, records.contains(" android_adshow_2002,1001,0,"));
	}
}
