/*
 * Opens the message center from home's vme menu and checks the listed messages and the unread
 * badge. It then opens one message in its dialog, follows the dialog's link to BrowseActivity and
 * closes the dialog.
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

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import solnorix.reader.R;
import viva.reader.AppHost;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

	@Test
	public void theMessagesAreListedAndOneOpensInTheDialogWhoseLinkIsFollowed() throws Exception {
		Activity home = AppHost.home();
		home.findViewById(R.id.common_menu_vme).performClick();
		AppHost.run(1500);
		// Opening the vme menu is expected to fetch messageCenter.vxml with a GET.
		assertTrue(AppHost.last("messageCenter.vxml").startsWith("GET "));
		TextView unread = (TextView) home.findViewById(R.id.vme_contain_message_unread_button);
		assertTrue(unread.isShown());
		// The badge count is read before any message is opened, so the later check has a number to
		// compare against.
		int before = Integer.parseInt(unread.getText().toString());
		home.findViewById(R.id.vme_contain_message_button).performClick();
		AppHost.run(500);
		assertTrue(AppHost.texts(home).containsAll(Arrays.asList("欢迎使用", "新刊上架", "春节专题")));

		AppHost.tap(home.findViewById(R.id.fragment_message_center_listview), "欢迎使用");
		AppHost.run(500);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("欢迎使用", ((TextView) dialog.findViewById(R.id.activity_message_title)).getText().toString());
		assertEquals("欢迎来到杂志阅读器，点开看看使用指南。", ((TextView) dialog.findViewById(R.id.activity_message_content)).getText().toString());
		// The check allows the count to stay as well as drop, e.g. 3 before may be 3 or less
		// after.
		assertTrue(Integer.parseInt(unread.getText().toString()) <= before);

		dialog.findViewById(R.id.activity_message_linkin_button).performClick();
		Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BrowseActivity.class.getName(), link.getComponent().getClassName());
		// The data URL is built from the server's own address plus the guide page path.
		assertEquals(AppHost.server.url() + "/page/guide.html", link.getDataString());
		dialog.findViewById(R.id.activity_message_close_button).performClick();
		// Closing must dismiss the dialog.
		assertTrue(!dialog.isShowing());
	}
}
