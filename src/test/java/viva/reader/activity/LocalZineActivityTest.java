/*
 * Checks the offline path end to end. An issue is downloaded from its detail while the server is
 * up. Then, with the server marked down, a fresh launch must land on LocalZineActivity, whose list
 * shows the issue, opens it in the player from its local file and lets edit mode delete it. The
 * finally block clears the down flag so later tests see the server up again.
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

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import solnorix.reader.R;
import viva.android.player.VPlayerActivity;
import viva.reader.AppHost;
import viva.reader.meta.ZineInfo;
import viva.util.download.Download;

@RunWith(RobolectricTestRunner.class)
public class LocalZineActivityTest {

	@Test
	public void withoutTheServerTheOfflineShelfListsADownloadedIssueAndOpensItsLocalFile() throws Exception {
		Activity detail = AppHost.detail(AppHost.home(), "推荐", "老街的早晨");
		detail.findViewById(R.id.download).performClick();
		// The wait gives the download time to complete, since the shelf later expects issue 1001
		// among its items.
		AppHost.run(2000);
		detail.findViewById(R.id.close_common).performClick();

		AppHost.server.down = true;
		try {
			AppHost.launch();
			Activity shelf = AppHost.next(30000);
			assertEquals(LocalZineActivity.class, shelf.getClass());
			AppHost.run(500);
			ListView list = (ListView) shelf.findViewById(R.id.listview);
			int position = list.getHeaderViewsCount();
			// The scan starts past the header rows, which hold no Download item; if 1001 were
			// absent it would run off the list and fail with an exception.
			while (!((Download) list.getItemAtPosition(position)).getId().equals("1001"))
				position++;
			list.setSelection(position);
			AppHost.run(100);
			// Selecting scrolls the row into view; its child index is the adapter position minus
			// the first visible position, e.g. position 4 with first visible 2 is child 2.
			View row = list.getChildAt(position - list.getFirstVisiblePosition());
			assertTrue(AppHost.find(row, "第1期") != null);

			list.performItemClick(row, position, position);
			Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(VPlayerActivity.class.getName(), player.getComponent().getClassName());
			ZineInfo zine = (ZineInfo) player.getSerializableExtra(VPlayerActivity.KEY_ZINEINFO);
			assertTrue(zine.localUrl.endsWith("/magazine/download/mag1001.vmag"));

			shelf.findViewById(R.id.download_layout_edit_button).performClick();
			AppHost.run(100);
			list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.local_zine_list_item_delete).performClick();
			AppHost.run(200);
			for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++)
				assertFalse(((Download) list.getItemAtPosition(i)).getId().equals("1001"));
		} finally {
			AppHost.server.down = false;
		}
	}
}
