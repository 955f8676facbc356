/*
 * Creates and upgrades the app's local SQLite database with two tables, ZBSC and ZXFB, through
 * SQLiteOpenHelper. Android calls onCreate when the database file is first opened, and calls
 * onUpgrade when VERSION is higher than the stored version. An upgrade drops both tables and
 * rebuilds them, so every stored row is lost.
 */
package com.rensaza.csdb.cqsq.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String NAME = "mtcqdb.db";
	/**
	 * Raising this value makes onUpgrade run, which discards all rows in both tables.
	 */
	private static final int VERSION = 1;
	private static final String TAG = "DBOpenHelper";

	public DBOpenHelper(Context context) {
		super(context, NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.w(TAG, "create table");
		// IF NOT EXISTS lets this run again without error. SQLite does not enforce the varchar
		// lengths, so ZB_DATA is not capped at 20000.
		String sql = "CREATE TABLE IF NOT EXISTS ZBSC (SC_ID integer primary key autoincrement,ZB_ID varchar(100),XZQH_ID varchar(50),THEME_MC varchar(255),ZB_MC varchar(255),XZQH_MC varchar(100),THEME_TYE varchar(10),ZB_DATA varchar(20000))";
		db.execSQL(sql);
		sql = "CREATE TABLE IF NOT EXISTS ZXFB (ZXFB_ID integer primary key autoincrement,ZB_ID varchar(100),ZB_MC varchar(255),SAVE_TIME varchar(255),REGION_ID varchar(20))";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "db update");
		String sql = "DROP TABLE IF EXISTS ZBSC";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS ZXFB";
		db.execSQL(sql);
		// Both tables are dropped first so that onCreate builds them with the current schema
		// instead of skipping the existing ones.
		onCreate(db);
	}

}
