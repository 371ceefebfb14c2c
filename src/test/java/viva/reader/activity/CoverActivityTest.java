/*
 * Checks the brand covers screen that AppHost.brandCovers opens from home. It covers the first
 * cover request for brand 501, the message dialog for a cover, toggling between the gallery and a
 * list, subscribing, downloading and reading the selected issue. A second test opens the covers
 * with the server down and still expects six list entries. A third selects the last cover of a
 * page and expects the next page. Assertions on AppHost.last read the query of the request for the
 * path given.
 */
package viva.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;
import solnorix.reader.R;
import viva.android.player.VPlayerActivity;
import viva.reader.AppHost;
import viva.reader.meta.ZineInfo;

@RunWith(RobolectricTestRunner.class)
public class CoverActivityTest {

	@Test
	public void theBrandsCoversListShowItsMessageAndSubscribeAndDownloadAndReadTheSelectedIssue() throws Exception {
		Activity covers = AppHost.brandCovers(AppHost.home());
		// Pages hold six covers, which matches the six entries expected later in the list and the
		// gallery.
		assertTrue(AppHost.last("andrd_getMaglistV2.jsp").contains("brandid=501&source=subscribe&pageindex=1&pagesize=6"));
		assertTrue(AppHost.texts(covers).containsAll(Arrays.asList("城市生活", "第7期", "第6期")));
		// Tapping the cover caption opens a message dialog; its text and close button are found in
		// that dialog's layout.
		AppHost.tap(covers.getWindow().getDecorView(), "城市生活第1期已出");
		Dialog message = ShadowDialog.getLatestDialog();
		assertTrue(message.isShowing());
		assertEquals("老街的早晨。", ((TextView) message.findViewById(R.id.activity_message_content)).getText().toString());
		message.findViewById(R.id.activity_message_close_button).performClick();

		// The title list button toggles: the first press shows the list and hides the gallery, and
		// the second press reverses that.
		covers.findViewById(R.id.actvity_cover_title_list_button).performClick();
		ListView list = (ListView) covers.findViewById(R.id.activity_cover_list);
		assertTrue(list.isShown() && !covers.findViewById(R.id.covers).isShown());
		assertEquals(6, list.getAdapter().getCount());
		covers.findViewById(R.id.actvity_cover_title_list_button).performClick();
		assertTrue(covers.findViewById(R.id.covers).isShown() && !list.isShown());

		TextView order = (TextView) covers.findViewById(R.id.order);
		// Each press flips the label and sends subscribe.jsp for brand 501. Cancelling sends
		// type=1 and subscribing sends type=0.
		assertEquals("取消订阅", order.getText().toString());
		order.performClick();
		AppHost.run(1000);
		assertEquals("订阅", order.getText().toString());
		assertTrue(AppHost.last("subscribe.jsp").contains("bid=501&type=1"));
		order.performClick();
		AppHost.run(1000);
		assertEquals("取消订阅", order.getText().toString());
		assertTrue(AppHost.last("subscribe.jsp").contains("bid=501&type=0"));

		covers.findViewById(R.id.download).performClick();
		AppHost.run(2000);
		// The download asks for issue 1009, the selected 第7期. Within 2000 of app time, both the
		// queued toast and the finished toast must have shown.
		assertTrue(AppHost.last("andrd_getMagazine.jsp").contains("vmagid=1009"));
		assertTrue(ShadowToast.showedToast("已加入下载列表") && ShadowToast.showedToast("城市生活第7期下载完成"));

		covers.findViewById(R.id.read).performClick();
		// Read starts the player with a ZineInfo for the same issue, 1009.
		Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("1009", ((ZineInfo) player.getSerializableExtra(VPlayerActivity.KEY_ZINEINFO)).vmagid);
	}

	@Test
	public void theListShowsTheCoversWhenItIsOpenedBeforeTheFirstPageArrives() throws Exception {
		// AppHost.brandCovers's steps, with the server down while the covers open: the first page does not arrive
		Activity home = AppHost.home();
		Activity detail = AppHost.detail(home, "推荐", "老街的早晨");
		TextView order = (TextView) detail.findViewById(R.id.order);
		// Subscribes only when the detail still shows the subscribe label, so the brand appears on
		// the subscriptions page whatever earlier tests left behind.
		if (order.getText().toString().equals(detail.getString(R.string.oder))) {
			order.performClick();
			AppHost.run(1000);
		}
		detail.findViewById(R.id.close_common).performClick();
		home.findViewById(R.id.common_menu_vme).performClick();
		AppHost.run(500);
		home.findViewById(R.id.vme_contain_order_button).performClick();
		AppHost.run(1500);
		Activity covers;
		// The server is down only while the covers activity opens, so its first page fails. It is
		// restored in finally even if opening throws.
		AppHost.server.down = true;
		try {
			AppHost.tap(home.findViewById(android.R.id.list), "城市生活");
			covers = AppHost.next(5000);
			AppHost.run(1500);
		} finally {
			AppHost.server.down = false;
		}
		// The gallery is empty because its page never arrived. The list, opened once the server is
		// back, must still show six entries.
		assertEquals(0, ((Gallery) covers.findViewById(R.id.covers)).getCount());
		covers.findViewById(R.id.actvity_cover_title_list_button).performClick();
		AppHost.run(1500);
		ListView list = (ListView) covers.findViewById(R.id.activity_cover_list);
		assertTrue(list.isShown());
		assertEquals(6, list.getCount());
	}

	@Test
	public void reachingTheLastCoverLoadsTheNextPage() throws Exception {
		Activity covers = AppHost.brandCovers(AppHost.home());
		Gallery gallery = (Gallery) covers.findViewById(R.id.covers);
		assertEquals(6, gallery.getCount());
		// Selecting index 5, the sixth and last cover of the first page, must request pageindex=7
		// (6 shown + 1). The gallery then holds 7 covers.
		gallery.setSelection(5);
		AppHost.run(1500);
		assertTrue(AppHost.last("andrd_getMaglistV2.jsp").contains("pageindex=7&pagesize=6"));
		assertEquals(7, gallery.getCount());
	}
}
