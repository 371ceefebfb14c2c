/*
 * Drives MagazineDetailActivity for issue 1001 through reading, downloading, toggling the brand
 * subscription, the related-issue galleries, resuming from a bookmark, and the back path of a
 * detail opened by a push. Each step is checked by the request the app sent, the text shown or the
 * intent it started; started() reads those intents in launch order.
 */
package viva.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Gallery;
import android.widget.TextView;
import solnorix.reader.R;
import viva.android.player.VPlayerActivity;
import viva.reader.AppHost;
import viva.reader.SplashActivity;
import viva.reader.receivers.PushReceiver;

@RunWith(RobolectricTestRunner.class)
public class MagazineDetailActivityTest {

	/** The detail of issue 1001, opened from its row on home. */
	private static Activity detail() throws Exception {
		Activity detail = AppHost.detail(AppHost.home(), "推荐", "老街的早晨");
		// The class check fails each test at once if the row opened some other screen.
		assertEquals(MagazineDetailActivity.class, detail.getClass());
		return detail;
	}

	private static Intent started() {
		// Robolectric returns and removes the oldest started intent not yet read, so each call
		// consumes one launch; null means nothing was started since the last read.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void theDetailShowsTheIssueAndReadsDownloadsSubscribesAndOpensARelatedIssue() throws Exception {
		Activity detail = detail();
		assertTrue(AppHost.last("andrd_getView.jsp").contains("vmagid=1001&pid=zhuanqu"));
		assertTrue(AppHost.texts(detail).containsAll(Arrays.asList("城市生活", "第1期", "老街的早晨，和一条街的十年。")));

		detail.findViewById(R.id.read).performClick();
		assertEquals(VPlayerActivity.class.getName(), started().getComponent().getClassName());

		detail.findViewById(R.id.download).performClick();
		AppHost.run(1000);
		assertTrue(ShadowToast.showedToast("已加入下载列表"));
		assertTrue(AppHost.server.requests().contains("GET /mag/1001.vmag"));

		TextView order = (TextView) detail.findViewById(R.id.order);
		// Two passes leave the subscription as it began. Starting from 订阅, the first pass expects
		// 取消订阅 and type=0 and the second 订阅 and type=1; starting subscribed runs the same steps in
		// the other order.
		for (int i = 0; i < 2; i++) {
			boolean subscribed = order.getText().toString().equals("取消订阅");
			order.performClick();
			AppHost.run(1000);
			assertEquals(subscribed ? "订阅" : "取消订阅", order.getText().toString());
			assertTrue(AppHost.last("subscribe.jsp").contains("bid=501&type=" + (subscribed ? 1 : 0)));
		}

		detail.findViewById(R.id.magazine_detail_relate_button).performClick();
		Gallery sameSort = (Gallery) detail.findViewById(R.id.relationGallery), previous = (Gallery) detail.findViewById(R.id.pre_relationGallery);
		assertEquals(3, sameSort.getCount());
		assertEquals(5, previous.getCount());
		// Position 0 of the previous-issues gallery is expected to be issue 1009; opening it
		// starts SmoothActivity and finishes this detail.
		previous.performItemClick(previous.getSelectedView(), 0, 0);
		Intent smooth = started();
		assertEquals(SmoothActivity.class.getName(), smooth.getComponent().getClassName());
		assertEquals("1009", smooth.getStringExtra("vmagid"));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void readingAgainOffersToResumeWhereThePlayerWasLeftAndBackTheRelatedIssuesShow() throws Exception {
		Activity detail = detail();
		detail.findViewById(R.id.read).performClick();
		ActivityController<VPlayerActivity> player = Robolectric.buildActivity(VPlayerActivity.class, started()).setup();
		AppHost.run(2000);
		((ViewPager) player.get().findViewById(R.id.viewpager)).setCurrentItem(3);
		AppHost.run(500);
		// Moving the pager to item 3 and then taking the player through pause, stop and destroy
		// leaves the bookmark the second read offers to resume.
		player.pause().stop().destroy();

		detail.findViewById(R.id.read).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(detail.getString(R.string.book_mark_info), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.run(100);
		Intent resumed = started();
		// Pager item 3 comes back as page number 1 in the resumed intent; -1 is only the default
		// when the extra is missing.
		assertEquals(1, resumed.getIntExtra(VPlayerActivity.KEY_PAGE_NUM, -1));

		// The resumed player is closed the same way, so the detail is in front again before its
		// related issues are checked.
		Robolectric.buildActivity(VPlayerActivity.class, resumed).setup().pause().stop().destroy();
		detail.findViewById(R.id.magazine_detail_relate_button).performClick();
		Gallery sameSort = (Gallery) detail.findViewById(R.id.relationGallery);
		assertTrue(sameSort.isShown());
		assertEquals(3, sameSort.getCount());
	}

	@Test
	public void aDetailOpenedFromAPushNotificationGoesBackToTheAppsStart() throws Exception {
		// The intent carries the view action, issue 1002, an item id and CLEAR_TOP; SmoothActivity
		// is expected to pass it on to the detail.
		Intent push = new Intent(PushReceiver.ACTION_ODP_VIEW).setClass(RuntimeEnvironment.getApplication(), SmoothActivity.class)
				.putExtra("vmagid", "1002").putExtra("key_odp_item_id", "7").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Robolectric.buildActivity(SmoothActivity.class, push).setup();
		Activity detail = AppHost.next(10000);
		assertEquals(MagazineDetailActivity.class, detail.getClass());
		detail.findViewById(R.id.close_common).performClick();
		// Closing this detail starts SplashActivity as well as finishing the detail.
		assertEquals(SplashActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(detail.isFinishing());
	}
}
