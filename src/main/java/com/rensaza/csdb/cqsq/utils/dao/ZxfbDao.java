package com.rensaza.csdb.cqsq.utils.dao;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

/**
 * 收藏在线发布管理dao
 * 1、添加收藏在线发布数据
 * 2、获取当前收藏数
 * 3、获取当前收藏数据
 * 4、删除
 * */
public class ZxfbDao extends BaseDao{

	public ZxfbDao(Context context) {
		super(context);
	}
		
	/**
	 * 存储数据到本地数据库
	 * @param str 指标项组拼字符串值
	 * @param regionId 区域id
	 * */
	public void savaDataToDb(ArrayList<String> str,String regionId){
		StringBuffer sqlBuffer = new StringBuffer("insert into ZXFB (ZB_ID,ZB_MC,SAVE_TIME,REGION_ID)" +" values(");
		ArrayList<Object> bindArgs = new ArrayList<Object>(str);
		// One placeholder is added per list value, plus a last one for regionId. Three values give
		// "values(?,?,?,?)", which binds ZB_ID, ZB_MC, SAVE_TIME and REGION_ID in that order.
		for(int i=0;i<str.size();i++){
			sqlBuffer.append("?,");
		}
		sqlBuffer.append("?)");
		bindArgs.add(regionId);
		insert(sqlBuffer.toString(), bindArgs.toArray());
	}
	
	/**
	 * 查询指定指标数据在本地数据库中是否已经存在
	 * @param selectionArgs sql中条件值数组
	 * @return 查询指定指标数据在本地数据库中的总数
	 * */
	public ArrayList<Map<String, String>> getDataCount(String[] selectionArgs) {
		String sql = "select count(1) as COUNT from ZXFB where " +
				" ZB_ID like ?";
		ArrayList<Map<String, String>> list = query(sql, selectionArgs);
		return list;
	}
	
	/**
	 * 从在线发布收藏表中查询指定区域的所有收藏数据
	 * @return 收藏列表值
	 * @param selectionArgs sql中查询条件值--区域id
	 */
	public ArrayList<Map<String, String>> getAllData(String[] selectionArgs) {
		// DISTINCT collapses repeated saves of the same ZB_ID and ZB_MC into one row.
		String sql = "select distinct ZB_ID,ZB_MC from ZXFB where REGION_ID = ? order by SAVE_TIME asc";
		ArrayList<Map<String, String>> list = query(sql, selectionArgs);
		Log.e("ZxfbDao", "list==========="+list);
		return list;
	}
	
	public ArrayList<Map<String, String>> getAllZbId(String[] selectionArgs) {
		String sql = "select distinct ZB_ID from ZXFB where REGION_ID = ?  order by SAVE_TIME asc";
		ArrayList<Map<String, String>> list = query(sql, selectionArgs);
		return list;
	}
	
	/**
	 * 删除选中数据
	 * @param selectionArgs 删除的id值
	 * @param regionId 区域id
	 */
	public void deleteData(String[] selectionArgs,String regionId){
		StringBuffer sql = new StringBuffer();
		ArrayList<Object> bindArgs = new ArrayList<Object>();
		sql.append("delete from ZXFB where zb_id in(");
		// The in-list values are bound first and regionId last, matching the placeholder order. An
		// empty array yields "in( and region_id = ?", which fails and throws after logging.
		for(int i=0;i<selectionArgs.length;i++){
			if(i != selectionArgs.length-1){
				sql.append("?,");
			}else{
				sql.append("?)");
			}
			bindArgs.add(selectionArgs[i]);
		}
		sql.append(" and region_id = ?");
		bindArgs.add(regionId);
		Log.e("ZxfbDao", "deleteData sql====="+sql.toString());
		delete(sql.toString(), bindArgs.toArray());
	}
	
	//组拼删除地区id相关数据的sql，该语句不会被执行
	public void deleteDataByRegionId(String regionId) {
		StringBuffer sql = new StringBuffer();
		sql.append("delete from ZXFB where region_id =" + regionId);
	}
	

}
