/*
 * Collects an article in the player, then checks it on the home screen's favourites list. The
 * checks cover the count text, the row caption, opening the player at that article, and deleting
 * in edit mode, which sends collect.jsp with type=1. The player is built by Robolectric from the
 * intent the detail screen started, and finishLoading marks its web pages loaded before collect is
 * pressed. A second test builds FavorActivity directly and ties the visibility of the empty tip to
 * an empty list.
 */
package viva.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import solnorix.reader.R;
import viva.android.player.VPlayerActivity;
import viva.reader.AppHost;
import viva.reader.meta.FavoItem;

@RunWith(RobolectricTestRunner.class)
public class FavorPageTest {

	/**
	 * Each call takes the next started-activity intent from Robolectric's application shadow, so
	 * successive calls consume intents in order.
	 */
	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Robolectric has no web engine: each page of the player finishes loading when asked. */
	private static void finishLoading(View view) {
		// Recursive walk: every WebView in the tree gets onPageFinished with an empty URL, which
		// needs a WebViewClient to have been set on it.
		if (view instanceof WebView)
			shadowOf((WebView) view).getWebViewClient().onPageFinished((WebView) view, "");
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			finishLoading(((ViewGroup) view).getChildAt(i));
	}

	/** vmagid/articleid of each favourite the list shows, in its order. */
	private static List<String> articles(ListView list) {
		List<String> articles = new ArrayList<String>();
		// Each favourite becomes "vmagid/articleid", the same key the test builds from the collect
		// request.
		for (int i = 0; i < list.getCount(); i++)
			articles.add(((FavoItem) list.getItemAtPosition(i)).getVmagid() + "/" + ((FavoItem) list.getItemAtPosition(i)).getArticleId());
		return articles;
	}

	@Test
	public void anArticleCollectedInThePlayerIsListedOpensAtTheArticleAndIsDeleted() throws Exception {
		Activity home = AppHost.home();
		Activity detail = AppHost.detail(home, "推荐", "老街的早晨");
		detail.findViewById(R.id.read).performClick();
		ActivityController<VPlayerActivity> player = Robolectric.buildActivity(VPlayerActivity.class, started()).setup();
		AppHost.run(2000);
		((ViewPager) player.get().findViewById(R.id.viewpager)).setCurrentItem(3);
		AppHost.run(500);
		finishLoading(player.get().getWindow().getDecorView());
		player.get().findViewById(R.id.collect).performClick();
		AppHost.run(1000);
		// A second press is made only when the first shows no success toast. Either way, the toast
		// must have shown by the next check.
		if (!ShadowToast.showedToast("收藏成功")) {
			player.get().findViewById(R.id.collect).performClick();
			AppHost.run(1000);
		}
		assertTrue(ShadowToast.showedToast("收藏成功"));
		String collect = AppHost.last("collect.jsp");
		assertTrue(collect, collect.contains("collect.jsp?vmagid=1001&articleid=") && collect.contains("&type=0"));
		// Takes the article id from the request text: everything between "articleid=" and the next
		// "&".
		String collected = collect.replaceAll(".*articleid=([^&]*)&.*", "$1");
		// The player's lifecycle is ended through pause, stop and destroy before the home screen
		// is used again.
		player.pause().stop().destroy();
		detail.findViewById(R.id.close_common).performClick();

		home.findViewById(R.id.common_menu_vme).performClick();
		AppHost.run(1000);
		home.findViewById(R.id.vme_contain_favor_button).performClick();
		AppHost.run(500);
		ListView list = (ListView) home.findViewById(R.id.favor_layout_list);
		int count = list.getCount();
		// The header "共N篇" must match the list count; after the delete it must read one less.
		assertTrue(AppHost.texts(home).contains("共" + count + "篇"));
		int position = articles(list).indexOf("1001/" + collected);
		assertTrue(position >= 0);
		list.setSelection(position);
		AppHost.run(100);
		// The same offset as in finishedRow: the position minus the first visible position gives
		// the child index.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertTrue(AppHost.find(row, "城市生活 第1期") != null);

		// Tapping the row must start the player with the collected id in KEY_ARTICLE_ID.
		list.performItemClick(row, position, position);
		AppHost.run(1000);
		Intent read = started();
		assertEquals(VPlayerActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(collected, read.getStringExtra(VPlayerActivity.KEY_ARTICLE_ID));

		home.findViewById(R.id.collect_title_edit).performClick();
		AppHost.run(100);
		row.findViewById(R.id.favor_item_delete).performClick();
		AppHost.run(1000);
		assertTrue(AppHost.last("collect.jsp").contains("collect.jsp?vmagid=1001&articleid=" + collected + "&type=1"));
		assertFalse(articles(list).contains("1001/" + collected));
		assertTrue(AppHost.texts(home).contains("共" + (count - 1) + "篇"));
	}

	@Test
	public void theFavouritesActivityStartsAndShowsItsEmptyTipOnlyWithoutFavourites() throws Exception {
		AppHost.home();
		Activity favor = Robolectric.buildActivity(FavorActivity.class).setup().get();
		int count = ((ListView) favor.findViewById(R.id.favor_layout_list)).getCount();
		// The tip is visible exactly when the list has no rows.
		assertEquals(count == 0, favor.findViewById(R.id.favor_layout_tips).getVisibility() == View.VISIBLE);
	}
}
