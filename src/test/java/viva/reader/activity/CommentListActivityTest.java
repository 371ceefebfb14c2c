/*
 * Opens the comment list from the article player and checks listing, posting, failure and paging
 * against the test server. comments() moves the player's pager to a page, taps its comment button
 * and takes the next started activity. post() types text and taps the post button. Both then run
 * the app's clock, so that replies and dialogs arrive before the test reads the screen. The second
 * test first posts 30 comments on article a002 straight to the server's comment endpoint, so that
 * the list needs a second page.
 */
package viva.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import solnorix.reader.R;
import viva.reader.AppHost;

@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {

	/** The player's comment button on the page at the given position of issue 1001 (3: article a001, 4: a002). */
	private static Activity comments(int position) throws Exception {
		Activity player = AppHost.readArticle();
		((ViewPager) player.findViewById(R.id.viewpager)).setCurrentItem(position);
		AppHost.run(1000);
		player.findViewById(R.id.comment).performClick();
		Activity comments = AppHost.next(10000);
		AppHost.run(2000);
		return comments;
	}

	/**
	 * Callers read ShadowDialog.getLatestDialog() right after this, so the 2000 of app time must
	 * be long enough for the reply and its dialog.
	 */
	private static void post(Activity comments, String text) throws InterruptedException {
		((EditText) comments.findViewById(R.id.comment_list_edittext)).setText(text);
		comments.findViewById(R.id.comment_list_postcomment_button).performClick();
		AppHost.run(2000);
	}

	@Test
	public void theArticlesCommentsShowAndAPostedOneJoinsThem() throws Exception {
		Activity comments = comments(3);
		assertEquals(CommentListActivity.class, comments.getClass());
		List<String> texts = AppHost.texts(comments);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("城市生活 第1期", "阿山", "照片很美。", "小鱼", "写得真好，想去。")));
		// The list request must name issue 1001, article a001, the first page and a page size of
		// 25. The check is split around uid= so that its value is not fixed.
		assertTrue(AppHost.server.requests().toString().contains("andrd_getComment.jsp?vmagid=1001&uid=")
				&& AppHost.server.requests().toString().contains("&articleid=a001&pageindex=1&pagesize=25"));

		post(comments, "码头的照片拍得好");
		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(comments.getString(R.string.comment_success), shadowOf(done).getMessage().toString());
		// Closing the success dialog lets the list reload. The new comment must then follow the
		// row text "3" and come before the older "照片很美。", so a posted comment goes to the top.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.run(2000);
		texts = AppHost.texts(comments);
		assertEquals("码头的照片拍得好", texts.get(texts.indexOf("3") + 1));
		assertTrue(texts.indexOf("码头的照片拍得好") < texts.indexOf("照片很美。"));
	}

	@Test
	public void aBlankCommentCannotBePostedAFailedPostSaysSoAndMoreCommentsLoadBelowTheFirst25() throws Exception {
		// Thirty comments, c1 to c30, are sent to the server for a002 before the list opens. The
		// first page of 25 is then full and 5 remain.
		for (int i = 1; i <= 30; i++)
			new URL(AppHost.server.url() + "/DataService/interface/andrd_vMagcomment.jsp?vmagid=1001&articleid=a002&uid=7&content=c" + i)
					.openStream().close();
		Activity comments = comments(4);
		((EditText) comments.findViewById(R.id.comment_list_edittext)).setText("   ");
		// Whitespace alone leaves the post button disabled, so a blank comment is never sent.
		assertFalse(comments.findViewById(R.id.comment_list_postcomment_button).isEnabled());

		// The server is down only for this post, so the post fails. The finally block restores the
		// server even if post throws, so later steps and tests find it working.
		AppHost.server.down = true;
		try {
			post(comments, "没有网也想评论");
		} finally {
			AppHost.server.down = false;
		}
		AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(comments.getString(R.string.tip_comment_faild), shadowOf(failed).getMessage().toString());
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		ListView list = (ListView) comments.findViewById(android.R.id.list);
		assertEquals(25, list.getCount());
		// Scrolling to the last loaded row and then past it brings the footer "点击加载更多" into view,
		// so it can be found and clicked.
		list.smoothScrollToPosition(24);
		AppHost.run(2000);
		list.setSelection(25);
		AppHost.run(500);
		AppHost.findStarting(list, "点击加载更多").performClick();
		AppHost.run(2000);
		assertEquals(30, list.getCount());
		// The second request starts at pageindex 26, one past the 25 comments already shown. The
		// index therefore counts comments rather than pages.
		assertTrue(AppHost.server.requests().toString().contains("&articleid=a002&pageindex=26&pagesize=25"));
		list.setSelection(29);
		AppHost.run(500);
		List<String> texts = AppHost.texts(comments);
		// c1, the earliest comment sent, shows last: after the row text "1" at the thirtieth
		// position.
		assertEquals("c1", texts.get(texts.indexOf("1") + 1));
	}
}
