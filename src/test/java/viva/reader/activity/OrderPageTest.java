package viva.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import solnorix.reader.R;
import viva.reader.AppHost;
import viva.reader.meta.OrderItem;

@RunWith(RobolectricTestRunner.class)
public class OrderPageTest {

	/** Subscribes anew, from the detail (opened from its row in the channel), to the brand. */
	private static void subscribe(Activity home, String channel, String row) throws Exception {
		Activity detail = AppHost.detail(home, channel, row);
		TextView order = (TextView) detail.findViewById(R.id.order);
		if (order.getText().toString().equals("取消订阅")) {
			order.performClick();
			AppHost.run(1000);
		}
		order.performClick();
		AppHost.run(1000);
		assertEquals("取消订阅", order.getText().toString());
		detail.findViewById(R.id.close_common).performClick();
	}

	private static List<String> brands(ListView list) {
		List<String> brands = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			brands.add(((OrderItem) list.getItemAtPosition(i)).brandId);
		return brands;
	}

	@Test
	public void subscribedBrandsAreListedWithTheirUpdatesOpenSortAndUnsubscribe() throws Exception {
		Activity home = AppHost.home();
		subscribe(home, "推荐", "老街的早晨");
		subscribe(home, "往期", "老照片");
		home.findViewById(R.id.common_menu_vme).performClick();
		AppHost.run(1500);
		TextView badge = (TextView) home.findViewById(R.id.vme_contain_order_unread_button);
		int updates = Integer.parseInt(badge.getText().toString());
		assertTrue(badge.isShown() && updates >= 2);
		home.findViewById(R.id.vme_contain_order_button).performClick();
		AppHost.run(500);
		ListView list = (ListView) home.findViewById(android.R.id.list);
		TextView counter = (TextView) home.findViewById(R.id.order_counter_text);
		assertEquals("已订阅" + list.getCount() + "个品牌，" + updates + "个有更新", counter.getText().toString());
		assertTrue(brands(list).contains("501") && brands(list).contains("502"));

		home.findViewById(R.id.order_layout_sort_by_ordertime).performClick();
		assertTrue(brands(list).indexOf("502") < brands(list).indexOf("501"));
		home.findViewById(R.id.order_sort_by_updatetime).performClick();
		assertTrue(brands(list).indexOf("501") < brands(list).indexOf("502"));

		AppHost.run(300);
		AppHost.tap(list, "旧时光");
		AppHost.run(500);
		assertEquals("已订阅" + list.getCount() + "个品牌，" + (updates - 1) + "个有更新", counter.getText().toString());
		assertEquals(String.valueOf(updates - 1), badge.getText().toString());
		Activity covers = AppHost.next(5000);
		assertEquals(CoverActivity.class, covers.getClass());
		AppHost.run(1000);
		assertTrue(AppHost.last("andrd_getMaglistV2.jsp").contains("brandid=502&source=subscribe"));
		covers.finish();

		home.findViewById(R.id.order_layout_edit).performClick();
		View row = AppHost.find(list, "旧时光");
		while (row.getParent() != list)
			row = (View) row.getParent();
		row.findViewById(R.id.brand_item_delete).performClick();
		AppHost.run(1000);
		assertTrue(AppHost.last("subscribe.jsp").contains("bid=502&type=1"));
		assertFalse(brands(list).contains("502"));
	}
}
