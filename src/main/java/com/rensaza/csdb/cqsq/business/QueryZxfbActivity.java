/*
 * Drives a screen that shows live indicator figures for the region the user picked, and switches
 * to a chart for a tapped indicator. Each visit fetches the region list, stores region names and
 * IDs in MySharedPreferences, then loads the live list for lastRegionId. The region list, the live
 * list and the chart each download on a background thread with a 5-second Timer and hand results
 * to a main-thread Handler. The shared fields loader, timer and resultStr are replaced by
 * whichever flow starts last. Horizontal flings change the region title, and the back key steps
 * back from the chart or asks before broadcasting the app exit.
 */
package com.rensaza.csdb.cqsq.business;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.rensaza.csdb.cqsq.R;
import com.rensaza.csdb.cqsq.adapter.ZxfbAdapter;
import com.rensaza.csdb.cqsq.utils.DeleteZxfbZbListener;
import com.rensaza.csdb.cqsq.utils.GraphLayout;
import com.rensaza.csdb.cqsq.utils.MyRelativeLayout;
import com.rensaza.csdb.cqsq.utils.MySharedPreferences;
import com.rensaza.csdb.cqsq.utils.OnZxfbItemClickListener;
import com.rensaza.csdb.cqsq.utils.SjqxglHeadListener;
import com.rensaza.csdb.cqsq.utils.ZbjsViewListener;
import com.rensaza.csdb.cqsq.utils.dao.ZxfbDao;
import com.rensaza.csdb.cqsq.utils.download.DownloadUtils;
import com.rensaza.csdb.cqsq.utils.http.CustomerProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own title-bar, gesture, list-click, delete and detail-view listener, so the custom
 * views call back straight into this activity.
 */
public class QueryZxfbActivity extends Activity implements SjqxglHeadListener,GestureDetector.OnGestureListener,OnZxfbItemClickListener,DeleteZxfbZbListener,ZbjsViewListener{
	
	//跟界面交互
	public static final int RETURN_DATA = 0X01;//返回数据
	public static final int RETURN_DATA_ERROR = 0X02;//返回数据错误
	/**
	 * Set to 1 by showZxfbPage and to 5 by showGraphPage; the back-key and title-back handlers
	 * branch on it, and they also handle a value of 2.
	 */
	private int SHOWPAGE = 1;//1:显示实时播报页面  5：显示图形展示页面
	
	
	//跟界面交互
	private static final String TAG = "QueryZxfbActivity";
	private ZxfbAdapter zxfbAdapter;  //数据封装Adapter
	/**
	 * Written by all three download flows; the chart timeout branch reads it to tell whether any
	 * response came back.
	 */
	private String resultStr = "";//保存响应数据
	private DownloadUtils loader = null;
	private TextView dataTimeTv ;//数据时间
	private MyRelativeLayout myRelativeLayout;//标题行自定义Layout
	private MySharedPreferences mySharedPreferences;
	private ZxfbListView zxfbListView; //自定义ListView
	private RelativeLayout firstLayout;//实时播报内容
	private GraphLayout graph_layout;//图形浏览内容区
	private String lastRegionId;//最近一次选择的行政区的Id
	private JSONArray regionJsonArray;//服务器返回的所有行政区域数据
	private DownloadZxfbThread zxfbDataThread = null;//实时播报线程
	
	
	//跟手势交互
	private static int SNAP_Y_VELOCITY = 600;
	/**
	 * Fling thresholds in dp, turned into the pixel fields below by initPage; the velocity limits
	 * are in pixels per second and are not scaled.
	 */
	private static final int SNAP_X_DELTA_DP = 120;
	private static final int SNAP_Y_DELTA_DP = 100;
	private static int SNAP_X_DELTA_PX; 
	private static int SNAP_Y_DELTA_PX; 
	private static int SNAP_X_VELOCITY = 800;
	private GestureDetector mGestureDetector;
	private Context context;  //使用手势动作监听需要的Context
	private static int STATE_LOADING = 1;
	private static int STATE_DONE = 2;
	/**
	 * STATE_LOADING while a live-list download is pending, which makes onFling ignore swipes;
	 * uiHandler sets it back to STATE_DONE on both data and error.
	 */
	private int state;
	
	
	//图形展示
	private DownloadZbGraphThread zbGraphDataThread = null;
	private String zbDataStr = "";//指标数据
	
	
	//检查软件更新
	private String CHECKCM_UPDATESOFT = "CHECK_UPDATE_SOFT";//软件更新广播
	/**
	 * Repeat period in milliseconds for the update-check alarm set in chedkUpdataSoft.
	 */
	private long checkUpdateSoftInterval = 5*1000;
	
	//收到退出广播时关闭页面
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		// Registered for the "ExitApp" action in onCreate and unregistered in onDestroy, so any
		// screen sending that broadcast, this one included, closes this activity.
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	
	//地区弹出框属性
	private String regionData;
	private ProgressDialog sjqxglDialog;
	private DownloadUtils sjqxglLoader;
	private Timer sjqxglTimer;
	private ProgressDialog waitingDialog;//等待框
	private DownloadRegionThread regionDataThread;
	private GPSThread gpsThread;
	
