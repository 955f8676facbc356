package com.rensaza.csdb.cqsq.utils;

/**
 * 
 * 市区县管理界面监听事件接口类
 * 主要是相应隐藏我的市区县界面的响应事件
 */
public interface MySjqxglViewListener {
	/**
	 * 隐藏当前页面
	 * */
	void hideMySjqxglView();
}
