/*
 * Defines the SQLite schema for downloads, subscriptions and favorites, and lets Android's open
 * helper create or upgrade it to version 4. On a fresh install onCreate builds all three tables.
 * On upgrade, onUpgrade patches the older schema and then calls onCreate, whose IF NOT EXISTS
 * statements add only the tables still missing.
 */
package viva.util.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import viva.util.Log;

public class DBOpenHelper extends SQLiteOpenHelper{
	/**
	 * Database file name; DownloadManager passes the same string when it builds its singleton.
	 */
	private static final String DB_NAME = "VMAGDATABASE";
	private static final int DATABASE_VERSION = 4;

	public static final String TABLE_SUBSCRIBE = "tb_subscribe";
	public static final String TABLE_FAVO = "tb_favor";
	public static final String TABLE_DOWNLOAD = "Download";
	
	private static final String SQL_CREATE_TABLE_DOWNLOAD = "CREATE TABLE IF NOT EXISTS " 
		+ TABLE_DOWNLOAD + " ('id' TEXT, 'url' TEXT,'destUri' TEXT,'fileSize' LONG,'title' TEXT,"
		+"'brandName' TEXT,'brandid' TEXT,'period' TEXT,'desc' TEXT,"
		+"'coverUrl' TEXT,'downloadTime' LONG,'lastReadTime' LONG,'coverUri' TEXT,"
		+"'status' byte,'magazineType' INTEGER)";
	
	private static final String SQL_CREATE_TABLE_FAVOR = "CREATE TABLE IF NOT EXISTS " 
		+ TABLE_FAVO + " ('vmagid' TEXT, 'articleid' TEXT, 'time' LONG, 'title' TEXT, 'peroid' TEXT, 'page' INTEGER)";
	
	private static final String SQL_DROP_TABLE_DOWNLOAD  = "DROP TABLE IF EXISTS " + TABLE_DOWNLOAD;
	private static final String SQL_DROP_TABLE_FAVOR  = "DROP TABLE IF EXISTS " + TABLE_FAVO;
	
	public DBOpenHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE_DOWNLOAD);
		createTableSubscribe(db);
		db.execSQL(SQL_CREATE_TABLE_FAVOR);
		Log.d("DBOpenHelper", "----------------onCreate");
	}

	private void createTableSubscribe(SQLiteDatabase db) {
		final String Sql_Create_Subscribe_Table = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_SUBSCRIBE
				+ " (" 
				+ "id" + " NVARCHAR,"
				+ "name" + " NVARCHAR,"
				+ "url" + " NVARCHAR,"
				+ "type" + " INTEGER)";
		db.execSQL(Sql_Create_Subscribe_Table);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {	
		Log.d("---------------", "===================oldVersion"+oldVersion);
		// Example: upgrading from 2 to 4 takes neither branch here, then gets the magazineType
		// column below, and onCreate supplies any table not yet present.
		if(oldVersion == 1){
			createTableSubscribe(db);
		}else if(newVersion == 3){
			db.execSQL(SQL_CREATE_TABLE_FAVOR);
		}

		if(oldVersion < 4){//旧版本的Download表补充magazineType列
			db.execSQL("ALTER TABLE Download ADD COLUMN magazineType INTEGER");
		}else{//删掉所有表，随后重建
			db.execSQL(SQL_DROP_TABLE_DOWNLOAD);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUBSCRIBE);
			db.execSQL(SQL_DROP_TABLE_FAVOR);
		}
		// Runs after either branch: after the ALTER it only creates missing tables, and after the
		// drops it rebuilds all three tables empty.
		onCreate(db);
		Log.d("DBOpenHelper", "---------------------onUpgrade");
	}
}
