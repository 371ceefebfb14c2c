/*
 * Reacts to a device time change by logging it to logcat and to a file through ODP_Log, then
 * calling ODPManager.initODP again with the receiving context.
 */
package viva.reader.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import viva.reader.system.ODPManager;
import viva.util.ODP_Log;

/**
 * 
 *	系统设置改变接收广播</br>
 *	-时间
 * 
 */
public class TimeSetChangedReceiver extends BroadcastReceiver{

	private static final String TAG = TimeSetChangedReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d( TAG , "手机时间调整");
		
		ODP_Log.logToFile(ODP_Log.formatCurDate() + " : " + "手机时间调整");
		
		ODPManager.initODP(context);
	}

}
