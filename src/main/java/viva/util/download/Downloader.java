/*
 * Downloads files over HTTP into local destination paths, resuming a partly written file with a
 * Range request, and keeps at most two downloads running while the rest wait in a map keyed by
 * URL. addDownload starts a DownloadTask, evicts a running one when forced, or parks the request
 * in the waiting map. Each task that finishes or fails removes itself and hands its slot to
 * triggerNextDownload. Every status change is reported two ways: a Message to DBHandler, which
 * writes the item through SQLiteHelper, and a "download_action" broadcast carrying id, state and
 * progress.
 */
package viva.util.download;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import viva.reader.net.NetProxy;
import viva.util.Log;
import viva.util.database.SQLiteHelper;

import solnorix.reader.R;

//下载器
public class Downloader {

	private static final String TAG = Downloader.class.getName();
	
	/**
	 * Used for toasts, resource strings and the progress broadcasts.
	 */
	private Context context;
	// 最多同时下载2个杂志
	private final static int MAX_TASK_SIZE = 2;
	
	/**
	 * Message.what value that DBHandler acts on; other messages are ignored.
	 */
	public final static int MSG_WHAT_UPDATE_DB = 339;
	// 正在下载的任务池
	HashMap<String, DownloadTask> mTaskPool = null;
	// 所有等待的下载任务
	HashMap<String, Download> mWaitingQueue = null;

	private SQLiteHelper sqlHelper;
	private DBHandler dbHandler;
	
	public Downloader(Context context,SQLiteHelper sql){
		// Capacities are only sizing hints; the two-task limit is enforced by the size checks in
		// addDownload and triggerNextDownload.
		mTaskPool = new HashMap<String, DownloadTask>(MAX_TASK_SIZE);
		mWaitingQueue = new HashMap<String, Download>(100);
		this.context = context;
		this.sqlHelper = sql;
		// Handler's default constructor binds to the current thread's Looper, so the Downloader
		// must be built on a thread that has one, and database writes run there.
		dbHandler = new DBHandler();
	}
	//添加一个下载任务mTaskPool
	public byte addDownload(Download download,boolean mustStart){
		// Returns 2 when the URL is already running and nothing changes, and 1 otherwise, whether
		// the download was started or only queued.
		byte ret = 2;
		boolean isAlreadyInDownload = mTaskPool.containsKey(download.url);
		if(isAlreadyInDownload){
			Log.d(TAG, "repeat download,"+download.url+"is downloading");
		}else{
			boolean isAlreadyInWaiting = mWaitingQueue.containsKey(download.url);
			if(mTaskPool.size() < MAX_TASK_SIZE){
				// 如果正在下载的小于最大任务量，开启一个线程来加载网络
				excuteDownloadTask(download, isAlreadyInWaiting);
			}else if(mustStart){
				// 停止一个正在下载的任务，腾出位置
				stopDownload(mTaskPool.values().iterator().next().mDownload);
				// The evicted task is whichever entry HashMap iteration yields first; stopDownload
				// puts its download back in the waiting map, and its onCancelled records status
				// 102.
				excuteDownloadTask(download, isAlreadyInWaiting);
			}else if(!isAlreadyInWaiting){
				// 加入等待下载的任务队列
				mWaitingQueue.put(download.url, download);
			}
			ret = 1;
		}
		return ret;
	}
	
	private void excuteDownloadTask(Download download,boolean isAlreadyInWaiting){
		File magFile = new File(download.destUri);
		if (magFile != null && magFile.exists() && download.filesize>0) {
			// Seeds progress from bytes already on disk, e.g. 30,000,000 of 120,000,000 bytes
			// gives 25.
			download.percent = (int) (100 * magFile.length() / download.filesize);
		}
		download.status = 105;
		//上报状态（Service->Db,Service->UI）
		sendUpdateDBMsg(download);
		sendTaskNotice(download,download.percent);//开始下载的时候也应该发Notice所以不能在下面的perent改变的时候发所以写到这，而不是进度更新的时候。这个时候需要给这个任务一个当前的进度
		
		DownloadTask task = new DownloadTask(download);
		// Registered before execution so that a repeated addDownload for the same URL sees it as
		// running.
		mTaskPool.put(download.url, task);
		//下载前移除waiting
		if(isAlreadyInWaiting){
			mWaitingQueue.remove(download.url);
		}
		
		// From API 11 on, plain execute() runs tasks one at a time on a single thread, so the pool
		// executor is needed for two downloads to progress together.
		if (Build.VERSION.SDK_INT >= 11) {
			//API>=11的话
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
		}else{
			//API<11的话
			task.execute();
		}
	}
	
