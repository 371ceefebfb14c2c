/*
 * Opens the player on issue 1001, moves to the article page and has the page's JavaScript bridge
 * open a picture, then checks the gallery's counter, its grid overview and its share menu.
 */
package viva.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.PopupWindow;
import solnorix.reader.R;
import viva.reader.AppHost;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

	@Test
	public void aPagesPictureOpensThePicturesOfItsArticleInAPagerAndAGrid() throws Exception {
		Activity player = VPlayerActivityTest.readFromDetail(VPlayerActivityTest.home()).get();
		VPlayerActivityTest.swipe(player, 3); // the article a001 and its two pictures
		// the page's picture calls the bridge as its onclick does
		((PageJsInterface) shadowOf(VPlayerActivityTest.web(player, 3)).getJavascriptInterface("Android")).actionPopPictures("a001/images/pic_2.png");
		// Waits up to 2 seconds for the activity that the bridge call starts.
		Activity gallery = AppHost.next(2000);
		assertEquals(GalleryActivity.class, gallery.getClass());
		// pic_2 is the second of the article's two pictures, hence "2/2".
		assertTrue(AppHost.texts(gallery).contains("2/2"));

		// The switch shows a grid with one cell per picture; picking the first cell returns to the
		// pager at item 0 with the counter at "1/2".
		gallery.findViewById(R.id.gallery_switch).performClick();
		GridView grid = (GridView) gallery.findViewById(R.id.overview);
		assertTrue(grid.isShown() && grid.getCount() == 2);
		assertTrue(AppHost.texts(gallery).contains(gallery.getString(R.string.article_picture)));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertTrue(AppHost.texts(gallery).contains("1/2"));
		assertEquals(0, ((ViewPager) gallery.findViewById(R.id.gallery)).getCurrentItem());

		// The gallery's share popup must list a "邮件" entry.
		VPlayerActivityTest.click(gallery, "分享");
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing() && VPlayerActivityTest.find(share.getContentView(), "邮件") != null);
	}
}
