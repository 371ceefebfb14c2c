/*
 * Listens for connectivity broadcasts and records in static flags whether the active network and
 * the mobile network are available. It shows a centered toast when neither is. The static getters
 * return the last recorded values and read false before the first broadcast arrives.
 */
package viva.reader.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.widget.Toast;

import solnorix.reader.R;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	private static boolean isAvailable = false;

	private static boolean mobIsAvailable = false;

	@Override
	public void onReceive(Context context, Intent intent) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		NetworkInfo mobNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// Both flags are recomputed on each broadcast, and a null NetworkInfo counts as
		// unavailable.
		isAvailable = activeNetInfo != null && activeNetInfo.isAvailable();
		mobIsAvailable = mobNetInfo != null && mobNetInfo.isAvailable();
		
		if(!isAvailable && !mobIsAvailable){
			Toast toast_msg = Toast.makeText(context, context.getText(R.string.msg_network_failure),
					Toast.LENGTH_LONG);
			toast_msg.setGravity(Gravity.CENTER, 0, 0);
			toast_msg.show();
		}

	}

	public static boolean getIsAvailable() {
		return isAvailable;
	}
	
	public static boolean getMobIsAvailable() {
		return mobIsAvailable;
	}
}
