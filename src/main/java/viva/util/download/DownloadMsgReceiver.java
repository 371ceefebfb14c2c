/*
 * Turns download broadcasts into callbacks on a DownloadUpdater. The callback is chosen from the
 * state byte, and each callback gets the magazine id from the vmag_id extra.
 */
package viva.util.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import viva.util.Log;

public class DownloadMsgReceiver extends BroadcastReceiver {
	private DownloadUpdater updater;
	public final static String DOWNLOAD_ACTION = "download_action";
	public final static String TAG = "DownloadMsgReceiver"; 
	
	public DownloadMsgReceiver(DownloadUpdater updater) {
		this.updater = updater;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action != null && action.equals(DOWNLOAD_ACTION)) {
			Log.d(TAG, "收到下载广播消息======================");
			String id = intent.getStringExtra("vmag_id");
			// A missing state extra defaults to 100, so such an intent is handled as a progress
			// update, with a percent of 0 if progress is also absent.
			byte state = intent.getByteExtra("state", (byte) 100);
			switch (state) {
			//进度变动
			case 100:
				int percent = intent.getIntExtra("progress", 0);
				updater.onDownloadProgress(id, percent);
				break;
			//完成
			case 103:
				updater.onDownloadFinish(id);
				break; 
			//错误
			case 104:
				updater.onDownloadError(id);
				break; 
			//停止
			case 102:
				updater.onDownloadStop(id);
				break; 
			//开始
			case 105:
				percent = intent.getIntExtra("progress", 0);
				updater.onDownloadStart(id, percent);
				break; 
			// Unknown states are ignored.
			default:
				break;
			}
		}
	}
}
