/*
 * Stores magazine download records, subscriptions and favourites in an SQLite database through one
 * shared instance. Each query, insert, update or delete is preceded by a check that reopens the
 * shared db handle from the open helper when it is null or closed, so callers need no open step
 * and may call methods in any order. Download rows live in table Download, are looked up by id,
 * and are split by whether status equals 103: bulk reads and deletes either keep only that value
 * or drop it. Subscriptions in tb_subscribe and favourites in tb_favor are checked for an existing
 * match before they are inserted. Most methods catch failures, print them and return false, null
 * or an empty list.
 */
package viva.util.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import viva.reader.meta.FavoItem;
import viva.reader.meta.ShareItem;
import viva.reader.meta.SubscribeItem;
import viva.util.Log;
import viva.util.download.Download;

/**
 * SQLite数据库操作类
 * 
 * <p>
 * 负责杂志包下载信息的持久化、订阅以及收藏。
 * </p>
 */
public class SQLiteHelper implements DAO {
	public static final String TAG = SQLiteHelper.class.getName();
	/**
	 * Set on the first getInstance call and never reset, so every later caller shares the same db
	 * handle and helper.
	 */
	private static SQLiteHelper instance = null; // 懒汉式单例
	/**
	 * Shared by all methods and reopened wherever it is null or closed; only finalize closes it
	 * here.
	 */
	private SQLiteDatabase db; // 数据库句柄
	/**
	 * Used only to obtain the writable database for the db field.
	 */
	private SQLiteOpenHelper sqlHelper; // 数据库帮助类

	// 私有化构造函数
	private SQLiteHelper(Context context) {
		// On a new object this field is always null, so one DBOpenHelper is always built from the
		// given context.
		if (sqlHelper == null)
			sqlHelper = new DBOpenHelper(context);
	}

	// 对外公共实例
	public static SQLiteHelper getInstance(Context context) {
		// Only the Context passed on the first call is used; contexts passed on later calls are
		// ignored once instance is set.
		if (instance == null)
			instance = new SQLiteHelper(context);
		return instance;
	}

