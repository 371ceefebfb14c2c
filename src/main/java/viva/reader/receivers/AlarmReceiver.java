/*
 * Handles the scheduled alarm by starting OdpService. This happens only when a network connection
 * exists and the stored "latest_push_date" is not today, so at most one service start happens per
 * day from here. Each outcome is logged to the log file.
 */
package viva.reader.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import viva.android.util.NetworkUtil;
import viva.reader.service.OdpService;
import viva.util.DateUtil;
import viva.util.ODP_Log;

/**
 * 起始时间广播接收器,用于接收Alarm的时间,开始定时更新
 */
public class AlarmReceiver extends BroadcastReceiver {

	private static final String TAG = AlarmReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(TAG, "AlarmService定时到达");
		ODP_Log.logToFile(ODP_Log.formatCurDate() + " : 定时到达,AlarmReceiver被启动");
		
		boolean isConnected = NetworkUtil.isNetConnected(context);
		if(isConnected) {
			// 如果新内容推送时间是今天,则表示今天的推送服务已经启动,无需再次启动.
			long pushDate = PreferenceManager.getDefaultSharedPreferences(context).getLong("latest_push_date", 0);
			if(!DateUtil.isSameDate(System.currentTimeMillis(), pushDate)) {
				Log.d(TAG, "网络连接正常，推送服务被启动");
				ODP_Log.logToFile(ODP_Log.formatCurDate() + " : 网络连接正常，推送服务被启动");
				Intent intentService = new Intent(context, OdpService.class);
				context.startService(intentService);
			}
		} else {
			Log.d(TAG, "无网络连接，不启动推送服务");
			ODP_Log.logToFile(ODP_Log.formatCurDate() + " : 无连接正常，不启动推送服务");
		}
	}

}
