/*
 * Collects pingback records in memory, writes them in batches as gzip JSON files and then starts
 * PingBackService to upload the files. addRecord delivers each record through startService, and
 * onStartCommand adds it to a RecordPull. Once 1000 records are held the batch is packed, and
 * onDestroy packs whatever remains. Packing hands the batch strings to a PBackPacker task. The
 * task wraps each batch in a device header, writes it to the pingback directory, and on completion
 * starts the upload service.
 */
package viva.reader.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.app.VIVAApplication;
import viva.reader.system.ProductConfiguration;

/**
 * 前台capture数据，存放在内存中
 * 当数目达到一定后，打包存放在SD卡
 */
public class PBackService extends Service {
	/** 缓存最大条数 */
	private static final int MAX_RECORD = 1000;
	/**
	 * Intent extra key under which addRecord passes the record text.
	 */
	private static final String KEY_RECORD = "record";
	
	private RecordPull mRecord;
	
	/**
	 * Last timestamp handed out as a file name; static and read and written only inside the
	 * synchronized nextFileTime.
	 */
	private static long sLastFileTime = 0;
	
	/**
	 * Returns the current time, or one past the last value when the clock has not moved beyond it:
	 * two calls within millisecond 1000 give 1000 and 1001, so file names do not repeat within the
	 * process.
	 */
	private static synchronized long nextFileTime() {
		long t = System.currentTimeMillis();
		if(t <= sLastFileTime) {
			t = sLastFileTime + 1;
		}
		sLastFileTime = t;
		return t;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * 提供一个静态方法，同外部通信
	 */
	public static void addRecord(Context ctx, String msg) {
		// Empty messages are dropped without starting the service.
		if(!TextUtils.isEmpty(msg)) {
			Intent intent = new Intent(ctx, PBackService.class);
			intent.putExtra(KEY_RECORD, msg);
			ctx.startService(intent);
		}
	}
	
	public static void stop(Context ctx) {
		Intent intent = new Intent(ctx, PBackService.class);
		ctx.stopService(intent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mRecord = new RecordPull();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restart by the system can deliver a null intent; it is ignored.
		if(intent != null) {
			String recordStr = intent.getStringExtra(KEY_RECORD);
			if(!TextUtils.isEmpty(recordStr)) {
				mRecord.add(recordStr);
			}
			
			// Checked on every start, including starts whose record failed to parse and was
			// therefore not counted.
			if(mRecord.getCount() >= MAX_RECORD) {
				packRecord();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Packs the partial batch so records still held in memory are written out when the service
		// stops.
		packRecord();
	}
	
	//将现在的record打包
	private void packRecord() {
		// pack always appends the current array string, even "[]" when empty, so the size check
		// below passes after it.
		mRecord.pack();
		
		if(mRecord.list.size() > 0) {
			// The task drains its own copy of the list; the buffered list is then emptied.
			new PBackPacker().execute(new ArrayList<String>(mRecord.list));
			mRecord.list.clear();
		}
	}
	
	/**
	 * 将记事本 打包数据，同时执行pingback动作
	 */
	class PBackPacker extends AsyncTask<List<String>,Void, Void> {

		/**
		 * Handles the batch strings in order, removing each from the head until the list is empty;
		 * a string that fails to convert is removed without writing a file.
		 */
		@Override
		protected Void doInBackground(List<String>... list) {
			while(list[0].size() > 0) {
				final String record = list[0].get(0);
				String json = genJSON(record);
				Log.d("json", json);
				if(!TextUtils.isEmpty(json)) {
					// Each record becomes a gzip file named by the current time in milliseconds,
					// moved forward when needed so that each name is unique.
					String fname = nextFileTime() + ".gzip";
					String path = ProductConfiguration.getPingBackDirPath() + fname;
					Log.d("path", path);
					GZIPOutputStream gos = null;
					try {
						FileOutputStream fos = new FileOutputStream(path);
						gos = new GZIPOutputStream(fos);
						gos.write(json.getBytes());
						// Flushed here and closed in finally, which also finishes the gzip stream
						// whether or not the write succeeded.
						gos.flush();
					}  catch (IOException e) {
						e.printStackTrace();
					} finally {
						if(gos != null) {
							try {
								gos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				list[0].remove(0);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// 通知向server发送
			Intent intent = new Intent(PBackService.this, PingBackService.class);
			PBackService.this.startService(intent);
		}
		
		String genJSON(String json) {
			//json 数据结构 
			/**
			{
			    "header":{
			                "h1":"渠道",
			                "h2":"机型",
			                "h3": "分辨率",
			                "h4":"系统版本号",
			                "h5":"版本号",
			                "h8":"android",
			                "h7":"用户号",
			                "h9":"05"
			             },
			   "records":[]
			}
			 */
			JSONObject jObject = new JSONObject();
			try {
				jObject.put("header", genHeader());
				// The packed batch string is parsed back into an array; malformed input returns
				// null, which doInBackground treats as nothing to write.
				JSONArray jArray = new JSONArray(json);
				jObject.put("records", jArray);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return jObject.toString();
		}
		
		JSONObject genHeader() {
			JSONObject jObject = new JSONObject();
			try {
				jObject.put("h1", VIVAApplication.sChannel);
				jObject.put("h2", android.os.Build.MODEL);
				DisplayMetrics display = getResources().getDisplayMetrics();
				// Screen size as width x height x density, for example 720x1280x2.0.
				jObject.put("h3", new StringBuilder().append(display.widthPixels)
					.append("x").append(display.heightPixels)
					.append("x").append(display.density).toString());
				jObject.put("h4", android.os.Build.VERSION.RELEASE);
				jObject.put("h5", ProductConfiguration.CURRENT_VERSION);
				jObject.put("h8", "android");
				jObject.put("h7", ProductConfiguration.getUserInfo().user_id);
				jObject.put("h9", "05");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jObject;
		}
		
	}
	
	static final class RecordPull {
		private int mCount = 0;
		/**
		 * Records of the batch being built; mCount tracks how many were added since the last pack.
		 */
		private JSONArray mJSONArray = new JSONArray();
		/**
		 * Packed batch strings waiting for packRecord to copy them into a PBackPacker.
		 */
		List<String> list = new ArrayList<String>();
		
		public RecordPull() {
						
		}
		
		public void add(String json) {
			try {
				// Only strings that parse as a JSON object are kept and counted; others are logged
				// and dropped.
				JSONObject jobject = new JSONObject(json);
				mJSONArray.put(jobject);
				mCount++;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		public void pack() {
			String str = mJSONArray.toString();
			list.add(str);
			mJSONArray = new JSONArray();
			mCount = 0;
		}
		
		public int getCount() {
			return mCount;
		}
	}
}
