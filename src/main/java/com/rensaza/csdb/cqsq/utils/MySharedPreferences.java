/*
 * Reads and writes string settings in a private SharedPreferences file whose name, keys and
 * default value all come from string resources, and hands out other string, array and drawable
 * resources. get returns the resource default text for a missing key, so callers detect "unset" by
 * comparing with getDefValue. The current district is stored as an index string, and
 * getcurrentRegionId and getcurrentRegionName map that index into the '#'-joined id and name lists
 * kept in a second file named "data", so setSpRegionIdArr and setSpRegionNameArr must run before
 * those lookups. It also converts between dp, sp and px using the display density.
 */
package com.rensaza.csdb.cqsq.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.rensaza.csdb.cqsq.R;

/**
 * sharedpreference配置文件及SharedPreferences工具类
 * 
 * 主要内容：
 * 1、sharedpreference配置文件及SharedPreferences工具类
 * 2、获取其它公共数据
 * 
 * 存储数据到本地配置文件中
 * 功能如下：
 * 1、获取或存储用户选择的区县
 * 2、存储区县ID及名称，以"#"拼接
 * 3、无数据时获取默认值
 * 
 * */
public class MySharedPreferences {

	private Resources resources;
	private SharedPreferences sharedPreferences;
	private Context context;//上下文
	
	/**
	 * 构造函数
	 * @param context 上下文
	 * */
	public MySharedPreferences(Context context){
		this.context = context;
		init();
	}
	
	/**
	 * Every other method reads resources or sharedPreferences, so both are set here once from the
	 * constructor.
	 */
	private void init(){
		resources = context.getResources();
		sharedPreferences = context.getSharedPreferences(resources.getString(R.string.MY_PRIVATE), Context.MODE_PRIVATE);
	}
	
	/**
	 * 存储键值对
	 * @param key 键
	 * @param value 值
	 * */
	public void put(String key,String value){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		// commit writes to disk before returning, so a get made right after sees the new value.
		editor.commit();
	}
	
	/**
	 * 获取指定key的值
	 * @param key 键
	 * */
	public String get(String key){
		// A missing key yields the DEFAULT_VALUE resource text rather than null.
		String defValue = resources.getString(R.string.DEFAULT_VALUE);
		return sharedPreferences.getString(key, defValue);
	}
	
	/**
	 * 获取用户选择的区县
	 * */
	public String getCurrentQx(){
		String key = resources.getString(R.string.CURRENT_QX);
		return get(key);
	}
	/**
	 * 存储用户选择的区县
	 * @param value 键值对的value,区县id
	 * */
	public void setCurrentQx(String value){
		// Stores an index into the region lists, not an id, because getcurrentRegionId and
		// getcurrentRegionName parse it as an int.
		String key = resources.getString(R.string.CURRENT_QX);
		put(key, value);
	}
	
	/**
	 * 获取默认value
	 * */
	public String getDefValue(){
		return resources.getString(R.string.DEFAULT_VALUE);
	}

	/**
	 * 获取用户选择的区县列表
	 * 返回以拆分标记拼接的下标0到4组成的字符串
	 * @return 已选区县列表字符串
	 * */
	public String getSelectedQxs(){
		String key = resources.getString(R.string.SELECTED_QXLIST_KEY);
		if("".equals(get(key).trim())){
			getDefValue();
		}
		// The returned string never depends on the stored list: it is always indices 0 to 4 joined
		// by the split flag, so with a flag of "," it is "0,1,2,3,4".
		String splitFlag = getSplitFlag();
		return "0"+splitFlag+"1"+splitFlag+"2"+splitFlag+"3"+splitFlag+"4";
	}
	
	/**
	 * 设置用户选择区县列表
	 * @param value 区县列表，以规定字符串为拆分规则，字符串拼接而成。
	 * */
	public void setSelectedQxs(String value){
		String key = resources.getString(R.string.SELECTED_QXLIST_KEY);
		put(key, value);
	}
	
	/**
	 * 获取拆分标记
	 * */
	public String getSplitFlag(){
		return resources.getString(R.string.SPLIT_QXLIST);
	}
	