	/**
	 * Closes the shared handle when this object is collected; the static instance field keeps it
	 * reachable until then.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (db != null)
			db.close();
		super.finalize();
	}

	/**
	 * 将下载条目插入数据库
	 * 
	 * @param downloadItem
	 *            需要下载的内容对象
	 * @return 插入数据库是否成功
	 */
	@Override
	public boolean addDownloadItem(Download downloadItem) {
		// Starts true and turns false only if an exception reaches the catch; the row id that
		// insert returns is not inspected.
		boolean result = true;
		// getWritableDatabase opens the database and may create or upgrade it on first use.
		if (db == null || !db.isOpen())
			db = sqlHelper.getWritableDatabase();
		try {
			// All fifteen columns are written, the same fifteen that the read methods map back
			// into a Download.
			ContentValues cv = new ContentValues();
			cv.put("id", downloadItem.getId());
			cv.put("url", downloadItem.getUrl());
			cv.put("destUri", downloadItem.getDestUri());
			cv.put("fileSize", downloadItem.getFilesize());
			cv.put("status", downloadItem.getStatus());
			cv.put("title", downloadItem.getTitle());
			cv.put("brandid", downloadItem.getBrandId());
			cv.put("brandName", downloadItem.getBrandName());
			cv.put("coverUri", downloadItem.getCoverUri());
			cv.put("coverUrl", downloadItem.getCoverUrl());
			cv.put("desc", downloadItem.getDesc());
			cv.put("magazineType", downloadItem.getMagazineType());
			cv.put("downloadTime", downloadItem.getDownloadTime());
			cv.put("lastReadTime", downloadItem.getLastReadTime());
			cv.put("period", downloadItem.getPeriod());
			db.insert("Download", null, cv);
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 根据id删除下载条目
	 * 
	 * @param downloadItemId
	 *            删除的内容条目id
	 */
	@Override
	public boolean deleteDownloadItem(String downloadItemId) {
		boolean result = true;
		if (db == null || !db.isOpen())
			db = sqlHelper.getWritableDatabase();
		try {
			// Removes every row with that id; an id with no row deletes nothing and still returns
			// true.
			db.delete("Download", "id=?", new String[] { downloadItemId });
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 删除所有未完成的下载条目
	 */
	@Override
	public boolean deleteAllDownloadItem() {
		boolean result = true;
		if (db == null || !db.isOpen())
			db = sqlHelper.getWritableDatabase();
		try {
			// Deletes every row whose status is anything but 103, the complement of
			// deleteAllFinishItem, so calling both removes every row with a status.
			db.delete("Download", "status!=?", new String[] { String.valueOf(103) });
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 删除已完成的下载条目
	 */
	@Override
	public boolean deleteAllFinishItem() {
		boolean result = true;
		if (db == null || !db.isOpen())
			db = sqlHelper.getWritableDatabase();
		try {
			// Deletes exactly the rows with status 103, which deleteAllDownloadItem leaves in
			// place.
			db.delete("Download", "status=?", new String[] { String.valueOf(103) });
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 根据id获取DownlaodItem具体内容条目
	 * 
	 * @param downloadItemId
	 *            获取的内容条目id
	 * @return downloadItem对象 或者 null
	 */
	@Override
	public Download getDownloadItem(String downloadItemId) {
		if (db == null || !db.isOpen())
			db = sqlHelper.getWritableDatabase();
		Cursor cursor = null;
		Download downloadItem = null;
		try {
			cursor = db.query("Download", null, "id=?", new String[] { downloadItemId }, null, null, null);
			// If several rows share the id, each pass overwrites downloadItem, so the last row the
			// cursor yields is returned; with no match or on an exception the result stays null.
			while (cursor.moveToNext()) {
				downloadItem = new Download();
				downloadItem.setId(cursor.getString(cursor.getColumnIndex("id")));
				downloadItem.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				downloadItem.setFilesize(cursor.getLong(cursor.getColumnIndex("fileSize")));
				downloadItem.setDestUri(cursor.getString(cursor.getColumnIndex("destUri")));
				downloadItem.setBrandId(cursor.getString(cursor.getColumnIndex("brandid")));
				downloadItem.setBrandName(cursor.getString(cursor.getColumnIndex("brandName")));
				downloadItem.setCoverUri(cursor.getString(cursor.getColumnIndex("coverUri")));
				downloadItem.setCoverUrl(cursor.getString(cursor.getColumnIndex("coverUrl")));
				downloadItem.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
				downloadItem.setMagazineType(cursor.getInt(cursor.getColumnIndex("magazineType")));
				downloadItem.setDownloadTime(cursor.getLong(cursor.getColumnIndex("downloadTime")));
				downloadItem.setLastReadTime(cursor.getLong(cursor.getColumnIndex("lastReadTime")));
				downloadItem.setPeriod(cursor.getString(cursor.getColumnIndex("period")));
				downloadItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				// The stored integer is narrowed back to byte; values such as 102 and 103 fit in
				// the byte range of -128 to 127.
				downloadItem.setStatus((byte) cursor.getInt(cursor.getColumnIndex("status")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return downloadItem;
	}

	/**
	 * 获取所有未完成的下载任务列表
	 */
	@Override
	public ArrayList<Download> getAllDownload() {
		if (db == null || !db.isOpen())
			db = sqlHelper.getWritableDatabase();
		Cursor cursor = null;
		Download downloadItem = null;
		// Returned even on failure, so callers get an empty list rather than null; rows read
		// before an exception stay in it.
		ArrayList<Download> downloads = new ArrayList<Download>();
		try {
			// No orderBy is given, so rows come in whatever order SQLite returns them.
			cursor = db.query("Download", null, "status!=?", new String[] { String.valueOf(103) },
					null, null, null);
			while (cursor.moveToNext()) {
				downloadItem = new Download();
				downloadItem.setId(cursor.getString(cursor.getColumnIndex("id")));
				downloadItem.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				downloadItem.setFilesize(cursor.getLong(cursor.getColumnIndex("fileSize")));
				downloadItem.setDestUri(cursor.getString(cursor.getColumnIndex("destUri")));
				downloadItem.setBrandId(cursor.getString(cursor.getColumnIndex("brandid")));
				downloadItem.setBrandName(cursor.getString(cursor.getColumnIndex("brandName")));
				downloadItem.setCoverUri(cursor.getString(cursor.getColumnIndex("coverUri")));
				downloadItem.setCoverUrl(cursor.getString(cursor.getColumnIndex("coverUrl")));
				downloadItem.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
				downloadItem.setMagazineType(cursor.getInt(cursor.getColumnIndex("magazineType")));
				downloadItem.setDownloadTime(cursor.getLong(cursor.getColumnIndex("downloadTime")));
				downloadItem.setLastReadTime(cursor.getLong(cursor.getColumnIndex("lastReadTime")));
				downloadItem.setPeriod(cursor.getString(cursor.getColumnIndex("period")));
				downloadItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				downloadItem.setStatus((byte) cursor.getInt(cursor.getColumnIndex("status")));
				downloads.add(downloadItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return downloads;
	}

	/**
	 * 更新下载条目
	 * 
	 * @param downloadItem
	 *            下载条目的内容对象
	 * @return 更新是否成功
	 */
	@Override
	public boolean updateDownloadItem(Download downloadItem) {
		boolean result = true;
		if (db == null || !db.isOpen())
			db = sqlHelper.getWritableDatabase();
		try {
			// Only id, status, fileSize and lastReadTime are rewritten; title, URLs and the other
			// columns keep their stored values, and an id with no row updates nothing yet still
			// returns true.
			ContentValues cv = new ContentValues();
			cv.put("id", downloadItem.getId());
			cv.put("status", downloadItem.getStatus());
			cv.put("fileSize", downloadItem.getFilesize());
			cv.put("lastReadTime", downloadItem.getLastReadTime());
			db.update("Download", cv, "id=?", new String[] { downloadItem.getId() });
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 停止所有未完成的下载条目
	 */
	@Override
	public boolean stopAllDownloadItem() {
		boolean result = true;
		if (db == null || !db.isOpen())
			db = sqlHelper.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			// Every row whose status is not 103 is set to 102, for example statuses 100, 102, 103
			// become 102, 102, 103; cv.clear only empties the local values after the update.
			cv.put("status", (byte) 102);
			db.update("Download", cv, "status!=?", new String[] { String.valueOf(103) });
			cv.clear();
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 按照下载时间返回所有未完成的下载列表
	 * 
	 * @return 按照下载时间排列的下载列表
	 */
	@Override
	public ArrayList<Download> getAllDownloadByTime() {
		if (db == null || !db.isOpen())
			db = sqlHelper.getWritableDatabase();
		Cursor cursor = null;
		Download downloadItem = null;
		ArrayList<Download> downloads = new ArrayList<Download>();
		try {
			cursor = db.query("Download", null, "status!=?", new String[] { String.valueOf(103) },
					null, null, "downloadTime DESC");
			while (cursor.moveToNext()) {
				downloadItem = new Download();
				downloadItem.setId(cursor.getString(cursor.getColumnIndex("id")));
				downloadItem.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				downloadItem.setFilesize(cursor.getLong(cursor.getColumnIndex("fileSize")));
				downloadItem.setDestUri(cursor.getString(cursor.getColumnIndex("destUri")));
				downloadItem.setBrandId(cursor.getString(cursor.getColumnIndex("brandid")));
				downloadItem.setBrandName(cursor.getString(cursor.getColumnIndex("brandName")));
				downloadItem.setCoverUri(cursor.getString(cursor.getColumnIndex("coverUri")));
				downloadItem.setCoverUrl(cursor.getString(cursor.getColumnIndex("coverUrl")));
				downloadItem.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
				downloadItem.setMagazineType(cursor.getInt(cursor.getColumnIndex("magazineType")));
				downloadItem.setDownloadTime(cursor.getLong(cursor.getColumnIndex("downloadTime")));
				downloadItem.setLastReadTime(cursor.getLong(cursor.getColumnIndex("lastReadTime")));
				downloadItem.setPeriod(cursor.getString(cursor.getColumnIndex("period")));
				downloadItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				downloadItem.setStatus((byte) cursor.getInt(cursor.getColumnIndex("status")));
				downloads.add(downloadItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return downloads;
	}

	/**
	 * 将本地杂志包列表中尚未入库的条目插入本地数据库
	 * 
	 * @param downloadList
	 * @return 是否插入成功
	 */
	@Override
	public boolean insertDownloadListToDataBase(ArrayList<Download> downloadList) {
		try {
			// Each item is looked up by id through getDownloadItem before insert, so ids already
			// stored, or repeated earlier in the same list, are skipped. A null list or an
			// exception that reaches the catch stops the loop and returns false, but rows inserted
			// before it stay because no transaction wraps them.
			for (Download download : downloadList) {
				ContentValues cv = new ContentValues();
				cv.put("id", download.getId());
				cv.put("url", download.getUrl());
				cv.put("destUri", download.getDestUri());
				cv.put("fileSize", download.getFilesize());
				cv.put("status", download.getStatus());
				cv.put("title", download.getTitle());
				cv.put("brandid", download.getBrandId());
				cv.put("brandName", download.getBrandName());
				cv.put("coverUri", download.getCoverUri());
				cv.put("coverUrl", download.getCoverUrl());
				cv.put("desc", download.getDesc());
				cv.put("magazineType", download.getMagazineType());
				cv.put("downloadTime", download.getDownloadTime());
				cv.put("lastReadTime", download.getLastReadTime());
				cv.put("period", download.getPeriod());
				if (getDownloadItem(download.getId()) == null) {
					// getDownloadItem has just reopened the handle if needed; this check guards
					// the insert itself.
					if (db == null || !db.isOpen())
						db = sqlHelper.getWritableDatabase();
					db.insert("Download", null, cv);
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 根据状态获取内容，按下载时间倒序
	 * 
	 * @param status
	 */
	@Override
	public ArrayList<Download> getDownloadListByStatus(byte status) {
		if (db == null || !db.isOpen())
			db = sqlHelper.getWritableDatabase();
		Cursor cursor = null;
		Download downloadItem = null;
		ArrayList<Download> downloads = new ArrayList<Download>();
		try {
			// The byte is bound as its decimal text, for example (byte) 102 becomes "102";
			// matching rows come back with the largest downloadTime first.
			cursor = db.query("Download", null, "status=?", new String[] { String.valueOf(status) }, null, null,
					"downloadTime DESC");
			while (cursor.moveToNext()) {
				downloadItem = new Download();
				downloadItem.setId(cursor.getString(cursor.getColumnIndex("id")));
				downloadItem.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				downloadItem.setFilesize(cursor.getLong(cursor.getColumnIndex("fileSize")));
				downloadItem.setDestUri(cursor.getString(cursor.getColumnIndex("destUri")));
				downloadItem.setBrandId(cursor.getString(cursor.getColumnIndex("brandid")));
				downloadItem.setBrandName(cursor.getString(cursor.getColumnIndex("brandName")));
				downloadItem.setCoverUri(cursor.getString(cursor.getColumnIndex("coverUri")));
				downloadItem.setCoverUrl(cursor.getString(cursor.getColumnIndex("coverUrl")));
				downloadItem.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
				downloadItem.setMagazineType(cursor.getInt(cursor.getColumnIndex("magazineType")));
				downloadItem.setDownloadTime(cursor.getLong(cursor.getColumnIndex("downloadTime")));
				downloadItem.setLastReadTime(cursor.getLong(cursor.getColumnIndex("lastReadTime")));
				downloadItem.setPeriod(cursor.getString(cursor.getColumnIndex("period")));
				downloadItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				downloadItem.setStatus((byte) cursor.getInt(cursor.getColumnIndex("status")));
				downloads.add(downloadItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return downloads;
	}

	/**
	 * Returns the tb_subscribe rows whose type is 1, copying only id, name and url into each
	 * ShareItem; the type column is not copied.
	 */
	public List<ShareItem> getSubscribeTopicList() {
		if (db == null || !db.isOpen())
			db = sqlHelper.getWritableDatabase();
		List<ShareItem> sItems = new ArrayList<ShareItem>();
		Cursor cursor = null;
		try {
			cursor = db.query("tb_subscribe", null, "type=?", new String[] { "1" }, null, null, null);
			while (cursor.moveToNext()) {
				ShareItem sItem = new ShareItem();
				sItem.setId(cursor.getString(cursor.getColumnIndex("id")));
				sItem.setName(cursor.getString(cursor.getColumnIndex("name")));
				sItem.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				sItems.add(sItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return sItems;
	}

	/**
	 * Reads every subscription row whatever its type, in SQLite's order, and fills the public
	 * fields of SubscribeItem including type.
	 */
	public List<SubscribeItem> getSubscribeList() {
		if (db == null || !db.isOpen())
			db = sqlHelper.getWritableDatabase();
		List<SubscribeItem> sItems = new ArrayList<SubscribeItem>();
		Cursor cursor = null;
		try {
			cursor = db.query("tb_subscribe", null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				SubscribeItem sItem = new SubscribeItem();
				sItem.id = cursor.getString(cursor.getColumnIndex("id"));
				sItem.name = cursor.getString(cursor.getColumnIndex("name"));
				sItem.url = cursor.getString(cursor.getColumnIndex("url"));
				sItem.type = cursor.getInt(cursor.getColumnIndex("type"));
				sItems.add(sItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return sItems;
	}

	/**
	 * Counts rows with type 2, the same type value addSubscribeBrand writes; only the row count is
	 * used, and it stays 0 on failure.
	 */
	public int getSubscribeBrandNum() {
		if (db == null || !db.isOpen())
			db = sqlHelper.getWritableDatabase();
		int count = 0;
		Cursor cursor = null;
		try {
			cursor = db.query("tb_subscribe", null, "type=?", new String[] { "2" }, null, null, null);
			if (cursor != null) {
				count = cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return count;
	}

	// 先清空订阅表，再逐条插入列表中的订阅
	public void addSubscribeList(List<SubscribeItem> siList) {
		if (db == null || !db.isOpen())
			db = sqlHelper.getWritableDatabase();
		try {
			// The whole table is emptied first, so the list replaces all stored subscriptions.
			// With no transaction, an exception in the loop leaves only the items inserted so far,
			// and a null list leaves the table empty.
			db.delete("tb_subscribe", null, null);
			int size = siList.size();
			for (int i = 0; i < size; i++) {
				SubscribeItem sItem = siList.get(i);
				// Null entries are skipped, and since hasSubscribe sees rows inserted earlier in
				// this loop, a repeated id and type pair is stored once: the list A/1, A/1, B/2
				// gives two rows.
				if (sItem != null && !hasSubscribe(sItem.id, sItem.type)) {
					ContentValues cv = new ContentValues();
					cv.put("id", sItem.id);
					cv.put("name", sItem.name);
					cv.put("url", sItem.url);
					cv.put("type", sItem.type);
					db.insert("tb_subscribe", null, cv);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addSubscribeBrand(String id) {
		// Only id and type 2 are set, so the stored row has null name and url; addSubscribe checks
		// hasSubscribe again before inserting.
		SubscribeItem sItem = new SubscribeItem();
		sItem.id = id;
		sItem.type = 2;
		if (!hasSubscribe(sItem.id, sItem.type)) {
			addSubscribe(sItem);
		}
	}

	public boolean addSubscribe(SubscribeItem sItem) {
		if (db == null || !db.isOpen())
			db = sqlHelper.getWritableDatabase();
		try {
			Log.d("-----------", "=============addd");
			// True only when no row has this id and type and insert returns a row id other than
			// -1; an existing pair returns false without writing.
			if (!hasSubscribe(sItem.id, sItem.type)) {
				ContentValues cv = new ContentValues();
				cv.put("id", sItem.id);
				cv.put("name", sItem.name);
				cv.put("url", sItem.url);
				cv.put("type", sItem.type);
				long result = db.insert("tb_subscribe", null, cv);
				if (result != -1) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean delSubscribe(String id, int type) {
		if (db == null || !db.isOpen())
			db = sqlHelper.getWritableDatabase();
		try {
			// A missing id and type pair returns false without deleting; delete returns a row
			// count, so once it runs the result is true.
			if (hasSubscribe(id, type)) {
				// type + "" binds the int as decimal text, for example 2 becomes "2".
				long result = db.delete("tb_subscribe", "id=? and type=?", new String[] { id, type + "" });
				if (result != -1) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean hasSubscribe(String id, int type) {
		if (db == null || !db.isOpen())
			db = sqlHelper.getWritableDatabase();
		boolean has = false;
		try {
			Cursor cursor = db.query("tb_subscribe", null, "id=? and type=?", new String[] { id, type + "" }, null,
					null, null);
			// Only the first row is checked, so two matching rows count the same as one.
			if (cursor != null && cursor.moveToNext()) {
				has = true;
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return has;
	}

	@Override
	public boolean addFavoItem(FavoItem favoItem) {
		try {
			// A favourite is identified by its vmagid and articleid pair; an existing pair returns
			// false before any column is built.
			if (hasFavoItem(favoItem.getVmagid(), favoItem.getArticleId()))
				return false;
			ContentValues cv = new ContentValues();
			cv.put("vmagid", favoItem.getVmagid());
			cv.put("articleid", favoItem.getArticleId());
			cv.put("time", favoItem.getTime());
			cv.put("title", favoItem.getTitle());
			cv.put("peroid", favoItem.getPeroid());
			cv.put("page", favoItem.getPageNum());
			// hasFavoItem has already reopened the handle if needed; this check guards the insert
			// itself.
			if (db == null || !db.isOpen())
				db = sqlHelper.getWritableDatabase();
			// insert returns -1 on failure, which maps to false below.
			long result = db.insert("tb_favor", null, cv);
			cv.clear();
			if (result != -1) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean deleteFavoItem(String vmagid, String articleid) {
		try {
			// Deletes only when the pair exists, otherwise returns false; articleid + "" turns a
			// null articleid into the text "null" rather than binding null.
			if (hasFavoItem(vmagid, articleid)) {
				if (db == null || !db.isOpen())
					db = sqlHelper.getWritableDatabase();
				long result = db.delete("tb_favor", "vmagid=? and articleid=?", new String[] { vmagid, articleid + "" });
				if (result != -1) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public ArrayList<FavoItem> getAllFavoItem() {
		if (db == null || !db.isOpen())
			db = sqlHelper.getWritableDatabase();
		Cursor cursor = null;
		FavoItem favoItem = null;
		ArrayList<FavoItem> downloads = new ArrayList<FavoItem>();
		try {
			// Largest time first, with one FavoItem built for each row.
			cursor = db.query("tb_favor", null, null, null, null, null, "time DESC");
			while (cursor.moveToNext()) {
				favoItem = new FavoItem();
				favoItem.setVmagid(cursor.getString(cursor.getColumnIndex("vmagid")));
				favoItem.setArticleId(cursor.getString(cursor.getColumnIndex("articleid")));
				favoItem.setPeroid(cursor.getString(cursor.getColumnIndex("peroid")));
				favoItem.setTime(cursor.getLong(cursor.getColumnIndex("time")));
				favoItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				favoItem.setPageNum(cursor.getInt(cursor.getColumnIndex("page")));
				downloads.add(favoItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return downloads;
	}

	@Override
	public boolean hasFavoItem(String vmagid, String articleid) {
		if (db == null || !db.isOpen())
			db = sqlHelper.getWritableDatabase();
		boolean has = false;
		try {
			// True when any row matches both values; as in deleteFavoItem, a null articleid is
			// bound as the text "null".
			Cursor cursor = db.query("tb_favor", null, "vmagid=? and articleid=?", new String[] { vmagid,
					articleid + "" }, null, null, null);
			if (cursor != null && cursor.moveToNext()) {
				has = true;
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return has;
	}

	@Override
	public ArrayList<String> getFavoArticles(String vmagId) {
		ArrayList<String> articleIDs = new ArrayList<String>();
		if (db == null || !db.isOpen())
			db = sqlHelper.getWritableDatabase();
		// Only the articleid column is projected, so getString(0) reads it; this method has no
		// catch, so a failing query throws to the caller.
		Cursor cursor = db.query("tb_favor", new String[] { "articleid" }, "vmagid=?", new String[] { vmagId }, null, null,
				null);
		while (cursor.moveToNext()) {
			String oName = cursor.getString(0);
			articleIDs.add(oName);
		}

		if (cursor != null)
			cursor.close();
		return articleIDs;
	}
}