	/**
	 * Main-thread handler for the region and location flows; it tells messages apart by the string
	 * in msg.obj, not by msg.what.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MySharedPreferences sp = mySharedPreferences;
			// 关闭区域弹出对话框
			if (sjqxglDialog != null) {
				sjqxglDialog.dismiss();
				sjqxglDialog = null;
			}
			// String.valueOf turns a null obj into "null", so a message without obj matches no
			// branch below and only dismisses the dialog.
			String orderFlag = String.valueOf(msg.obj);
			// Location timeout: stopThread only clears a flag in GPSThread, so the download is not
			// interrupted; cancelling sjqxglTimer keeps it from firing again.
			if (orderFlag.equals(sp.getGPSThreadFlag())) {
				gpsThread.stopThread(true);
				if (sjqxglTimer != null) {
					sjqxglTimer.cancel();
					sjqxglTimer = null;
				}
			}else if (orderFlag.equals(sp.getGPSDataFlag())) {
				String content;
				if (msg.what == 1) {
					content = "定位成功";
					Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
				} else if (msg.what == 0) {
					content = "定位失败";
					Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
				}
			}else if(orderFlag.equals(context.getResources().getString(R.string.region_list_data))){
				
				//解析返回的全部地区信息，保存区域名称和区域ID
				String[] regionidArr = new String[regionJsonArray.length()];
				String[] regionnameArr = new String[regionJsonArray.length()];
				// Runs on the main thread after getRegionFormWeb has parsed regionJsonArray. An
				// entry that fails to parse leaves null at its index in both arrays, so the two
				// arrays keep the same positions.
				for (int i = 0; i < regionJsonArray.length(); i++) {
					try {
						JSONObject jsonObject = regionJsonArray.getJSONObject(i);
						String regionId = jsonObject.getString("regionId");
						String regionName = jsonObject.getString("regioName");
						// 区域名称为两个字的加上空格显示
						if (regionName.length() == 2) {
							// A two-character name gets R.string.space_str between its characters:
							// "AB" becomes "A" + space_str + "B". Names of other lengths are kept
							// as they are.
							regionName = regionName.substring(0, 1) + getString(R.string.space_str) + regionName.substring(1);
						}
						regionnameArr[i] = regionName;
						regionidArr[i] = regionId;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Saved in matching order, so index i in the name array and the ID array is the
				// same region; getIndexByGPS depends on this.
				mySharedPreferences.setSpRegionNameArr(regionnameArr);
				mySharedPreferences.setSpRegionIdArr(regionidArr);
				//获取最近一次选择的地区的id
				String nowRegionid = mySharedPreferences.getcurrentRegionId();
				//没有上次存储的地区值,更新最近一次选择的地区id为当前选择的地区id
				if ((lastRegionId == null && nowRegionid != null)
						|| (lastRegionId != null && !lastRegionId.equals(nowRegionid))) {
					// Takes the stored current region whenever it differs from lastRegionId. Null
					// to "12" and "12" to "15" both update it. When both are null it stays null.
					lastRegionId = nowRegionid;
				}
				
				// Each successful region load reloads the live list and title, so returning to the
				// screen through onResume always refetches the live data.
				refreshZxfb();//更新实时播报数据
				myRelativeLayout.refreshMyRelativeLayout();//更新title
			}
		}
	};	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.queryzxfb);
		// initPage must run after setContentView, because it looks up views that exist only once
		// the layout is inflated.
		initPage();
		
		// The receiver lives from here until onDestroy, so an "ExitApp" broadcast closes this
		// activity even while it is in the background.
		IntentFilter filter = new IntentFilter();
		filter.addAction("ExitApp");
		registerReceiver(broadcastReceiver, filter);
		ShareSDK.initSDK(this);
		//定时检查软件是否有更新
		chedkUpdataSoft();
		
	}
	
	@Override
    protected void onResume() {
		// The region list is fetched on every resume; its handler branch then calls refreshZxfb,
		// so the live list reloads each time the screen comes back.
		super.onResume();
		//访问服务器 获取地区对应的目级数据
		getRegionDataFromServer(); //获取地区目录数据
	
	}   
	
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen removes the indicator detail view if one is on screen, so it is not
		// still showing when the user returns.
		View v = findViewById(R.id.zbjs_detail_layout);
		if(v != null){
			graph_layout.removeZbjsView();
		}
	}

	private void initPage(){
		// lastRegionId is seeded from preferences here; the handler and onSjqxglBack replace it
		// later.
		mySharedPreferences = new MySharedPreferences(QueryZxfbActivity.this.getApplicationContext());
		//用来记录上次选中的地区id
		lastRegionId = mySharedPreferences.getcurrentRegionId(); 
		context = this;
        // The activity is the gesture listener, and initZxfbList passes this detector to the list
        // view, so flings on the list reach onFling.
        mGestureDetector = new GestureDetector(context,this);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Scale relative to 160 dpi: 320 dpi gives 2, so SNAP_X_DELTA_PX = 240; 240 dpi gives 1.5 and
        // 120 dpi gives 0.75.
        float scale = dm.densityDpi/(float) DisplayMetrics.DENSITY_DEFAULT;
        SNAP_X_DELTA_PX = (int)(scale*SNAP_X_DELTA_DP);
        // The same scale applies vertically: at 320 dpi, SNAP_Y_DELTA_PX = 200.
        SNAP_Y_DELTA_PX = (int)(scale*SNAP_Y_DELTA_DP);
		dataTimeTv = (TextView)this.findViewById(R.id.dataTime);
		myRelativeLayout = (MyRelativeLayout)findViewById(R.id.myRelativeLayout);
		firstLayout = (RelativeLayout)findViewById(R.id.firstLayout);
		graph_layout = (GraphLayout)findViewById(R.id.graph_layout);
		initZxfbList();
		// Starts in STATE_DONE so flings work before the first download begins.
		state = STATE_DONE;
	}
	
    /**
     * 初始化ZxfbList
     */
    private void initZxfbList() {
		// The list view gets the detector before its adapter, which starts out empty until
		// refreshUIWithData supplies data.
		zxfbListView = (ZxfbListView)findViewById(R.id.zxfbList);
		zxfbListView.setGestureDetector(mGestureDetector);
		zxfbAdapter = new ZxfbAdapter(this);
		zxfbListView.setAdapter(zxfbAdapter);
	}
    