	/**
	 * 获取网络检测内容
	 * */
	public String getcheckNetContent(){
		return resources.getString(R.string.checkNet);
	}
	/**
	 * 获取区县选择弹窗标题内容
	 * */
	public String getPDialogTitleContent(){
		return resources.getString(R.string.region_progressdialog_title);
	}
	/**
	 * 获取区县选择弹窗内容
	 * */
	public String getPDialogMsgContent(){
		return resources.getString(R.string.region_progressdialog_message);
	}
	/**
	 * 获取GPS定位弹窗标题内容
	 * */
	public String getGPSDialogTitleContent(){
		return resources.getString(R.string.gps_progressdialog_title);
	}
	/**
	 * 获取GPS定位弹窗内容
	 * */
	public String getGPSDialogMsgContent(){
		return resources.getString(R.string.gps_progressdialog_message);
	}
	/**
	 * 获取网络提示内容
	 * */
	public String getNetworkTipMsg(){
		return resources.getString(R.string.getresultstr_network);
	}
	/**
	 * 获取区域下载数据标识
	 * 
	 * @return 下载线程后的处理结果标识
	 * */
	public String getDownloadDataFlag(){
		return resources.getString(R.string.download_region_data);
	}
	/**
	 * 获取区域下载数据过程标识
	 * 
	 * @return 下载线程标识
	 * */
	public String getDownloadThreadFlag(){
		return resources.getString(R.string.download_region_thread);
	}
	
	/**
	 * 获取GPS定位标识
	 * 
	 * @return 定位线程后的处理结果标识
	 * */
	public String getGPSThreadFlag(){
		return resources.getString(R.string.gps_thread);
	}
	
	/**
	 * 获取GPS定位后的数据标识
	 * 
	 * @return 处理GPS定位后的结果的标识
	 * */
	public String getGPSDataFlag(){
		return resources.getString(R.string.gps_data);
	}
	
	/**
	 * 获取是否同步最新区域信息数据的标记
	 * */
	public String getCheckDownloadRegionDataFlag(){
		String key = resources.getString(R.string.check_download_region_data);
		return get(key);
	}
	/**
	 * 存储是否同步最新区域信息数据的标记
	 * */
	public void setCheckDownloadRegionDataFlag(String value){
		String key = resources.getString(R.string.check_download_region_data);
		put(key, value);
	}
	/**
	 * 获取判断下载最新区域信息的判断项的本地配置文件中的Key
	 * */
	public String getCheckDownloadRegionDataFlagStr(){
		// Returns the key under which the flag is stored, not the stored flag value.
		return resources.getString(R.string.check_download_region_data);
	}
	
	/**
	 * 获取最新区域信息的下载地址url值
	 * */
	public String getDownloadRegionDataUrl(){
		return resources.getString(R.string.download_region_data_url);
	}
	
	/**
	 * 存储预加载区域数据行政区划代码到SharedPreferences配置文件中
	 * @param values 预加载的区县id值
	 * */
	public void setSpRegionIdArr(String[] values){
		 // Each value is followed by '#', so {"A","B"} is stored as "A#B#". A null or empty array
		 // writes nothing and leaves any earlier list in place.
		 String regularEx="#";
		 String str = "";
		 // The region lists live in the separate "data" file, so get and put on the main file
		 // cannot see them.
		 SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		 if(values!=null&&values.length>0){
			 for(String value:values){
				 str+=value;
				 str+=regularEx;
			 }
			 SharedPreferences.Editor et = sp.edit();
			 et.putString(resources.getString(R.string.region_id_sp_arr), str);
			 et.commit();
		}
	}
	/**
	 * 存储预加载区域数据行政区划名称到SharedPreferences配置文件中
	 * @param values 预加载的区县名称
	 * */
	public void setSpRegionNameArr(String[] values){
		 String regularEx="#";
		 String str = "";
		 SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		 if(values!=null&&values.length>0){
			 for(String value:values){
				 str+=value;
				 str+=regularEx;
			 }
			 SharedPreferences.Editor et = sp.edit();
			 et.putString(resources.getString(R.string.region_name_sp_arr), str);
			 et.commit();
		}
	}
	
	/**
	 * 从SharedPreferences配置文件中获取预加载区域行政区划名称值的数组
	 * */
	public String[] getSpRegionNameArr(){
		 String regularEx="#";
		 String values = "";
		 SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		 values = sp.getString(resources.getString(R.string.region_name_sp_arr), "");
		 // split drops trailing empty strings, so "A#B#" gives {"A","B"}. When nothing is stored,
		 // "" splits into the one-element array {""}.
		 return values.split(regularEx);
	}
	
	/**
	 * 从SharedPreferences配置文件中获取预加载区域行政区划代码值的数组
	 * */
	public String[] getSpRegionIdArr(){
		 String regularEx="#";
		 String values = "";
		 SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		 values = sp.getString(resources.getString(R.string.region_id_sp_arr), "");
		 return values.split(regularEx);
	}
	
