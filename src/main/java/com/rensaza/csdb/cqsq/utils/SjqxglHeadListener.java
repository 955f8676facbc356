package com.rensaza.csdb.cqsq.utils;

/**
 * 市区县管理界面头部监听事件接口类
 * 主要是相应头部几个按钮的响应事件
 */
public interface SjqxglHeadListener {
	/**
	 * 隐藏当前页面
	 * */
	void onSjqxglBack();
	
	/**
	 * 重置显示文字
	 * */
	void resetTitleMc(String text);
	
	/**
	 * 市区县管理界面返回按钮响应事件
	 * */
	void onHeadBack();
	
	/**
	 * 市区县管理界面完成按钮响应事件
	 * */
	void onHeadComplete();
	
	/**
	 * 市区县管理界面添加按钮响应事件
	 * */
	void onHeadAdd();
	
	/**
	 * 显示指标页面回调方法
	 * */
	void showZtPage();
	
	
}
