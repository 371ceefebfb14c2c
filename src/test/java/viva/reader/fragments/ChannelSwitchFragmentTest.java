/*
 * Picks channel 2 and then channel 0 from the menu, and opens the switch layer with the more
 * button. It then reads which of the layer's items with ids 0 to 3 are checked; only the
 * last-picked channel may be.
 */
package viva.reader.fragments;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.View;
import android.widget.CheckedTextView;
import solnorix.reader.R;
import viva.reader.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ChannelSwitchFragmentTest {

	@Test
	public void theSwitchLayerChecksTheChannelLastPickedInTheMenu() throws Exception {
		Activity home = AppHost.home();
		home.findViewById(2).performClick();
		AppHost.run(1000);
		home.findViewById(0).performClick();
		AppHost.run(1000);
		home.findViewById(R.id.button_more).performClick();
		AppHost.run(1000);
		View layer = home.findViewById(R.id.channel_switch_root);
		List<String> checked = new ArrayList<String>();
		// Ids 0 to 3 are looked up inside the layer, so menu views with the same ids are not
		// matched.
		for (int i = 0; i < 4; i++)
			if (((CheckedTextView) layer.findViewById(i)).isChecked())
				checked.add(((CheckedTextView) layer.findViewById(i)).getText().toString());
		assertEquals("[推荐]", checked.toString());
	}
}
