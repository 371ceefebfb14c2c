/*
 * Walks from home to an article: a touch on the drawer's font-size control picks a size, row 4 of
 * home's list opens ArticleActivity, and the test checks the article's texts, its text sizes and
 * image, then praises it and closes it. The server's request list is read from a baseline size so
 * that only requests made from the row click on are checked.
 */
package viva.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import solnorix.reader.R;
import viva.reader.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {

	@Test
	public void anArticleRowShowsTheArticleInTheChosenFontSizeAndPraiseReachesTheServer() throws Exception {
		Activity home = AppHost.home();
		home.findViewById(R.id.icon_more).performClick();
		AppHost.run(1000);
		View fontSize = home.findViewById(R.id.fontsize);
		long t = SystemClock.uptimeMillis();
		// A tap made of a down and an up event two pixels from the control's right end, at y 5;
		// the sizes asserted below depend on where it lands.
		fontSize.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fontSize.getWidth() - 2, 5, 0));
		fontSize.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, fontSize.getWidth() - 2, 5, 0));
		home.findViewById(1).performClick();
		AppHost.run(2000);
		// Baseline taken after the font change settles, so the sublist below holds only the
		// article's requests.
		int before = AppHost.server.requests().size();
		// AppHost.row scrolls the list to row 4 before returning its view.
		AppHost.row((ListView) home.findViewById(R.id.topic_info_refresh_list), 4).performClick();
		Activity article = AppHost.next(5000);
		assertEquals(ArticleActivity.class, article.getClass());
		AppHost.run(2000);
		List<String> texts = AppHost.texts(article);
		assertTrue(texts.toString(), texts.contains("海边小镇") && texts.contains("清晨的码头"));
		float density = article.getResources().getDisplayMetrics().density;
		// getTextSize returns pixels, so the expected size is scaled by density: at density 1.5
		// the title must be 42 px, within 0.1.
		assertEquals(28 * density, ((TextView) article.findViewById(R.id.content_title)).getTextSize(), 0.1);
		assertEquals(21 * density, ((TextView) article.findViewById(R.id.content_text)).getTextSize(), 0.1);
		assertEquals(View.VISIBLE, article.findViewById(R.id.content_image).getVisibility());

		article.findViewById(R.id.good).performClick();
		AppHost.run(1000);
		assertEquals(article.getString(R.string.recomment_succ), ShadowToast.getTextOfLatestToast());
		// A successful praise disables its button, so it cannot be sent twice.
		assertFalse(article.findViewById(R.id.good).isEnabled());
		String sent = AppHost.server.requests().subList(before, AppHost.server.requests().size()).toString();
		// Both the article's image fetch and the recommend call with cid 20201 must have happened
		// since the baseline.
		assertTrue(sent, sent.contains("GET /img/480x270/tb20201.png") && sent.contains("xml/addContentRecommend.vxml?cid=20201&"));
		article.findViewById(R.id.close_common).performClick();
		assertTrue(article.isFinishing());
	}
}
