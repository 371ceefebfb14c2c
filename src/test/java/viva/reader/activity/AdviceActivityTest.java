/*
 * Tests of the feedback screen, each reaching it with advice() through home's settings drawer.
 * They fill the content and contact fields, press send and check the toast, whether the screen
 * finishes and the record the server logged; one test sets the server's down flag to force a
 * failed send and restores it in a finally block.
 */
package viva.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.widget.EditText;
import solnorix.reader.R;
import viva.reader.AppHost;

@RunWith(RobolectricTestRunner.class)
public class AdviceActivityTest {

	/** The settings drawer's feedback row. */
	private static Activity advice() throws Exception {
		Activity home = AppHost.home();
		home.findViewById(R.id.icon_more).performClick();
		// frames draws the screen every 100 ms, so the drawer's animation moves on and its
		// feedback row can be clicked.
		AppHost.frames(home, 1000);
		home.findViewById(R.id.feedback).performClick();
		Activity advice = AppHost.next(10000);
		AppHost.run(500);
		return advice;
	}

	@Test
	public void feedbackOfAChosenTypeReachesTheServer() throws Exception {
		Activity advice = advice();
		assertEquals(AdviceActivity.class, advice.getClass());
		advice.findViewById(R.id.advice_type).performClick();
		// The type chooser opens as a popup window, so its entry is searched in the latest popup's
		// content, not in the activity's views.
		AppHost.findStarting(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "功能建议").performClick();
		((EditText) advice.findViewById(R.id.content_edit)).setText("希望能调大字号");
		((EditText) advice.findViewById(R.id.contact_edit)).setText("13800000000");
		List<String> texts = AppHost.texts(advice);
		// The counters show typed length over limit: "希望能调大字号" is 7 characters of 500,
		// "13800000000" is 11 of 70.
		assertTrue(texts.toString(), texts.contains("功能建议") && texts.contains("(7/500)") && texts.contains("(11/70)"));
		advice.findViewById(R.id.advice_title_send).performClick();
		AppHost.run(2000);
		assertEquals(advice.getString(R.string.feedback_success_result), ShadowToast.getTextOfLatestToast());
		assertTrue(advice.isFinishing());
		// The record must carry a numeric uid, type 2 after choosing 功能建议, the phone number and
		// the content in that order.
		assertTrue(AppHost.server.records().toString(),
				AppHost.server.records().toString().matches(".*feedback uid \\d+ type 2 telephone 13800000000: 希望能调大字号.*"));
	}

	@Test
	public void feedbackWithSpacesReachesTheServerAsTyped() throws Exception {
		Activity advice = advice();
		((EditText) advice.findViewById(R.id.content_edit)).setText("字太小 看不清");
		((EditText) advice.findViewById(R.id.contact_edit)).setText("138 0000 0000");
		advice.findViewById(R.id.advice_title_send).performClick();
		AppHost.run(2000);
		assertEquals(advice.getString(R.string.feedback_success_result), ShadowToast.getTextOfLatestToast());
		assertTrue(AppHost.server.records().toString(),
				AppHost.server.records().toString().contains(" telephone 138 0000 0000: 字太小 看不清"));
	}

	@Test
	public void blankFeedbackCannotBeSentAndAFailedSendKeepsTheScreen() throws Exception {
		Activity advice = advice();
		((EditText) advice.findViewById(R.id.content_edit)).setText("  ");
		// Content of spaces only leaves the send button disabled.
		assertFalse(advice.findViewById(R.id.advice_title_send).isEnabled());
		((EditText) advice.findViewById(R.id.content_edit)).setText("打不开");
		AppHost.server.down = true;
		try {
			advice.findViewById(R.id.advice_title_send).performClick();
			AppHost.run(2000);
		} finally {
			AppHost.server.down = false;
		}
		assertEquals(advice.getString(R.string.feedback_failure_result), ShadowToast.getTextOfLatestToast());
		// After a failed send the screen stays open so the text is not lost.
		assertFalse(advice.isFinishing());
	}
}
