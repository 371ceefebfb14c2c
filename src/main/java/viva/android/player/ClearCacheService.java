/*
 * Deletes the file tree at the path given in the start intent, on a new thread so onStartCommand
 * returns at once.
 */
package viva.android.player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.File;

import viva.android.util.FileUtil;

/**
 * 清除缓存文件服务.
 * 
 * 特点：<br>
 * 开新线程清除缓存,避免阻塞<br>
 */
public class ClearCacheService extends Service {
	
	public static final String KEY_CACHE_PATH = "cache_path";
	
	private static final String TAG = ClearCacheService.class.getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or a missing cache_path extra leads to no deletion at all.
		if (intent != null) {
			final String cachePath = intent.getStringExtra(KEY_CACHE_PATH);
			if (cachePath != null) {
				Log.d(TAG, "onStart clear cache,path=" + cachePath);
				// Each start request with a path spawns its own thread; nothing here waits for it
				// or tracks it.
				new Thread(new Runnable() {
					@Override
					public void run() {
						File file = new File(cachePath);
						FileUtil.deleteFileTree(file);
					}
				}).start();	
			}
		}
		// The return value is left to the Service default.
		return super.onStartCommand(intent, flags, startId);
	}	
}
