package viva.reader.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import solnorix.reader.R;
import viva.reader.AppHost;

// losing every network shows the network-failure toast; ejecting and mounting the SD card set the app's storage root to the phone's or the card's.
@RunWith(RobolectricTestRunner.class)
public class SystemReceiversTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void losingTheNetworkShowsTheToastAndTheCardEjectAndMountSetTheStorageRoot() throws Exception {
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(0, ShadowToast.shownToastCount());
		shadowOf(network).setActiveNetworkInfo(null);
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		assertEquals(app.getString(R.string.msg_network_failure), ShadowToast.getTextOfLatestToast());

		Intent eject = new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(Environment.getExternalStorageDirectory()));
		// The app set both roots to the card; a phone root of its own tells the two apart.
		String phone = ProductConfiguration.DATA_ROOT_PATH, card = ProductConfiguration.getSDCardRootPath(), root = ProductConfiguration.getRootPath();
		try {
			ProductConfiguration.DATA_ROOT_PATH = app.getFilesDir() + "/solnorix/";
			storage(eject);
			assertEquals(app.getFilesDir() + "/solnorix/", ProductConfiguration.getRootPath());
			storage(new Intent(Intent.ACTION_MEDIA_MOUNTED, eject.getData()));
			assertEquals(card, ProductConfiguration.getRootPath());
		} finally {
			ProductConfiguration.DATA_ROOT_PATH = phone;
			ProductConfiguration.VMAG_ROOT_PATH = root;
		}
	}

	/**
	 * The system's part for a storage broadcast (a file: URI): it reaches each receiver whose manifest entry takes its
	 * action. Robolectric registers those entries without their data scheme, so its own dispatch would reach none.
	 */
	private void storage(Intent intent) {
		List<BroadcastReceiver> receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent);
		assertTrue(receivers.toString(), receivers.toString().contains("USBChangeReceiver"));
		for (BroadcastReceiver receiver : receivers)
			receiver.onReceive(app, intent);
	}

	private static void broadcast(Intent intent) throws Exception {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		AppHost.run(100);
	}
}
