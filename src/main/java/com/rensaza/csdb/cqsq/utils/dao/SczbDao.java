package com.rensaza.csdb.cqsq.utils.dao;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

/**
 * 
 * 功能描述 : 首页指标数据dao
 * 1、查询记录
 * 2、添加记录到本地
 * 
 */
public class SczbDao extends BaseDao{

	public SczbDao(Context context) {
		super(context);
	}
	
		
	/**
	 * 存储数据到本地数据库
	 * @param str 指标项组拼字符串值
	 * */
	public void savaDataToDb(ArrayList<String> str){
		StringBuffer sqlBuffer = new StringBuffer("insert into ZBSC (ZB_ID,XZQH_ID,THEME_MC,ZB_MC,XZQH_MC,THEME_TYE,ZB_DATA)" +" values(");
		// One placeholder is added per value. The values bind in column order ZB_ID to ZB_DATA, so
		// the list must hold those seven values in that order. An empty list leaves "values("
		// unclosed and the insert fails.
		for(int i=0;i<str.size();i++){
			if(i != str.size()-1){
				sqlBuffer.append("?,");
			}else{
				sqlBuffer.append("?)");
			}
		}
		insert(sqlBuffer.toString(), str.toArray());
	}
	
	/**
	 * 查询指定指标数据在本地数据库中是否已经存在
	 * @param selectionArgs sql中条件值数组
	 * @return 查询指定指标数据在本地数据库中的总数
	 * */
	public ArrayList<Map<String, String>> getDataCount(String[] selectionArgs) {
		// Arguments bind as region id first, then indicator id. The single result row holds the
		// number under the key "COUNT" as a string.
		String sql = "select count(1) as COUNT from ZBSC where " +
				"XZQH_ID = ?  and ZB_ID = ?";
		ArrayList<Map<String, String>> list = query(sql, selectionArgs);
		return list;
	}
	
	/**
	 * 从首页指标收藏表中查询所有的收藏数据
	 * @return 收藏列表值
	 * @param selectionArgs sql中查询条件值，无
	 *
	 */
	public ArrayList<Map<String, String>> getAllData(String[] selectionArgs) {
		String sql = "select sc_id,zb_mc,theme_mc,xzqh_mc,theme_tye,zb_data from ZBSC ";
		ArrayList<Map<String, String>> list = query(sql, selectionArgs);
		return list;
	}
	
	/**
	 * 删除选中数据
	 * @param selectionArgs 删除的id值
	 */
	public void deleteData(String[] selectionArgs){
		StringBuffer sql = new StringBuffer();
		sql.append("delete from ZBSC where sc_id in(");
		// An empty array leaves "in(" unclosed, so the delete fails and throws after logging.
		for(int i=0;i<selectionArgs.length;i++){
			if(i != selectionArgs.length-1){
				sql.append("?,");
			}else{
				sql.append("?)");
			}
		}
		delete(sql.toString(), selectionArgs);
	}
}
