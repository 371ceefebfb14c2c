/*
 * On device boot, writes a timestamped line to the log file and then re-initialises the ODP
 * scheduling through ODPManager.
 */
package viva.reader.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import viva.reader.system.ODPManager;
import viva.util.ODP_Log;

public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ODP_Log.logToFile(createLogString());
		ODPManager.initODP(context);
	}

	private String createLogString() {
		StringBuffer sbuffer = new StringBuffer();
		sbuffer.append("\n\n  手机重启，重新初始化ODP服务");
		Calendar calendar = Calendar.getInstance();
		// The month needs +1 because Calendar months are zero-based. Fields are not zero-padded,
		// so 9:05:03 is written as "9:5:3".
		sbuffer.append("\n  重启时间：" + calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1)
				+ "-" + calendar.get(Calendar.DATE) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":"
				+ calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND));
		return sbuffer.toString();
	}
}
