package com.rensaza.csdb.cqsq.utils;

/**
 * 
 * 在线发布接口类
 * 
 * 主要包含有数据处理列队结束后的回调响应事件
 * 
 * */
public interface ZxfbRefreashListener {
	/**
	 * 数据处理列队中数据已经全部处理完毕
	 * */
	void onDealDbData();
	
}