   /**
    * 根据网络定位获取当前地区，成功则切换到相应地区，不成功则提示
    */
    private void showGPS(){
		// Uses sjqxglDialog, sjqxglTimer, sjqxglLoader and gpsThread, which the handler and
		// gpsData read later.
		MySharedPreferences sp = mySharedPreferences;
		String selectedRegionName = sp.getSelectedQxs();
		String defValue = sp.getDefValue();
		// Only runs when the stored selection equals the default value; once a region is selected
		// the method does nothing.
		if (defValue.equals(selectedRegionName)) {
			LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Uses the last fix the network provider cached and does not ask for a new one; when
			// there is none, the method returns without any message.
			Location location = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				String downloadUrl = "http://api.map.baidu.com/geocoder?location=%f,%f&output=json&key=YOUR_BAIDU_MAP_KEY";
				// The %f placeholders take latitude and then longitude, in that order, from the
				// cached location.
				downloadUrl = String.format(downloadUrl,location.getLatitude(), location.getLongitude());
				Log.d("QueryZxfbActivity", "downloadUrl： " + downloadUrl);
				boolean netStatus = CustomerProtocol.checkNet(context);
				if (!netStatus) {
					Toast.makeText(context, sp.getcheckNetContent(),Toast.LENGTH_SHORT).show();
				} else {
					Log.d("QueryZxfbActivity", sp.getGPSDialogTitleContent()+ "===="+ sp.getGPSDialogMsgContent());
					// Cancelable is false, so the user cannot dismiss it; only the handler's
					// opening check closes it, on either the timeout or the result message.
					sjqxglDialog = ProgressDialog.show(context,
							sp.getGPSDialogMsgContent(),
							sp.getGPSDialogTitleContent(), true, false);
					final String url = downloadUrl;
					// Builds the loader and starts the timeout on a worker thread, then hands the
					// download itself to GPSThread.
					new Thread() {
						public void run() {
							regionData = null;
							sjqxglLoader = new DownloadUtils(context, url);
							sjqxglTimer = new Timer();
							// If nothing reaches the handler within 5000 ms, this message stops
							// gpsThread and clears the timer.
							sjqxglTimer.schedule(new TimerTask() {
								public void run() {
									Message msg = handler.obtainMessage();
									msg.obj = sp.getGPSThreadFlag();
									msg.sendToTarget();
								}
							}, 5000);
							// gpsThread is assigned before start, so the timeout branch can call
							// stopThread on it; that holds provided the timer does not fire first.
							gpsThread = new GPSThread();
							gpsThread.start();
						}
					}.start();
				}
			}
		}

	}
	
	// 定位地区
	private void gpsData() {
		// Runs on GPSThread. It needs sjqxglLoader from showGPS and the region ID array that the
		// region handler stored.
		MySharedPreferences sp = mySharedPreferences;
		regionData = sjqxglLoader.downloadData();
		String address = regionData;
		Log.d("QueryZxfbActivity", "address: " + address);
		Toast.makeText(getApplicationContext(), address, Toast.LENGTH_LONG).show();
		// Looks up the response text, not a parsed field, against the stored region IDs.
		int index = getIndexByGPS(address);
		String msg = null;
		Message message = handler.obtainMessage();
		message.obj = sp.getGPSDataFlag();
		if (index != -1) {
			// 根据获取的用户当前的位置信息获取该用户当前区域在地区数组中的位置
			sp.setGPSAddress(String.valueOf(index));
			// The index within the ID array, as a string, is what gets recorded and added; the
			// region ID itself is not stored.
			addSjqx(String.valueOf(index));
			msg = "定位成功";
			// 定位成功
			message.what = 1;
		} else {
			msg = "定位失败";
			// 定位失败
			message.what = 0;
		}
		// what is 1 on a match and 0 otherwise; obj carries the data flag so the handler picks the
		// toast branch.
		message.sendToTarget();
		Log.d("QueryZxfbActivity", "msg: " + msg);
	}

	// 定位成功后获取当前位置在地区ID数组中的位置
	private int getIndexByGPS(String address) {
		// Returns the first position whose region ID appears anywhere in the address text. With
		// IDs ["11","110"] and text containing "110", the result is 0, because "11" also matches.
		// An empty array gives -1.
		int index = -1;
		String[] value = mySharedPreferences.getSpRegionIdArr();
		for (int i = 0, Length = value.length; i < Length; i++) {
			// A plain substring search, so an ID only has to appear somewhere in the text; it does
			// not have to be a whole token.
			int pos = address.indexOf(value[i]);
			if (pos != -1) {
				index = i;
				break;
			}
		}
		return index;
	}

	// 添加定位到的地区
	private void addSjqx(String address) {
		// Keeps a flag-separated selection string in preferences and adds the given entry once.
		MySharedPreferences sp = mySharedPreferences;
		String selectedRegionName = sp.getSelectedQxs();
		StringBuffer sBuffer = new StringBuffer();
		String content = selectedRegionName;
		Log.d("QueryZxfbActivity", selectedRegionName + "===" + address);
		String defValue =sp.getDefValue();
		// A stored selection other than the default is split and rebuilt. Otherwise the new entry
		// becomes the whole selection.
		if (!defValue.equals(selectedRegionName)) {
			String flagStr = sp.getSplitFlag();
			// String.split treats the flag as a regular expression, so flag characters that have a
			// regex meaning change how the string is split.
			String[] arr = selectedRegionName.split(flagStr);
			boolean flag = true;
			for (int i = 0, len = arr.length; i < len; i++) {
				if (arr[i].equals(address)) {
					flag = false;
				}
				sBuffer.append(arr[i]).append(flagStr);
			}
			// With flag "," and stored "3,7": entry "5" gives "3,7,5", while entry "7" goes to the
			// else branch below.
			if (flag) {
				int len = arr.length;
				// With 10 or more entries already stored, content keeps the stored selection.
				if (len < 10) {
					content = sBuffer.append(address).toString();
				}
			} else {
				// The entry is already present, so the rebuilt string is kept minus its last
				// character; with a one-character flag that removes the trailing separator, giving
				// "3,7".
				content = sBuffer.substring(0, sBuffer.length() - 1);
			}
		} else {
			// sBuffer is still empty here, so the new selection is just this entry.
			content = sBuffer.append(address).toString();
		}
		sp.setSelectedQxs(content);
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onDestroy() {
		// The receiver is unregistered here because onCreate registered it on every creation.
		super.onDestroy();
		// 销毁类中使用的广播
		unregisterReceiver(broadcastReceiver);
		// Cancels whichever download timeout is still pending, so it cannot post to a handler
		// after the activity is gone.
		if(timer != null ){//取消计时器
			timer.cancel();
		}
		
		ShareSDK.stopSDK(this);
	}

	/**
	 * 更新实时播报数据展示
	 */
	private	void refreshZxfb(){
		// Switches to the list view first, so a refresh started from the chart page also brings
		// the list back.
		showZxfbPage();
		ZxfbDao zxfbDao = new ZxfbDao(this);
		String[] argsIn = {lastRegionId}; //地区id
		ArrayList<Map<String,String>> zbidList = zxfbDao.getAllZbId(argsIn);
		StringBuffer idsBuffer = new StringBuffer();
		String url="";//访问服务器路径
		//判断可见列表中是否包含指标数据 包含 按指标获取  不包含 按地区获取
		if(zbidList.size() != 0){
			// Joins the stored indicator IDs with "-": rows 12 and 34 give "12-34", and the URL
			// ends with "?rid=<region>&ids=12-34". With no stored rows, the by-region URL is used.
			for(int i =0;i<zbidList.size();i++){
				idsBuffer.append(zbidList.get(i).get("ZB_ID"));
				if(i != zbidList.size()-1){
					idsBuffer.append("-");
				}
			}
			//按指标URL
			url = getResources().getString(R.string.online_android_url)
							+getResources().getString(R.string.zxfb_url_by_zb_ids)
							+"?rid="+lastRegionId+"&ids="+idsBuffer.toString();
		}else{
			//按地区URL
			url = getResources().getString(R.string.online_android_url)
							+getResources().getString(R.string.zxfb_url)+ lastRegionId
									+getResources().getString(R.string.online_suffix);
		}
		// Works only when the network check passes; otherwise just a toast is shown and the
		// current list stays as it is.
		getZxfbDataFromServer(url);
	}
	
	/**
	 * 显示实时播报页面
	 */
	private void showZxfbPage(){
		// The list and the chart share the screen; only one is visible at a time.
		firstLayout.setVisibility(View.VISIBLE);
		graph_layout.setVisibility(View.GONE);
		SHOWPAGE = 1;
	}
	
	/**
	 * 此方法实现的回调函数在选择完地区后的回调，根据选择的地区更新UI中的数据
	 */
	@Override
	public void onSjqxglBack() {
		// Called after the region picker closes, so the current region is read fresh from
		// preferences.
		lastRegionId = mySharedPreferences.getcurrentRegionId();  
		//地区id为空串时不刷新
		if(lastRegionId ==null || !"".equals(lastRegionId)){
			// The refresh is skipped only when the ID is the empty string; a null ID still
			// triggers one.
			refreshZxfb();
		}
		
	}	
	
	
	@Override
	public void showZtPage(){
		//不执行任何操作
	}
	
	
	/**
	 * 
	 * 实时播报右上角选项点击事件处理函数
	 * 
	 */
	@Override
	public void onHeadComplete() {
		
	}
	

	/**
	 * 
	 * 实时播报
	 * 添加  显示列表事件
	 */
	@Override
	public void onHeadAdd() {
		
		
	}
	
	/**
	 * 
	 * 实时播报返回键点击事件处理函数
	 */
	@Override
	public void onHeadBack() {
		// Pages 2 and 5 behave the same: an open detail view is closed first, and only with none
		// left does it go back to the list and reset the title.
		if(SHOWPAGE == 2){//当前正在执行页面为实时播报1第下  需要挑战到显示所有已选地区或显示所有已选指标
			View v = findViewById(R.id.zbjs_detail_layout);
			if(v!=null){
				graph_layout.removeZbjsView();
			}else{
				//移动到当前show page_zxfb1 更新标题
				refreshZxfb();
				//重置title处数据
				myRelativeLayout.refreshMyRelativeLayout();
			}
		}else if(SHOWPAGE == 5){//当前正在执行页面为图线展示1页面  需要指标 展示 列表
			View v = findViewById(R.id.zbjs_detail_layout);
			if(v!=null){
				graph_layout.removeZbjsView();
			}else{
				//移动到当前show page_zxfb1 更新标题
				refreshZxfb();
				//重置title处数据
				myRelativeLayout.refreshMyRelativeLayout();
			}
		}
		
	}
	
	
	/**
	 * 此方法实现的回调函数在用户点击标题中的指标/指标+地区切换，暂不处理
	 */
	@Override
	public void resetTitleMc(String titleStr) {
	}
	
	/**
	 * 点住并快速的滑动--抬起，会先后触发：
	 * 1.onDown--按住
	 * 2.onScroll--滑动
	 * 3.onFling--抬起
	 * 参数：
	 *    1个MotionEvent ACTION_DOWN, 
	 *    多个ACTION_MOVE, 
	 *    1个ACTION_UP， 
	 *    Xvelocity: X轴上的移动速度，像素/秒
	 *    Yvelocity：Y轴上的移动速度，像素/秒
	 */
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Returns false when a fast, long vertical move is detected or when loading is in
		// progress. Otherwise it returns true.
		boolean result = false;
        // A null event or a pending live-list download makes the fling be ignored.
        if ((e1!=null)&&(e2!=null)&&(state!=STATE_LOADING)) {
        	float deltaY = Math.abs(e1.getY()-e2.getY());
        	//纵向滑动足够快且足够远时不作处理
			if (!((deltaY > SNAP_Y_DELTA_PX)&&(Math.abs(velocityY) > SNAP_Y_VELOCITY))){
				//(e1.getX()-e2.getX()) 的值为负数: 从左往右滑
				//(e1.getX()-e2.getX()) 的值为正数: 从右往左滑
				float xDelta = Math.abs(e1.getX()-e2.getX());
				//横向距离不够时不切换
				if (xDelta < SNAP_X_DELTA_PX){ 
					// Too short a horizontal move is reported as handled, but the title does not
					// change.
					return true;
				}
				// At scale 2 with deltaY 50, deltaX 300 and velocityX 900, this calls
				// changeQxTitle(0); velocityX -900 calls changeQxTitle(1). With velocityX 500, no
				// title changes, but the fling still counts as handled.
				if(velocityX > SNAP_X_VELOCITY) {  
					myRelativeLayout.changeQxTitle(0);
				} else if (velocityX < -SNAP_X_VELOCITY){
					myRelativeLayout.changeQxTitle(1);
				}
				result = true;
            }
		}
		
		return result;  //处理了返回true / 未处理返回false
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returns true on every press, so each touch sequence is reported as handled from its
		// start.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}
	
	
	
	/****************************************实时播报******************************/
	public void getZxfbDataFromServer(String pathStr) {
		// Starts the live-list flow: download on DownloadZxfbThread, result or timeout through
		// uiHandler, which ends the loading state.
		final String downloadpath = pathStr;
		boolean flag = CustomerProtocol.checkNet(getApplicationContext());
		if(!flag){
			String checkNet = getResources().getString(R.string.checkNet);
			Toast.makeText(getApplicationContext(), checkNet, Toast.LENGTH_SHORT).show();
		}else{
			// Set before the dialog and thread so flings are blocked until uiHandler resets the
			// state.
			state = STATE_LOADING;
			String message = getResources().getString(R.string.download_progressdialog_message);
			String title = getResources().getString(R.string.download_progressdialog_title);
			// Not cancelable; uiHandler dismisses it on RETURN_DATA or RETURN_DATA_ERROR.
			waitingDialog = ProgressDialog.show(context, message, title, true, false);
			new Thread(){
				@Override
				public void run(){
					loader = new DownloadUtils(QueryZxfbActivity.this, downloadpath);
					timer = new Timer();
					// If no parsed response arrives in time, RETURN_DATA_ERROR reaches uiHandler.
					// getZxfbFormWeb cancels this timer only after a successful parse.
					timer.schedule(new TimerTask(){
						@Override
						public void run(){
							Message uiMsg = uiHandler.obtainMessage();
							uiMsg.what = RETURN_DATA_ERROR;
							uiMsg.sendToTarget();
						}
					}, 5 * 1000);
					// The loader and timer are set on this thread before DownloadZxfbThread
					// starts, and getZxfbFormWeb reads them there.
					zxfbDataThread = new DownloadZxfbThread();
					zxfbDataThread.start();
				}
			}.start();
		}
	}
	
	/**
	 * 实时播报线程 
	 *
	 */
	class DownloadZxfbThread extends Thread{
		/**
		 * stopThread(true) sets this to false. run reads it only after the download has returned,
		 * so stopping has no effect on a download in progress.
		 */
		private boolean flag = true;
		
		public void stopThread(boolean flag){
			this.flag = !flag;
		}
		
		@Override
		public void run(){
			 // Gives the worker a Looper, which Android requires before a Handler or Toast is
			 // created on that thread.
			 Looper.prepare();
			 getZxfbFormWeb();
	         if(!flag){
	        	 //停止标识暂未使用
	         }
		}
	}
	
	
	/**
	 * A single timer shared by the region, live-list and chart flows; each start replaces it, and
	 * whichever flow finishes first cancels the current one.
	 */
	private Timer timer = null;
	
	public void getZxfbFormWeb(){
		// Runs on DownloadZxfbThread and blocks until the download returns.
		resultStr=loader.downloadData();
		// An empty response or invalid JSON sends no message. Only the 5-second timer then reaches
		// uiHandler, as RETURN_DATA_ERROR.
		if(!resultStr.equals("")){
			JSONArray zbResultJson = null;
			try {
				// A top-level JSON array is expected; any other shape throws here, and then
				// neither the timer is cancelled nor a message sent.
				zbResultJson = new JSONArray(resultStr);
				if(timer != null ){//取消计时器
					timer.cancel();
					timer = null;
				}
				Message msg = uiHandler.obtainMessage();
				msg.what = RETURN_DATA;
				msg.obj = zbResultJson;
				msg.sendToTarget();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * 刷新UI数据
	 */
	private void refreshUIWithData(JSONArray zxfbDataArray){
		// A null array skips the date label but is still passed to buildData.
		if(zxfbDataArray != null){
			if(zxfbDataArray.length() > 0){
				String strTemp = "";
				try {
					// The date label comes from the first item only, at
					// indicatrixNewsValuePairs.indicatrixDate.
					strTemp = (String) ((JSONObject)zxfbDataArray.getJSONObject(0).get("indicatrixNewsValuePairs")).get("indicatrixDate");
					// Cuts the text at "累计": "A累计B" becomes "A". Text without it is shown whole.
					int index = strTemp.indexOf("累计");
					if(index >=0){
						strTemp = strTemp.substring(0,index);
					}
				} catch (JSONException e) {
					Log.e("","refreshUIWithData异常");
					e.printStackTrace();
				}
				// If reading the date failed, strTemp is still "", so the label is cleared.
				dataTimeTv.setText(strTemp);
			}
		}
		// buildData has to run before dealZbBbMsg, which reads the indicator list it builds.
		zxfbAdapter.buildData(zxfbDataArray);
		//刷新指标数据库内存
		dealZbBbMsg();
		zxfbAdapter.notifyDataSetChanged();
	}
	
	private void dealZbBbMsg(){
		// Rewrites the stored indicators for the current region so they match the list just shown;
		// refreshZxfb reads them to build its by-indicator URL.
		ZxfbDao zxfbDao = new ZxfbDao(this);
		//删除当前地区之前的内存数据
		zxfbDao.deleteDataByRegionId(lastRegionId);
		List<JSONObject> zbJsonsList = zxfbAdapter.getZbJsonList();
		// An item with no indicatrixId or indicatrixName is skipped; the rest are still saved.
		for(int i=0;i<zbJsonsList.size();i++){
			try {
				JSONObject zbJsonObj = zbJsonsList.get(i);
				String zb_id = zbJsonObj.getString("indicatrixId");
				String zb_name = zbJsonObj.getString("indicatrixName");
				ArrayList<String> zbList = new ArrayList<String>();
				zbList.add(zb_id);
				zbList.add(zb_name);
				// Each row holds ID, name and the save time in epoch milliseconds, in that order.
				String time = String.valueOf(System.currentTimeMillis());
				zbList.add(time);
				//存储指标到内存中
				zxfbDao.savaDataToDb(zbList, lastRegionId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 处理返回按钮按下
	 */
	@Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only the first key-down of a back press is handled here; repeats and key-ups go to the
        // default handling.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)
                && (event.getRepeatCount() == 0))
        {
        	if (SHOWPAGE == 1) {
        		 // The branch returns false without calling super, so back does not finish the
        		 // activity; only the OK button leaves.
        		 new AlertDialog.Builder(this).
        		 setTitle(getResources().getString(R.string.alert_title)).
        		 setMessage(getResources().getString(R.string.confirm_exit)).
        		 setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
 					@Override
 					public void onClick(DialogInterface dialog, int which) {
 						//广播退出
 						Intent intent = new Intent();
 						intent.setAction("ExitApp");
 						QueryZxfbActivity.this.sendBroadcast(intent);
 						// The broadcast also reaches this activity's own receiver, which calls
 						// finish as well.
 						QueryZxfbActivity.super.finish();
 					}
        		 }).
        		 setNegativeButton(getResources().getString(R.string.cancle_text), new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int whichButton) {
                      }
                 }).
        		 show();
        		//默认 不做任何处理  
        		return false;
        	}else if(SHOWPAGE == 2){
        		// Same steps as onHeadBack: close the detail view if one is open, otherwise go
        		// back to the list.
        		View v = findViewById(R.id.zbjs_detail_layout);
    			if(v!=null){
    				graph_layout.removeZbjsView();
    			}else{
    				//移动到当前show page_zxfb1 更新标题
    				refreshZxfb();
    				//重置title处数据
    				myRelativeLayout.refreshMyRelativeLayout();
    			}
        		// Returning true keeps the default back handling from closing the activity while
        		// the chart or detail view is shown.
        		return true;
        	}else if(SHOWPAGE == 5){
        		
        		View v = findViewById(R.id.zbjs_detail_layout);
    			if(v!=null){
    				graph_layout.removeZbjsView();
    			}else{
    				//移动到当前show page_zxfb1 更新标题
    				refreshZxfb();
    				//重置title处数据
    				myRelativeLayout.refreshMyRelativeLayout();
    			}
			return true;
        	}
        } 
        return super.dispatchKeyEvent(event);
    }
	
	/**
	 * Main-thread end of the live-list flow; it is reached by either the parsed array or the
	 * timeout.
	 */
	private Handler uiHandler = new Handler(){
		public void handleMessage(Message msg){
			
			//取消等待框
			if(sjqxglDialog != null ){
				sjqxglDialog.dismiss();
				sjqxglDialog = null;
			}
			
			// Also closes the location dialog, because a list refresh can follow a location
			// change.
			switch(msg.what){
				case RETURN_DATA: {//返回数据
					Log.i("---zxfb handleMessage", "RETURN_DATA begin");
				    // getZxfbFormWeb sends RETURN_DATA only with a parsed JSONArray as obj.
				    JSONArray chArray = (JSONArray)msg.obj;
				    refreshUIWithData(chArray);
				    //取消等待框
				    if(waitingDialog != null){
				    	Log.i("---zxfb handleMessage", "dismiss waitingDialog begin");
				    	waitingDialog.dismiss();
				    	waitingDialog = null;
				    	Log.i("---zxfb handleMessage", "dismiss waitingDialog end");
				    }
					// Lets flings work again after the list has been filled.
					state = STATE_DONE;
					Log.i("---zxfb handleMessage", "RETURN_DATA end");
					break;
				}
				case RETURN_DATA_ERROR:{
					Log.i("---zxfb handleMessage", "RETURN_DATA_ERROR begin");
					// The timer has already fired to get here; cancelling it and setting it to
					// null stops onDestroy and later flows from seeing it.
					if(timer != null ){//取消计时器
						timer.cancel();
						timer = null;
					}
					if(waitingDialog != null){
						Log.i("---zxfb handleMessage", "dismiss waitingDialog begin");
						waitingDialog.dismiss();
						Log.i("---zxfb handleMessage", "dismiss waitingDialog end");
						waitingDialog = null;
					}
					Log.i("---zxfb handleMessage", "RETURN_DATA_ERROR end");
					state = STATE_DONE;
					String message = getResources().getString(R.string.data_error);
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					break;
				}
				default:{
					Log.i("---zxfb handleMessage", "DEFAULT");
					break;
				}
			}
		}
	};

	/****************************************实时播报******************************/
	
	/****************************************图形展示******************************/
	/**
	 * 图形
	 * 实时播报页面和图形展示页面交换处理函数
	 * 
	 */
	public void showGraphPage() {
		// Sets the page to 5 before changing views, so back-key handling goes to the chart branch.
		SHOWPAGE = 5;//执行图形页面
		myRelativeLayout.showTitleForZxfbGraph();//切换标题
		//加载图形展示界面
		firstLayout.setVisibility(View.GONE);
		graph_layout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onZxfbItemClick(int position) {
		//发请求数据
		JSONObject json;
		try {
			// position indexes the adapter's items; a missing indicatrixId throws and no request
			// is sent.
			json = zxfbAdapter.getJsonItem(position);
			String zbId = json.getString("indicatrixId");
			// URL order: base, chart path, indicator ID, region path, lastRegionId, suffix.
			String zbDownloadpath = getResources().getString(R.string.online_android_url)
					+getResources().getString(R.string.zxfb_zb_data_url)
					+zbId	
					+getResources().getString(R.string.zxfb_zb_data_region_url)
					+lastRegionId	
					+getResources().getString(R.string.online_suffix);
			Log.e("QueryZxfbActivity", "zbDownloadpath==="+zbDownloadpath);
			getZbDataForGraphFromServer(zbDownloadpath);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取某些指标数据，用作图形展示
	 * @param pathStr
	 */
	private 
	void getZbDataForGraphFromServer(String pathStr){
		// Chart flow: download on DownloadZbGraphThread, then graphHandler either opens the chart
		// or handles the 5-second timeout.
		final String downloadpath = pathStr;
		boolean flag = CustomerProtocol.checkNet(this);
		if(!flag){
			String checkNet = getResources().getString(R.string.checkNet);
			Toast.makeText(getApplicationContext(), checkNet, Toast.LENGTH_SHORT).show();
		}else{
			String message = getResources().getString(R.string.download_progressdialog_message);
			String title = getResources().getString(R.string.download_progressdialog_title);
			// Not cancelable; graphHandler dismisses it when either message arrives.
			waitingDialog = ProgressDialog.show(this, message, title, true, false);
			new Thread(){
				@Override
				public void run(){
					// Cleared so the timeout branch of graphHandler can tell that no response has
					// arrived yet, and so a failed download shows an empty page, not the last
					// indicator.
					resultStr = "";
					zbDataStr = "";
					// This replaces the shared loader, so a flow still running afterwards reads
					// the new one.
					loader = new DownloadUtils(QueryZxfbActivity.this, downloadpath);
					timer = new Timer();
					// The timeout message carries the zxfb_zb_thread string; graphHandler compares
					// it to tell the timeout apart from the data message.
					timer.schedule(new TimerTask(){
						@Override
						public void run(){
							Message uiMsg = graphHandler.obtainMessage();
							uiMsg.obj = getResources().getString(R.string.zxfb_zb_thread);
							uiMsg.sendToTarget();
						}
					}, 5 * 1000);
					// The background thread assigns zbGraphDataThread before the timer can fire,
					// which the timeout branch needs for stopThread.
					zbGraphDataThread = new DownloadZbGraphThread();
					zbGraphDataThread.start();
				}
			}.start();
		}
	}
	
	class DownloadZbGraphThread extends Thread{
		private boolean flag = true;
		
		public void stopThread(boolean flag){
			this.flag = !flag;
		}
		
		@Override
		public void run(){
			 Looper.prepare();
			 getZbGraphFormWeb();
	         if(!flag){
	        	 //停止标识暂未使用
	         }
		}
	}
	
	public void getZbGraphFormWeb(){
		// Runs on DownloadZbGraphThread and blocks until the download returns.
		resultStr=loader.downloadData();
		Log.i(TAG,"downloadzb resultStr===="+resultStr); 
		if(!resultStr.equals("")){
			JSONObject zbResultJson = null;
			try {
				zbResultJson = new JSONObject(resultStr);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// A response that does not parse, or that has an "error" key, leaves zbDataStr empty
			// and the timer running, so the timeout message still comes later.
			if(zbResultJson != null && !zbResultJson.has("error")){
				if(timer != null ){//取消计时器
					timer.cancel();
					timer = null;
				}
				// Stored as the JSON text again; the chart view receives this string.
				zbDataStr = zbResultJson.toString();
			}
		}
		//如果zbDataStr为"",显示空页面
		Message msg = graphHandler.obtainMessage();
		// Sent even when the download failed, so the graph page opens, empty when zbDataStr is
		// still "".
		msg.obj = getResources().getString(R.string.zxfb_zb_data);
		msg.sendToTarget();
	}
	
	/**
	 * Handles both chart messages on the main thread, telling them apart by the string in obj.
	 */
	private Handler graphHandler = new Handler(){
		public void handleMessage(Message msg){
			//取消等待框
			if(waitingDialog != null ){
				waitingDialog.dismiss();
				waitingDialog = null;
			}
			String orderFlag = String.valueOf(msg.obj);
			// Arrives after every download attempt, successful or not.
			if(orderFlag.equals(getResources().getString(R.string.zxfb_zb_data))){
				showGraphPage();
				// Passes the stored JSON text, "" and "3" to GraphLayout, which draws the chart.
				graph_layout.showGraphForJdNd(zbDataStr,"","3");
			}else if(orderFlag.equals(getResources().getString(R.string.zxfb_zb_thread))){
				// Only clears the thread's flag; by this time the download may already have
				// finished.
				zbGraphDataThread.stopThread(true);
				if(timer != null ){//取消计时器
					timer.cancel();
					timer = null;
				}
				// A toast appears only if no response text came back at all; an error response
				// that was received gives no toast here.
				if(resultStr.equals("")){
					Toast.makeText(getApplicationContext(), R.string.getresultstr_network, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	/****************************************图形展示******************************/
	
	/****************************************检查软件更新******************************/
	/**
	 * 检查软件更新
	 */
	public void chedkUpdataSoft(){
		//发送软件版本检查相应广播
		Intent intent = new Intent(CHECKCM_UPDATESOFT);
		// Request code 0 and flags 0 give the same PendingIntent on each call, so a new onCreate
		// replaces the alarm instead of adding another.
		PendingIntent pi = PendingIntent.getBroadcast(this,0,intent,0);
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		// Starts at once and repeats every checkUpdateSoftInterval ms on the wall clock, waking
		// the device; the alarm stays set after this activity finishes.
		am.setRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis(),checkUpdateSoftInterval,pi);   
	}
	/****************************************检查软件更新******************************/
	
	/****************************************地区功能******************************/
	
	/**
	 * 获取用户所有地区数据目录
	 */
	private void getRegionDataFromServer(){
		// Called from onResume; it needs context, which initPage sets in onCreate.
		final String downloadpath = context.getResources().getString(R.string.online_android_url)
				+context.getResources().getString(R.string.region_request_url);
		boolean flag = CustomerProtocol.checkNet(context);
		// With no network, the region list, and so the live list, is not refreshed on this resume.
		if(!flag){
			String checkNet = context.getResources().getString(R.string.checkNet);
			Toast.makeText(context.getApplicationContext(), checkNet, Toast.LENGTH_SHORT).show();
		}else{
			new Thread(){
				@Override
				public void run(){
					// Cleared before each attempt so a later check does not see text from an
					// earlier download.
					resultStr = "";
					loader = new DownloadUtils(context, downloadpath);
					timer = new Timer();
					// The timeout message goes to handler with region_list_thread, which matches
					// none of its branches, so it only closes sjqxglDialog.
					timer.schedule(new TimerTask(){
						@Override
						public void run(){
							Message uiMsg = handler.obtainMessage();
							uiMsg.obj = context.getResources().getString(R.string.region_list_thread);
							uiMsg.sendToTarget();
						}
					}, 5 * 1000);
					// Started after the timer so that getRegionFormWeb finds this flow's loader
					// and timer.
					regionDataThread = new DownloadRegionThread();
					regionDataThread.start();
				}
			}.start();
		}
	}
	
	/**
	 * Same pattern as the other download threads: prepare a Looper, run one download, then read a
	 * flag that was only set by stopThread.
	 */
	class DownloadRegionThread extends Thread{
		private boolean flag = true;
		
		public void stopThread(boolean flag){
			this.flag = !flag;
		}
		
		@Override
		public void run(){
			 Looper.prepare();
			 getRegionFormWeb();
	         if(!flag){
	        	 //停止标识暂未使用
	         }
		}
	}
	
	/**
	 * 定位线程
	 */
	class GPSThread extends Thread{
		/**
		 * The handler's timeout branch calls stopThread on it, which only clears the flag after
		 * gpsData is already running.
		 */
		private boolean flag = true;
		
		public void stopThread(boolean flag){
			this.flag = !flag;
		}
		
		@Override
		public void run(){
			 Looper.prepare();
			 gpsData();
	         if(!flag){
	        	 //停止标识暂未使用
	         }
		}
	}
	
	public void getRegionFormWeb(){
		// Runs on DownloadRegionThread and blocks until the download returns; an empty response
		// sends nothing, so only the timeout message reaches handler.
		resultStr=loader.downloadData();  
		if(!resultStr.equals("")){
			try {
				// On failure, regionJsonArray keeps the array from the last successful load, so
				// the null check below stops only a failed first load.
				regionJsonArray = new JSONArray(resultStr);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// The timeout is cancelled once an array is available, so handler gets the data
			// message and not the timeout.
			if(regionJsonArray != null ){
				if(timer != null ){//取消计时器
					timer.cancel();
					timer = null;
				}
			} else {
				return;
			}
			// The handler branch for this message parses regionJsonArray into name and ID arrays
			// on the main thread.
			Message msg = handler.obtainMessage();
			msg.obj = context.getResources().getString(R.string.region_list_data);
			msg.sendToTarget();
		}
	}
	
	/**
	 * 删除选定指标   暂时不处理
	 */
	@Override
	public void onDeleteZb(int zbIndex) {
	}
	
	/**
	 * 删除指标数据库
	 * @param hs
	 */
	public void deleteZbFromDb(Map<String,String> hs){
		// Deletes the indicator with this map's ZB_ID for the current region only; the same ID
		// under other regions stays.
		String[] argsIn = {hs.get("ZB_ID")};
		ZxfbDao zxfbDao = new ZxfbDao(this);
		zxfbDao.deleteData(argsIn, lastRegionId);
		Toast toast = Toast.makeText(getApplicationContext(), R.string.delete_sucess, Toast.LENGTH_SHORT);
		// The toast is centred on screen and is shown after the delete call.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	
	}
	/****************************************地区功能******************************/
	
	
	@Override
	public void hideZbjsView() {
		// Passed straight to GraphLayout, which removes the detail view that onPause and the back
		// handlers look for.
		graph_layout.removeZbjsView();
	}
}
