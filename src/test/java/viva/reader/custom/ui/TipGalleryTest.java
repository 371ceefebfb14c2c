/*
 * Attaches two TipGallery views to one activity's layout and then removes both. The test passes as
 * long as nothing throws, and it has no assertions.
 */
package viva.reader.custom.ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.widget.LinearLayout;

@RunWith(RobolectricTestRunner.class)
public class TipGalleryTest {

	@Test
	public void twoBannersOnOneScreenCanBothLeaveIt() {
		// A plain Activity hosts the galleries, so only TipGallery's own attach and detach code
		// runs.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		activity.setContentView(root);
		root.addView(new TipGallery(activity));
		root.addView(new TipGallery(activity));
		root.removeAllViews(); // each detach cancels its gallery's timer
	}
}
