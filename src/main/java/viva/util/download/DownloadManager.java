/*
 * Coordinates magazine downloads by keeping each one's database row and its file at destUri in
 * step with a Downloader that runs the transfers. A single lazily created instance shares one
 * SQLiteHelper between itself and that Downloader. Status bytes follow the codes
 * DownloadMsgReceiver handles: 100 progress, 102 stopped, 103 finished, 104 error, 105 started.
 * Read methods fill downloadSize and percent from the length of the file on disk.
 */
package viva.util.download;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import viva.util.database.SQLiteHelper;

public class DownloadManager {
	public final static byte FAILED = 0;
	public final static byte SUCCESS = 1;
	public final static byte DOWNLOAD_EXIST = 2;
	
	private static DownloadManager instance = null;
	Context mContext;
	String mDatabaseName;
	Downloader downloader;
	private SQLiteHelper sqlHelper;
	
	private DownloadManager(Context context, String databaseName) {
		mContext = context;
		mDatabaseName = databaseName;
		sqlHelper = SQLiteHelper.getInstance(context);
		downloader = new Downloader(context, sqlHelper);
	}

	/**
	 * Later calls return the same instance and ignore their context argument.
	 */
	public static DownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManager(context, "VMAGDATABASE");
		}
		return instance;
	}
	
	public byte addDownload(Download download, boolean start) {
		download.downloadTime = System.currentTimeMillis();
		download.status = 102;//初始为停止状态
		Download downloadItem = sqlHelper.getDownloadItem(download.id);	
		// A row with the same id is kept only if its recorded file still exists; otherwise the
		// stale row is deleted and the new download is inserted in its place.
		if(downloadItem != null){
			File file = new File(downloadItem.destUri);
			 if(file.exists()){
				 return DOWNLOAD_EXIST;
			 }else{//清除数据库表项后重新添加
				 sqlHelper.deleteDownloadItem(download.id);
				 if(!sqlHelper.addDownloadItem(download)){
					 return FAILED;
				 }		
			 }
		}else{
			if(!sqlHelper.addDownloadItem(download)){
				return FAILED;
			}
		}
		// The row is written before the Downloader is told, and the Downloader's byte result is
		// returned unchanged.
		return downloader.addDownload(download, start);
	}

	public boolean hasDownload(String id) {
		Download item = sqlHelper.getDownloadItem(id);
		return item != null;
	}

	public Download getDownloadById(String vmagId) {
		Download download = sqlHelper.getDownloadItem(vmagId);
		if(download == null){
			return download;
		}
		File magFile = new File(download.destUri);
		if (magFile != null && magFile.exists()) {
			download.downloadSize = magFile.length();
			// Guards against a zero file size. Multiplying before dividing keeps whole-percent
			// precision: 512000 of 2048000 bytes gives 51200000 / 2048000 = 25.
			if(download.filesize > 0){
				download.percent = (int) (download.downloadSize * 100 / download.filesize);
			}
		}
		return download;
	}

	public void deleteDownload(Download download) {
		// 如果是正在下载的文件。先停止下载线程
		downloader.removeDownload(download);
		// 删除数据库表项
		sqlHelper.deleteDownloadItem(download.id);
		// 删除magFile
		File magFile = new File(download.destUri);
		if (magFile != null && magFile.exists()) {
			magFile.delete();
		}
	}

	public void stopDownload(Download download) {
		// The stopped status is saved before the Downloader halts the transfer.
		download.status = 102;
		sqlHelper.updateDownloadItem(download);
		downloader.stopDownload(download);
	}

	public void startDownload(Download download) {
		// Only hands the item to the Downloader; its database row is not updated here.
		downloader.addDownload(download, false);
	}

	public void stopAllDownload() {
		sqlHelper.stopAllDownloadItem();
		downloader.stopAllDownload();
	}
	
	public boolean isFinishDownload(String id){
		Download download = sqlHelper.getDownloadItem(id);
		return download != null && download.getStatus() == 103;
	}
	
	public boolean deleteAllDownload(){
		downloader.removeAllDownload();
		// The rows are read before they are deleted because the file paths come from them.
		List<Download> list = sqlHelper.getAllDownload();
		deleteFiles(list);
		
		return sqlHelper.deleteAllDownloadItem();
	}
	
	public boolean deleteAllFinish(){
		// Only finished items (status 103) lose their files and rows.
		List<Download> list = sqlHelper.getDownloadListByStatus((byte) 103);
		deleteFiles(list);
		
		return sqlHelper.deleteAllFinishItem();
	}
	
	private void deleteFiles(List<Download> list){
		int len = list.size();
		for(int i=0; i<len; i++){
			Download down = list.get(i);
			File magFile = new File(down.destUri);
			if (magFile != null && magFile.exists()) {
				magFile.delete();
			}
		}
	}

	public ArrayList<Download> getDownloadListByStatus(byte status) {
		ArrayList<Download> downloads = sqlHelper.getDownloadListByStatus(status);
		
		// Finished items keep their stored values and are not checked against the disk.
		if(status != 103){
			//status不为完毕状态时，则需要从文件大小获取size
			int len = downloads.size();
			for(int i=0; i<len; i++){
				Download download = downloads.get(i);
				File magFile = new File(download.destUri);
				if (magFile != null && magFile.exists()) {
					download.downloadSize = magFile.length();
					if(download.filesize > 0){
						download.percent = (int) (download.downloadSize * 100 / download.filesize);
					}
				}
			}
		}
		
		return downloads;
	}

	public boolean hasTaskRun(){
		boolean result = false;
		// Counts as running when any row is started (105) or in progress (100).
		ArrayList<Download> downloads = sqlHelper.getDownloadListByStatus((byte) 105);
		if(downloads != null && downloads.size() > 0)
		result = true;
		downloads = sqlHelper.getDownloadListByStatus((byte) 100);	
		if(downloads != null && downloads.size() > 0)
		result = true;

		return result;
	}
	
	public ArrayList<Download> getDownloadListByTime() {
		// The order comes from the helper's query, and every item gets its size refreshed whatever
		// its status.
		ArrayList<Download> downloads = sqlHelper.getAllDownloadByTime();
		int len = downloads.size();
		for(int i=0; i<len; i++){
			Download download = downloads.get(i);
			File magFile = new File(download.destUri);
			if (magFile != null && magFile.exists()) {
				download.downloadSize = magFile.length();
				if(download.filesize > 0){
					download.percent = (int) (download.downloadSize * 100 / download.filesize);
				}	
			}
		}
		return downloads;
	}

	public void setLastReadTime(Download download) {
		// Stamps the current time and saves the whole item.
		download.lastReadTime = System.currentTimeMillis();
		sqlHelper.updateDownloadItem(download);
	}
}