	//	停止下载
	public void stopDownload(Download d){
		DownloadTask task = mTaskPool.get(d.url);
		if(task != null){
			// The flag stops the copy loop; cancel(true) interrupts the thread and makes AsyncTask
			// call onCancelled instead of onPostExecute.
			task.isCancelled = true;
			task.cancel(true);
			mTaskPool.remove(d.url);
		}
		// The download is re-queued even if it was not running, so triggerNextDownload can later
		// resume it from its partial file.
		mWaitingQueue.put(d.url, d);
	}

	//	停止所有下载
	public void stopAllDownload(){
		if(!mTaskPool.isEmpty()){
			Set<String> keySet = mTaskPool.keySet();
			int size = keySet.size();
			String url[] = new String[size];
			// Keys are copied first because stopDownload removes entries, which would break
			// iteration over the live key set.
			keySet.toArray(url);
			for (int i = 0; i < size; i++) {
				String key = url[i];
				if(key!=null && mTaskPool.containsKey(key)){
					stopDownload(mTaskPool.get(key).mDownload);
				}
			}
		}
	}
	
	//删除所有下载
	public void removeAllDownload(){
		stopAllDownload();
		// Cleared after stopping, because stopAllDownload refills the waiting map.
		mWaitingQueue.clear();
	}
	//	删除下载task
	public void removeDownload(Download d){
		DownloadTask task = mTaskPool.get(d.url);
		if(task != null){
			task.isCancelled = true;
			task.cancel(true);
			mTaskPool.remove(d.url);
		}
		// Unlike stopDownload, this does not re-queue the download.
		mWaitingQueue.remove(d.url);
	}
	
	//	下载下一个等待中的任务
	private void triggerNextDownload(){
		if(mWaitingQueue!=null && !mWaitingQueue.isEmpty() && 
				mTaskPool.size() < MAX_TASK_SIZE && mWaitingQueue.values()!=null){
			// Takes whichever entry HashMap iteration returns first, not the oldest request.
			Download temp = mWaitingQueue.values().iterator().next();
			excuteDownloadTask(temp, true);
		}
	}
	
	//发送存储数据库信息
	private void sendUpdateDBMsg(Download crrtDownload){
		if(dbHandler!=null){
			// Posting to the handler lets updates made in doInBackground reach the database on the
			// handler's thread.
			Message msg = dbHandler.obtainMessage(MSG_WHAT_UPDATE_DB);
			Bundle data = new Bundle();
			data.putSerializable("download", crrtDownload);
			msg.setData(data);
			dbHandler.sendMessage(msg);
		}
	}
	
