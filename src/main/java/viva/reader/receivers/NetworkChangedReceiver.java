/*
 * Reacts to connectivity broadcasts by starting OdpService once a connection exists. Two
 * conditions must both hold: DateUtil.compareTime ranks the current time above the stored
 * "pref_key_odp_update_time", and the last push date is not today.
 */
package viva.reader.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import viva.reader.service.OdpService;
import viva.util.DateUtil;

public class NetworkChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
			// The extra defaults to false, so a broadcast without it counts as connected.
			boolean noConnectivity = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			if (!noConnectivity) {
				// A missing preference reads as 0.
				long latestTime = PreferenceManager.getDefaultSharedPreferences(
						context).getLong("pref_key_odp_update_time", 0);
				
				if (DateUtil.compareTime(System.currentTimeMillis(),
						latestTime) > 0) {
					long pushDate = PreferenceManager
							.getDefaultSharedPreferences(context).getLong(
									"latest_push_date", 0);
					// This is the same once-per-day guard that AlarmReceiver uses, so the two
					// receivers do not both start the service on the same day.
					if (!DateUtil.isSameDate(System.currentTimeMillis(),
							pushDate)) {
						Intent intentService = new Intent(context,
								OdpService.class);
						context.startService(intentService);
					}
				}
			}
	}
}