	/**
	 * 从本地配置文件中获取用户当前选中的区域行政区划代码值
	 * 1、未选择时取第一个并将当前区县设为0
	 * 2、从本地配置文件中读取行政区划代码数组，然后获取指定值
	 * */
	public String getcurrentRegionId(){
		String regionId = getCurrentQx();
		String[] regionIdArr = getSpRegionIdArr();
		// An unset district falls back to index 0 and persists "0", so later calls take the else
		// branch. With ids "A#B#C#" and a stored "2", the result is "C". A non-numeric stored
		// value throws NumberFormatException, and an index past the list throws
		// ArrayIndexOutOfBoundsException.
		if(regionId==null||regionId.equals(getDefValue())){
			regionId = regionIdArr[0];
			setCurrentQx("0");
		}else{
			regionId = regionIdArr[Integer.parseInt(regionId)];
		}
		Log.d("TAG", "getcurrentRegionId==="+regionId);
		return regionId;
	}
	
	/**
	 * 从本地配置文件中获取用户当前选中的区域行政区划名称
	 * 1、默认null
	 * 2、从本地配置文件中读取行政区划名称值数组，然后获取指定值
	 * */
	public String getcurrentRegionName(){
		String regionName = null;
		String qx = getCurrentQx();
		// Unlike getcurrentRegionId, an unset district gives null here and nothing is written
		// back.
		if(qx!=null&&!qx.equals(getDefValue())){
			String[] sjqxArr = getSpRegionNameArr();
			regionName = sjqxArr[Integer.parseInt(qx)];
		}
		Log.d("TAG", "getcurrentRegionName==="+regionName);
		return regionName;
	}
	
	/**
	 * GPS定位获取当前地址信息键值
	 * */
	public String getGPSAddressFlag(){
		return resources.getString(R.string.gps_address);
	}
	
	/**
	 * 获取GPS地址信息
	 * @return 地址信息
	 * */
	public String getGPSAddress(){
		return get(getGPSAddressFlag());
	}
	
	/**
	 * 设置GPS定位获取地址信息
	 * */
	public void setGPSAddress(String value){
		put(getGPSAddressFlag(), value);
	}

	
	/**
	 * 获取邮件题目键值
	 * */
	public String getEmailSubject(){
		return resources.getString(R.string.emailSubject);
	}
	
	/**
	 * 获取邮件接受者键值
	 * */
	public String[] getEmailReciver(){
		return resources.getStringArray(R.array.emailReciver);
	}
	/**
	 * 获取编辑背景Drawable
	 * */
	public Drawable getEditBgDrawable(){
		return resources.getDrawable(R.drawable.bianji);
	}
	/**
	 * 获取取消背景Drawable
	 * */
	public Drawable getCancelBgDrawable(){
		return resources.getDrawable(R.drawable.quxiao);
	}
	/**
	 * 获取完成背景Drawable
	 * */
	public Drawable getCompleteBgDrawable(){
		return resources.getDrawable(R.drawable.wc);
	}

	/**
	 * 获取区县项选择背景Drawable
	 * */
	public Drawable getSelectedBgDrawable(){
		return resources.getDrawable(R.drawable.yuan);
	}

	/**
	 * 获取市区县项背景Drawable
	 * */
	public Drawable getSjqxItemBgDrawable(){
		return resources.getDrawable(R.drawable.sjqx_item_bg);
	}
	
	/**
	 * 获取市区县按钮背景Drawable
	 * */
	public Drawable getSjqxButtonBgDrawable(){
		return resources.getDrawable(R.drawable.sjqx_item_btn_bg);
	}
	
	/**
	 * 获取市区县加号按钮背景Drawable
	 * */
	public Drawable getSjqxButtonDrawable(){
		return resources.getDrawable(R.drawable.jiahao);
	}
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public  int dp2px(int dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 +
		// 0.5 = 5.0, which gives 5.
		final float scale = resources.getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public  int px2dp(int px) {
		final float scale = resources.getDisplayMetrics().density;
		// 10 px at density 1.5 is about 6.67 + 0.5 = 7.17, which truncates to 7.
		return (int) (px / scale + 0.5f);
	}

	/**
	 * 将sp值转换为px值（按density换算）
	 * 
	 * @param spValue sp值
	 * @return px值
	 */
	public int sp2px(int spValue) {
		// This uses the same density as dp2px, so for the same number it returns the same px
		// value.
		final float scale = resources.getDisplayMetrics().density;
		return (int) (spValue * scale + 0.5f);
	}
}