	private void sendTaskNotice(Download mDownload,int percent){
		Intent intent = new Intent("download_action");
		intent.putExtra("vmag_id",mDownload.id);
		intent.putExtra("state", mDownload.status);
		if(mDownload.status == 100 ||
				mDownload.status == 105)
			intent.putExtra("progress",percent);
		// Toasts only fire for statuses 104 and 103. The copy loop's calls carry status 100, so
		// from the background thread they only broadcast.
		if(mDownload.status == 104){
			Toast.makeText(context, String.format(context.getText(R.string.magazine_download_fail).toString(),
					mDownload.getBrandName()+mDownload.getPeriod()), Toast.LENGTH_SHORT).show();
		}else if(mDownload.status == 103){
			Toast.makeText(context, mDownload.getBrandName()+mDownload.getPeriod()+context.getText(R.string.download_end), Toast.LENGTH_LONG).show();
		}
		context.sendBroadcast(intent);
	}
	
	
	class DBHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_WHAT_UPDATE_DB){
				Bundle data = msg.getData();
				if(data!=null){
					Download download = (Download)data.getSerializable("download");
					if(download!=null){
						sqlHelper.updateDownloadItem(download);
						if(download.status == 103){
							// Success is announced with progress 100 only after the database row
							// is written.
							sendTaskNotice(download, 100);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Async task定义下载线程
	 */
	private class DownloadTask extends AsyncTask<Integer, Integer, Boolean> {
		Download mDownload;
		private final static int IO_BUFFER_SIZE = 8 * 1024;
		boolean isCancelled = false;
		
		public DownloadTask(Download download) {
			mDownload = download;
		}
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			//download
			HttpClient client;
			HttpGet getRequest = null;
			InputStream in = null;
			FileOutputStream out = null;
			
			try {
				long currentPosition = 0;
				File file = new File(mDownload.destUri);
				if (!file.exists())
					file.createNewFile();
				else {
					currentPosition = file.length();
					// A complete file skips the network, e.g. 120,000,000 bytes on disk with
					// filesize 120,000,000 returns true at once.
					if (currentPosition >= mDownload.filesize && mDownload.filesize > 0) {
						Log.d(TAG, "File exists:" + file.getAbsolutePath());
						return true;
					}
				}
				
				client = NetProxy.getHttpClient(0);
				getRequest = new HttpGet(mDownload.url);
				HttpResponse response;
				HttpEntity entity;
				int statusCode;
				long len;
				
				response = client.execute(getRequest);
				statusCode = response.getStatusLine().getStatusCode();
				Log.d("---------------", "length statusCode======" + statusCode);
				if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_PARTIAL_CONTENT) {
					Log.e(TAG, "Error "+statusCode+": " +mDownload + "no connect");
					return false;
				}
				
				entity = response.getEntity();
				// HttpEntity reports -1 when the length is unknown, which the next check treats as
				// failure.
				len = entity.getContentLength();
				Log.d("---------------", "length=" +len+" , start="+currentPosition);
				
				if(len <= 0){
					return false;
				}
				
				// Taken from the unranged reply, so filesize is the full length that the
				// percentages divide by.
				mDownload.filesize = len;
				
				//设置断点续传参数
				if (currentPosition > 0) {
					// The first reply only gave the length: it is dropped so its connection is free again.
					getRequest.abort();
					getRequest = new HttpGet(mDownload.url);
					// With 4096 bytes on disk this sends "bytes=4096-".
					getRequest.setHeader("Range", "bytes=" + currentPosition + "-");
					Log.e(TAG, "DownloadTask started,Range from:" + currentPosition);
					response = client.execute(getRequest);
					statusCode = response.getStatusLine().getStatusCode();
					Log.d("---------------", "download statusCode======" + statusCode);
					if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_PARTIAL_CONTENT) {
						Log.e(TAG, "Error "+statusCode+": " + mDownload+"no connect");
						return false;
					}
					if (statusCode == HttpStatus.SC_OK) {
						// The range was not honoured and the whole body comes back: start over.
						currentPosition = 0;
					}
					entity = response.getEntity();
				}
				
				// Status 100 marks the transfer as under way before any body bytes are copied.
				mDownload.status = 100;
				sendUpdateDBMsg(mDownload);
				
				if (entity != null) {
					in = entity.getContent();
					// Append mode, used when resuming, keeps the bytes from earlier runs, which the
					// Range request continues.
					out = new FileOutputStream(file, currentPosition > 0);
					copy(in, out ,currentPosition);
				}
			} catch (Exception e) {
				Log.e(TAG, "I/O error"+ mDownload.url, e);
				return false;
			} finally {
				try {
					// Aborting releases the connection whether or not the body was read to the
					// end.
					getRequest.abort();
					if(out != null)
						out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// copy returns normally when stopped, so this flag decides the result.
			if (!isCancelled) 
				return true;
			else
				return false;
		}

		private void copy(InputStream in, OutputStream out,long currentPosition) throws IOException {
			byte[] b = new byte[IO_BUFFER_SIZE];
			int read;
			// Starts at the resume offset so that percentages include bytes from earlier runs.
			long totalReadLength =(int)currentPosition;
			int percent = 0;
			long hdlerTime = System.currentTimeMillis();
			
			while ((read = in.read(b)) != -1) {
				//如果已被停止销毁
				if(!isCancelled){
					out.write(b, 0, read);
		            totalReadLength += read;
		            
		            //每一秒更新一次完成比例
		            long time = System.currentTimeMillis();
		            // Throttles progress broadcasts to at most one per second of transfer.
		            if(time - hdlerTime > 1000){
		            	Log.d("---------------", "downloading total:"+totalReadLength);
		            	// For example, 60,000,000 bytes of 120,000,000 gives 50.
		            	percent = (int)(totalReadLength*100/mDownload.filesize);
		            	sendTaskNotice(mDownload,percent);
		            	hdlerTime = System.currentTimeMillis();
		            }
				}else{
					// Flushing keeps every byte written so far on disk for a later resume.
					out.flush();
					Log.d("task isCancelled,loop break", "total:"+totalReadLength);
					return;
				}
	        }
			
			in.close();
			out.close();
			// Sent while status is still 100, so this is a progress broadcast without a toast.
			sendTaskNotice(mDownload,100);
		}
		
		@Override
		protected void onCancelled() {
			Log.d(TAG, "DownloadTask onCancelled"+mDownload);
			mDownload.status = 102;
			sendUpdateDBMsg(mDownload);
			// Re-broadcasts the percent set when the task started, since copy does not update
			// mDownload.percent.
			sendTaskNotice(mDownload, mDownload.percent);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.d(TAG, "onPostExecute,download finished == " +result);
			// Success frees the slot first, then records 103 (whose notice DBHandler sends), then
			// starts the next waiting download.
			if(result){
				removeDownload(mDownload);
				mDownload.status = 103;
				sendUpdateDBMsg(mDownload);
				triggerNextDownload();
			}else{
				// A failed download leaves both queues, as a finished one does, and its slot goes to
				// the next waiting download. The user starts it again from the download list.
				removeDownload(mDownload);
				triggerNextDownload();
				mDownload.status = 104;
				sendUpdateDBMsg(mDownload);
				// This notice carries status 104, so it also shows the failure toast.
				sendTaskNotice(mDownload, mDownload.percent);
			}
		}
	}
}
