/*
 * Declares the storage operations for magazine downloads and article favorites. Downloads are
 * looked up by a vmagid string and favorites by a vmagid plus articleid pair, and the write
 * methods report success as a boolean.
 */
package viva.util.database;

import java.util.ArrayList;

import viva.reader.meta.FavoItem;
import viva.util.download.Download;

public interface DAO {
	
	/** 下载相关的操作 **/
	public boolean addDownloadItem(Download download);

	public boolean deleteDownloadItem(String vmagid);

	public boolean updateDownloadItem(Download download);
	
	public Download getDownloadItem(String vmagid);

	public ArrayList<Download> getAllDownload();
	
	public boolean stopAllDownloadItem();

	public boolean deleteAllFinishItem();

	public boolean deleteAllDownloadItem();
	
	public ArrayList<Download> getDownloadListByStatus(byte status);
	
	public ArrayList<Download> getAllDownloadByTime();
	
	public boolean insertDownloadListToDataBase(ArrayList<Download> downloadList);
	
	/** 收藏相关的操作 **/
	public boolean addFavoItem(FavoItem item);
	
	public boolean deleteFavoItem(String vmagid, String articleid);
	
	/**
	 * Returns the ids of the favorited articles that belong to one magazine id.
	 */
	public ArrayList<String> getFavoArticles(String vmagid);
	
	public boolean hasFavoItem(String vmagid, String articleid);
	
	public ArrayList<FavoItem> getAllFavoItem();
}
