package com.rensaza.csdb.cqsq.utils.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.rensaza.csdb.cqsq.utils.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 功能描述 : 公共dao方法
 * 1、查询
 * 2、添加记录
 * 3、删除记录
 * 4、更新记录
 */
public class BaseDao {
	private static final String TAG="BaseDao";
	private Context context;
	private SQLiteDatabase db;
	
	public BaseDao(Context context){
		this.context=context;
	}
	
	/**
	 * 功能描述：取得数据库连接
	 * @param flag
	 * true:可读,可写
	 * false:只读
	 * @return db
	 */
	private SQLiteDatabase getConnection(boolean flag){
		// Each call opens a new handle and overwrites the field, and every caller closes it in
		// finally. Overlapping calls on one instance therefore share and close the same field.
		if(flag){
			db = new DBOpenHelper(context).getWritableDatabase();
		}else{
			db = new DBOpenHelper(context).getReadableDatabase();
		}
		return db;
	}
	
	/**
	 * 功能描述：查询功能
	 * @param sql 查询的sql
	 * @param selectionArgs 查询的参数条件
	 * @return map 返回的集合数据
	 */
    public ArrayList<Map<String,String>> query(String sql,String[] selectionArgs) {
    	
    	ArrayList<Map<String,String>> list = new ArrayList<Map<String,String>>();
        Map<String,String> map ;
        getConnection(false);
        Log.w(TAG, sql);
        Cursor cursor = null;
        try {
			// Any error is only logged. The caller gets the rows read so far, possibly none, and
			// cannot tell a failure from an empty result.
			cursor = db.rawQuery(sql, selectionArgs);
			while (cursor.moveToNext()) {
				map = new HashMap<String,String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Keys are upper-cased column names or aliases, e.g. sc_id is read as "SC_ID".
					// Every value is read as a string.
					map.put(cursor.getColumnName(i).toUpperCase(), cursor.getString(i));
				}
				list.add(map);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
        
        return list;
    }
    
    /**
     * Rows are appended to the caller's list, and that same list is returned.
     */
    public ArrayList<Map<String,String>> query(String sql,ArrayList<Map<String,String>> list,String[] selectionArgs) {

        Map<String,String> map ;
        getConnection(false);
        Log.w(TAG, sql);
        Cursor cursor = null;
        try {
			cursor = db.rawQuery(sql, selectionArgs);
			while (cursor.moveToNext()) {
				map = new HashMap<String,String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					map.put(cursor.getColumnName(i).toUpperCase(), cursor.getString(i));
				}
				list.add(map);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
        
        return list;
    }
    
    /**
	 * 功能描述：批量添加
	 * @param sql
	 * @param bindArgs
	 */
	public void insertList(String sql,ArrayList<Object[]> bindArgs){
		this.execSqlList(sql,bindArgs);
	}
	
	/**
	 * 功能描述：批量更新
	 * @param sql
	 * @param bindArgs
	 */
	public void updateList(String sql,ArrayList<Object[]> bindArgs){
		this.execSqlList(sql,bindArgs);
	}
	
	/**
	 * 功能描述：批量删除
	 * @param sql
	 * @param bindArgs
	 */
	public void deleteList(String sql,ArrayList<Object[]> bindArgs){
		this.execSqlList(sql,bindArgs);
	}
	
	/**
	 * 功能描述：批量添加多条SQL语句
	 * @param arraylist
	 */
	public void insertList(ArrayList<String> arraylist){
		this.execSqlList(arraylist);
	}
	
	/**
	 * 功能描述：批量更新多条SQL语句
	 * @param arraylist
	 */
	public void updateList(ArrayList<String> arraylist){
		this.execSqlList(arraylist);
	}
	
	/**
	 * 功能描述：批量删除多条SQL语句
	 * @param arraylist
	 */
	public void deleteList(ArrayList<String> arraylist){
		this.execSqlList(arraylist);
	}
	
	/**
	 * 功能描述：添加
	 * @param sql
	 * @param bindArgs
	 */
	public void insert(String sql,Object[] bindArgs){
		this.execSql(sql,bindArgs);
	};
	
	/**
	 * 功能描述：修改
	 * @param sql
	 * @param bindArgs
	 */
	public void update(String sql,Object[] bindArgs){
		this.execSql(sql,bindArgs);
	};
	
	/**
	 * 功能描述：删除
	 * @param sql
	 * @param bindArgs
	 */
	public void delete(String sql,Object[] bindArgs){
		this.execSql(sql,bindArgs);
	};
	
	/**
	 * 功能描述：添加
	 * @param sql
	 */
	public void insert(String sql){
		this.execSql(sql);
	};
	
	/**
	 * 功能描述：修改
	 * @param sql
	 */
	public void update(String sql){
		this.execSql(sql);
	};
	
	/**
	 * 功能描述：删除
	 * @param sql
	 */
	public void delete(String sql){
		this.execSql(sql);
	};
	
	/**
	 * 功能描述：批量执行
	 * @param sql
	 * @param bindArgs
	 * @return void
	 */
	private void execSqlList(String sql,ArrayList<Object[]> bindArgs){
		getConnection(true);
		// All executions share one transaction. If any statement throws, setTransactionSuccessful
		// is skipped and endTransaction rolls back the whole batch. The error is logged and rethrown.
		db.beginTransaction();
		try {
			Iterator<Object[]> iter =  bindArgs.iterator();
			
			while(iter.hasNext()){
				// The same SQL runs once per argument array, in list order.
				db.execSQL(sql,iter.next());
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			throw e;
		} finally {
			db.endTransaction();
			db.close();
		}
	}
	
	/**
	 * 功能描述：批量执行多条SQL语句
	 * @param arraylist
	 * @return void
	 */
	private void execSqlList(ArrayList<String> arraylist){
		getConnection(true);
		// Same all-or-nothing rule as above, here for a list of complete statements.
		db.beginTransaction();
		try {
			Iterator<String> iter =  arraylist.iterator();
			
			while(iter.hasNext()){
				db.execSQL(iter.next());
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			throw e;
		} finally {
			db.endTransaction();
			db.close();
		}
	}
	
	/**
	 * 功能描述：执行单条SQL语句
	 * @param sql
	 * @param bindArgs
	 * @return void
	 */
	private void execSql(String sql,Object[] bindArgs){
		getConnection(true);
		Log.w(TAG, sql);
		try {
			// A single statement runs without an explicit transaction. A failure is logged and
			// rethrown.
			db.execSQL(sql,bindArgs);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			throw e;
		} finally {
			db.close();
		}
	}
	
	/**
	 * 功能描述：执行单条SQL语句
	 * @param sql
	 * @return void
	 */
	private void execSql(String sql){
		getConnection(true);
		Log.w(TAG, sql);
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			throw e;
		} finally {
			db.close();
		}
	}
}
