/*
 * Exercises XListView directly. A listener counts its callbacks, pull feeds a synthetic
 * down-move-up gesture, and layout measures the list at 480 by 2000 so its end can come into view.
 * Each test gets a new instance and so a fresh, zeroed counter array.
 */
package viva.reader.custom.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

@RunWith(RobolectricTestRunner.class)
public class RefreshListViewTest {

	/**
	 * Index 0 counts onRefresh calls, index 1 counts onLoadMore calls.
	 */
	private final int[] calls = new int[2];

	private XListView list() {
		XListView list = new XListView(RuntimeEnvironment.getApplication());
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh(XListView view) {
				calls[0]++;
			}

			public void onLoadMore(XListView view) {
				calls[1]++;
			}
		});
		return list;
	}

	private static void pull(RefreshListView list, float distance) {
		// All three events share one timestamp; only y changes, by the given distance.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 10 + distance, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
	}

	@Test
	public void aFullPullRefreshesOnceUntilTheRefreshCompletes() {
		XListView list = list();
		pull(list, 50);
		assertEquals("a short pull does not refresh", 0, calls[0]);
		// The second full pull comes while the first refresh is still running and must not call
		// onRefresh again.
		pull(list, 1000);
		pull(list, 1000);
		assertEquals(1, calls[0]);
		// Only after stopRefresh does a further pull start a new refresh.
		list.stopRefresh();
		pull(list, 1000);
		assertEquals(2, calls[0]);
	}

	@Test
	public void loadMoreFiresOnceWhenTheEndComesIntoSightAndOnlyWhenEnabled() {
		XListView list = list();
		list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		// Laid out while load-more is still disabled, the visible end of the three-item list
		// triggers nothing.
		layout(list);
		assertEquals(0, calls[1]);
		list.setPullLoadEnable(true);
		layout(list);
		// A second layout with the end still in sight must not fire load-more again.
		layout(list);
		assertEquals(1, calls[1]);
	}

	private static void layout(View list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		list.requestLayout();
	}
}
