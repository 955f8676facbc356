package com.rensaza.csdb.cqsq.utils;

/**
 * 
 * 指标解释界面监听事件接口类
 * 主要是相应隐藏指标解释界面的响应事件
 */
public interface ZbjsViewListener {
	/**
	 * 隐藏当前页面
	 * */
	void hideZbjsView();
}
