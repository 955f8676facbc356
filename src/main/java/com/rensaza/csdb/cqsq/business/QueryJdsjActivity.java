/*
 * Browses statistics at three levels on one screen: a theme list, an expandable list of categories
 * with their indicators, and a graph of one indicator. Each level is filled by a background
 * download. A starter thread makes a loader and a five second timer, then runs a download thread.
 * That thread parses the JSON into shared lists and posts a message. On the main thread, handler
 * binds the lists and closes the progress dialog. SHOWPAGE records the visible level and steers
 * the back key, the header back button and reloads after a region change. Every request path
 * includes the region id read from MySharedPreferences.
 */
package com.rensaza.csdb.cqsq.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.rensaza.csdb.cqsq.R;
import com.rensaza.csdb.cqsq.adapter.ExpandTreeViewAdapter;
import com.rensaza.csdb.cqsq.adapter.SingleSelectZdListViewAdaper;
import com.rensaza.csdb.cqsq.utils.GraphLayout;
import com.rensaza.csdb.cqsq.utils.MyRelativeLayout;
import com.rensaza.csdb.cqsq.utils.MySharedPreferences;
import com.rensaza.csdb.cqsq.utils.SjqxglHeadListener;
import com.rensaza.csdb.cqsq.utils.ZbjsView;
import com.rensaza.csdb.cqsq.utils.ZbjsViewListener;
import com.rensaza.csdb.cqsq.utils.download.DownloadUtils;
import com.rensaza.csdb.cqsq.utils.http.CustomerProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryJdsjActivity extends Activity implements SjqxglHeadListener,
		ZbjsViewListener {
	private static String TAG;
	/**
	 * Static, so the value is shared by every instance of this activity in the process. The
	 * branches below test the values 1, 2 and 3.
	 */
	private static int SHOWPAGE = 1;// 头主题页面为1，二级为2，统计图一览表为3
	/**
	 * Index in category_list of the group whose indicators are being fetched. getZbFormWeb reads
	 * that row, so this must hold a valid index while such a fetch runs; -1 means no group.
	 */
	private static int EXPAND_LV_INDEX = -1;//默认无选中
	private ListView zt_lv;
	private ExpandableListView expand_lv;
	private LinearLayout ztListLayout;
	private LinearLayout expandListLayout;
	private MyRelativeLayout myRelativeLayout;
	private GraphLayout graph_layout;

	/**
	 * Filled on the download thread by getZdFormWeb and handed to zt_adapter by handler. Each row
	 * has the keys theme_id and theme_mc.
	 */
	private ArrayList<HashMap<String, String>> zt_list = new ArrayList<HashMap<String, String>>();// 一级列表界面的内容
	/**
	 * Holds one row per category (category_id, category_mc). Once indicators arrive, each further
	 * indicator gets an extra row that repeats the category keys and adds zb_id and zb_mc.
	 */
	private ArrayList<HashMap<String, String>> category_list;// 二级列表界面的内容
	private SingleSelectZdListViewAdaper zt_adapter;
	private ExpandTreeViewAdapter expand_adapter;

	/**
	 * Base service address, built once in initPageContent from two string resources; every request
	 * path starts with it.
	 */
	private String downloadUrl = "";
	

	/**
	 * Set by a child click. refreashPageByXzqh uses groupIndex to find the category of the
	 * indicator on the graph.
	 */
	public int groupIndex = -1;// 初始选中分类，非法
	public int childIndex = -1;// 初始选中指标，非法
	
	private ProgressDialog mydialog;
	/**
	 * resultStr, loader and timer are single fields shared by all three fetch kinds, so a fetch
	 * started while another runs replaces them. resultStr stays empty until downloadData returns,
	 * and the timeout branch in handler relies on that to decide on the network toast.
	 */
	private String resultStr = "";
	private DownloadUtils loader = null;
	private Timer timer = null;
	private DownloadZdThread zdDataThread = null;
	private DownloadCatogryThread catogryDataThread = null;
	private DownloadZbThread zbDataThread = null;
	
	private String currentThemeId;
	private String currentCategoryId;
	private String currentCategoryMc;
	private String currentZbId;
	private String currentZbData = "";
	/**
	 * Region of the data last bound by handler. refreashPageByXzqh reloads only when a new region
	 * differs from this or this is empty.
	 */
	private String currentXzqhId;//当前选中行政区划ID
	private static String YES = "yes";
	
	private Button headBackBtn;
	
	//记录二级目录二级指标的展开情况
	private HashMap<Integer,Integer> expand_lv_hs = new HashMap<Integer,Integer>();
	//记录二级目录二级指标展开情况子目录
	private HashMap<String, JSONObject> zb_hs = new HashMap<String,JSONObject>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.queryjdsj);
		initMyRelativeLayout();
		initPageContent();
		// 注册广播System. 此广播的目的就在于..当ExitApp这个动作的广播发出后，此广播将感应得到并且将自身finish掉
		IntentFilter filter = new IntentFilter();
		filter.addAction("ExitApp");
		// Paired with unregisterReceiver in onDestroy. The exit dialog in dispatchKeyEvent sends
		// ExitApp, which this receiver also gets.
		registerReceiver(broadcastReceiver,filter); 
	}
	public void initPageContent(){
		Log.i(TAG, getResources().getString(R.string.tag_queryjdsjactivity));
		ztListLayout = (LinearLayout) findViewById(R.id.zt_list_layout);
		expandListLayout = (LinearLayout) findViewById(R.id.expand_list_layout);
		graph_layout = (GraphLayout) findViewById(R.id.graph_layout);
		String baseUrl = getResources().getString(R.string.online_android_url);
		String jdsjServicePart = getResources().getString(R.string.jdsj_service_part);
		downloadUrl = baseUrl + jdsjServicePart;
		addListenerToZtList();
		addListenerToExpandList();
	}
	private void initMyRelativeLayout() {
		myRelativeLayout = (MyRelativeLayout) findViewById(R.id.myRelativeLayout);
		headBackBtn = myRelativeLayout.getButtonHeadBack();	
	}
	@Override
	protected void onResume() {
		super.onResume();
		//根据isMemory标记决定是否重新加载主题列表
		String resumeFileName = getResources().getString(R.string.boolean_resume_sp);
		SharedPreferences sp = getSharedPreferences(resumeFileName, Context.MODE_PRIVATE);
		String isMemory = sp.getString("isMemory", YES);
		// isMemory defaults to yes, so each resume resets to the theme level and downloads the
		// themes again. Any other stored value skips the reset, and writing yes back means only
		// that one resume is skipped.
		if(sp != null && isMemory.equals(YES)){
			myRelativeLayout.refreshMyRelativeLayout();
			removeZbjsPage();
			graph_layout.cleanWebview();
			showZdPage();
		}else{
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("isMemory", YES);
			editor.commit();
		}
	}
	
	public void removeZbjsPage(){
		// The view found is the detail layout inside a ZbjsView. Removing that ZbjsView from its
		// own parent takes the whole detail panel off screen; nothing happens if no panel is
		// attached.
		View view = findViewById(R.id.zbjs_detail_layout);	
		if(view!=null){
			ZbjsView myZbjsView = (ZbjsView) view.getParent();
			ViewGroup viewGroup = (ViewGroup) myZbjsView.getParent();
			viewGroup.removeView(myZbjsView);
		}
	}
	
	public void initListParam(){
		// Forgets which groups were recorded as open before a new theme list is loaded.
		expand_lv_hs.clear();
		EXPAND_LV_INDEX = -1;
	}
	public void queryZdListsj(){
		MySharedPreferences preferences = new MySharedPreferences(getApplicationContext());
		String xzqhId = preferences.getcurrentRegionId();
		initListParam();
		String theme_req_page = getResources().getString(R.string.jd_theme_req_page);
		String requestSuffix = getResources().getString(R.string.online_suffix);
		// Path: downloadUrl + theme page part + region id + suffix.
		String path = downloadUrl + theme_req_page + xzqhId + requestSuffix;
		Log.e(TAG, "queryZdListsj path====="+path);
		getFirstZdDataFromServer(path);
	}
	
	/**
	 * @Title: addListenerToZtList 
	 * @Description: 添加ListView监听事件
	 */
	public void addListenerToZtList() {
		zt_lv = (ListView) findViewById(R.id.zt_list);
		// Starts with an empty list; handler later swaps in zt_list through setDataSource.
		zt_adapter = new SingleSelectZdListViewAdaper(this, new ArrayList<HashMap<String, String>>(),
				R.layout.firstzd, new String[] {"theme_mc"},
				new int[] { R.id.firstzd_mc });
		zt_lv.setAdapter(zt_adapter);//先设置以后，再添加数据
		zt_lv.setAdapter(zt_adapter);

		zt_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				final int selectedIndex = arg2;
				currentThemeId = zt_list.get(selectedIndex).get("theme_id");
				zt_adapter.setchecked(selectedIndex);
				zt_adapter.notifyDataSetChanged();
				
				// Both are emptied before the category fetch because getCatogryFormWeb appends to
				// category_list rather than replacing it.
				category_list.clear();
				expand_lv_hs.clear();
				goToSecondZdPage(selectedIndex);
			}
		});
	}
	
	/**
	 * @Title: addListenerToExpandList 
	 * @Description: 展开列表点击事件addListenerToExpandList
	 */
	public void addListenerToExpandList() {
		// Created once here, so later clear and add calls on it never meet null.
		if(category_list==null){
			category_list = new ArrayList<HashMap<String, String>>();
		}

		expand_lv = (ExpandableListView) findViewById(R.id.expand_list);
		expand_adapter = new ExpandTreeViewAdapter(this);
		expand_lv.setAdapter(expand_adapter);
		expand_lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Returning true marks the click as handled. The indicator's JSON comes from
				// zb_hs, which was filled when the category's indicators were downloaded; it is
				// passed to the graph as text.
				groupIndex = groupPosition;
				childIndex = childPosition;
				expand_adapter.setSelectedIndexes(groupIndex, childIndex);
				String[] zbData = expand_adapter.getSelected(groupIndex, childIndex);
				String zb_id = zbData[0];
				currentZbId = zb_id;
				currentZbData = zb_hs.get(zb_id).toString();
				showGraphPage();
				return true;
			}
		});

		expand_lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// The list's own state tells an opening click from a closing one; expand_lv_hs
				// records the open groups. Returning false below keeps the list's own expand and
				// collapse.
				if(!expand_lv.isGroupExpanded(groupPosition)){
					//说明目录没被点开过
					currentCategoryId = category_list.get(groupPosition).get("category_id");
					currentCategoryMc = category_list.get(groupPosition).get("category_mc");
					HashMap<String, String> categoryZbHs = category_list.get(groupPosition);
					Log.e(TAG, "categoryZbHs==="+categoryZbHs);
					// A row gains zb_id only in getZbFormWeb, so indicators are requested when a
					// category is first opened. Later openings reuse what the list holds until
					// category_list is rebuilt.
					if(!categoryZbHs.containsKey("zb_id")){
						//说明categoryZbHs还没有zbData数据
						MySharedPreferences preferences = new MySharedPreferences(getApplicationContext());
						String xzqhId = preferences.getcurrentRegionId();
						String zbPathPart1 = getResources().getString(R.string.jd_zb_req_part1);
						String zbPathPart2 = getResources().getString(R.string.jd_zb_req_part2);
						String requestSuffix = getResources().getString(R.string.online_suffix);
						String zbDownloadpath = downloadUrl + zbPathPart1 + currentCategoryId + zbPathPart2+xzqhId+ requestSuffix;
						Log.e(TAG, "zbDownloadpath==="+zbDownloadpath);
						getZbDataFromServer(zbDownloadpath);
					}
					expand_lv_hs.put(groupPosition, groupPosition);
					// getZbFormWeb reads this index on the download thread to choose the row to
					// fill.
					EXPAND_LV_INDEX = groupPosition;
				}else{
					expand_lv_hs.remove(groupPosition);
					EXPAND_LV_INDEX = -1;
				}
				return false;
			}
		});
	}

	//跳转页面显示二级主题
	public void goToSecondZdPage(int selectedIndex) {
		// Shows the category level first, then requests its data; handler binds the data when it
		// arrives.
		showSecondZdPage();
		queryExpandListsj();
	}
	public void showZdPage() {
		ztListLayout.setVisibility(View.VISIBLE);
		expandListLayout.setVisibility(View.GONE);
		graph_layout.setVisibility(View.GONE);
		headBackBtn.setVisibility(View.INVISIBLE);
		// Every switch to this level downloads the themes again, so going back from the category
		// level also reloads them.
		graph_layout.initSxIndex();
		SHOWPAGE = 1;
		queryZdListsj();
	}

	public void showSecondZdPage() {
		ztListLayout.setVisibility(View.GONE);
		expandListLayout.setVisibility(View.VISIBLE);
		graph_layout.setVisibility(View.GONE);
		headBackBtn.setVisibility(View.VISIBLE);
		graph_layout.initSxIndex();
		SHOWPAGE = 2;
	}

	public void showGraphPage() {
		SHOWPAGE = 3;
		headBackBtn.setVisibility(View.VISIBLE);
		expandListLayout.setVisibility(View.GONE);
		graph_layout.setVisibility(View.VISIBLE);
		//获取当前的行政区划名称和id
		MySharedPreferences preferences = new MySharedPreferences(getApplicationContext());
		String xzqhId = preferences.getcurrentRegionId();
		String xzqhMc = preferences.getcurrentRegionName();
		graph_layout.showGraph(currentZbData, xzqhId, xzqhMc,"3");
	}

	/**
	 * @Title: queryExpandListsj 
	 * @Description: 获取二级主题数据
	 */
	public void queryExpandListsj() {
		// A fresh adapter drops the previous theme's groups and selection before the new
		// categories arrive.
		expand_adapter = new ExpandTreeViewAdapter(this);
		expand_lv.setAdapter(expand_adapter);
		
		MySharedPreferences preferences = new MySharedPreferences(getApplicationContext());
		String xzqhId = preferences.getcurrentRegionId();
		String category_req_part = getResources().getString(R.string.jd_category_req_part);
		String requestSuffix = getResources().getString(R.string.online_suffix);
		// Path: downloadUrl + theme id + category part + region id + suffix.
		String path = downloadUrl + currentThemeId +category_req_part+xzqhId+requestSuffix;
		getSecondZdDataFromServer(path);

	}
	
	/**
	 * Shared fetch pattern: check the network, then show a dialog that cannot be cancelled. A
	 * starter thread creates the loader and a 5 second timer, then starts the download thread.
	 * Whichever message reaches handler first closes the dialog. If the network check fails, only
	 * a toast is shown and nothing is requested.
	 */
	private void getFirstZdDataFromServer(String path){
		final String downloadpath = path;
		boolean b = CustomerProtocol.checkNet(QueryJdsjActivity.this);
		if (!b) {// 检测网络连接
			String checkNetMsg = getResources().getString(R.string.checkNet);
			Toast.makeText(getApplicationContext(), checkNetMsg,
					Toast.LENGTH_SHORT).show();
		} else {
			String updateMsg = getResources().getString(
					R.string.download_progressdialog_message);
			String titleMsg = getResources().getString(
					R.string.download_progressdialog_title);
			mydialog = ProgressDialog.show(this, updateMsg, titleMsg,
					true, false);
			new Thread() {
				@Override
				public void run() {
					resultStr = "";
					loader = new DownloadUtils(QueryJdsjActivity.this,
							downloadpath);
					timer = new Timer();
					// Five seconds after scheduling, the timer posts jd_zd_list_thread unless
					// getZdFormWeb cancels it first.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							Message msg = handler.obtainMessage();
							msg.obj = getResources().getString(R.string.jd_zd_list_thread);
							msg.sendToTarget();
						}
					}, 5 * 1000);	
					zdDataThread = new DownloadZdThread();
					zdDataThread.start();
				}
			}.start();
		}
	}
	
	/**
	 * Same pattern as getFirstZdDataFromServer, except that the timeout is tagged
	 * jd_catogry_list_thread and DownloadCatogryThread does the work.
	 */
	private void getSecondZdDataFromServer(String path){
		final String downloadpath = path;
		boolean b = CustomerProtocol.checkNet(QueryJdsjActivity.this);
		if (!b) {// 检测网络连接
			String checkNetMsg = getResources().getString(R.string.checkNet);
			Toast.makeText(getApplicationContext(), checkNetMsg,
					Toast.LENGTH_SHORT).show();
		} else {
			String updateMsg = getResources().getString(
					R.string.download_progressdialog_message);
			String titleMsg = getResources().getString(
					R.string.download_progressdialog_title);
			mydialog = ProgressDialog.show(this, updateMsg, titleMsg,
					true, false);
			new Thread() {
				@Override
				public void run() {
					resultStr = "";
					loader = new DownloadUtils(QueryJdsjActivity.this,
							downloadpath);
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							Message msg = handler.obtainMessage();
							msg.obj = getResources().getString(R.string.jd_catogry_list_thread);
							msg.sendToTarget();
						}
					}, 5 * 1000);	
					catogryDataThread = new DownloadCatogryThread();
					catogryDataThread.start();
				}
			}.start();
		}
	}
	
	/**
	 * Same pattern as getFirstZdDataFromServer, except that the timeout is tagged
	 * jd_zb_list_thread and DownloadZbThread does the work.
	 */
	private void getZbDataFromServer(String path){
		final String downloadpath = path;
		boolean b = CustomerProtocol.checkNet(QueryJdsjActivity.this);
		if (!b) {// 检测网络连接
			String checkNetMsg = getResources().getString(R.string.checkNet);
			Toast.makeText(getApplicationContext(), checkNetMsg,
					Toast.LENGTH_SHORT).show();
		} else {
			String updateMsg = getResources().getString(
					R.string.download_progressdialog_message);
			String titleMsg = getResources().getString(
					R.string.download_progressdialog_title);
			mydialog = ProgressDialog.show(this, updateMsg, titleMsg,
					true, false);
			new Thread() {
				@Override
				public void run() {
					resultStr = "";
					loader = new DownloadUtils(QueryJdsjActivity.this, downloadpath);
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							Message msg = handler.obtainMessage();
							msg.obj = getResources().getString(R.string.jd_zb_list_thread);
							msg.sendToTarget();
						}
					}, 5 * 1000);	
					zbDataThread = new DownloadZbThread();
					zbDataThread.start();
				}
			}.start();
		}
	}
	
	/**
	 * Runs on the main thread. Messages are told apart by comparing msg.obj with string resources:
	 * the *_data messages come from a finished parse and bind the lists, and the *_thread messages
	 * come from the five second timer. Whichever arrives first closes the progress dialog. Setting
	 * mydialog to null makes a later message skip the dismiss.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(mydialog!=null){
				mydialog.dismiss();
				mydialog = null;
			}
			MySharedPreferences preferences = new MySharedPreferences(getApplicationContext());
			String msgStr = String.valueOf(msg.obj);
			if(msgStr.equals(getResources().getString(R.string.jd_zd_list_data))){
				currentXzqhId = preferences.getcurrentRegionId();
				zt_adapter.setDataSource(zt_list);
				zt_adapter.notifyDataSetChanged();
			}else if(msgStr.equals(getResources().getString(R.string.jd_catogry_list_data))){
				currentXzqhId = preferences.getcurrentRegionId();
				expand_adapter.setDataSource(category_list);
				expand_adapter.notifyDataSetChanged();
			}else if(msgStr.equals(getResources().getString(R.string.jd_zb_list_data))){
				currentXzqhId = preferences.getcurrentRegionId();
				expand_adapter.setDataSource(category_list);
				expand_adapter.notifyDataSetChanged();
				
				//拿到数据后需要判断如果是统计图页面，需要更新统计图页面
				if(SHOWPAGE==3){
					//更新统计图
					currentZbData = zb_hs.get(currentZbId).toString();
					showGraphPage();
				}
			}else if(msgStr.equals(getResources().getString(R.string.jd_zd_list_thread))){
				// The timer is dropped, and the network toast appears only if no response text has
				// arrived yet.
				zdDataThread.stopThread(true);
				if(timer!=null){
					timer.cancel();
					timer = null;
				}
				if(resultStr.equals("")){
					Toast.makeText(getApplicationContext(), R.string.getresultstr_network, Toast.LENGTH_SHORT).show();
				}
			}else if(msgStr.equals(getResources().getString(R.string.jd_catogry_list_thread))){
				catogryDataThread.stopThread(true);
				if(timer!=null){
					timer.cancel();
					timer = null;
				}
				if(resultStr.equals("")){
					Toast.makeText(getApplicationContext(), R.string.getresultstr_network, Toast.LENGTH_SHORT).show();
				}
			}else if(msgStr.equals(getResources().getString(R.string.jd_zb_list_thread))){
				zbDataThread.stopThread(true);
				if(timer!=null){
					timer.cancel();
					timer = null;
				}
				if(resultStr.equals("")){
					Toast.makeText(getApplicationContext(), R.string.getresultstr_network, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	
	/**
	 * Runs getZdFormWeb off the main thread. Looper.prepare gives this thread a Looper of its own.
	 */
	class DownloadZdThread extends Thread {
		private boolean flag = true;

		public void stopThread(boolean flag) {
			this.flag = !flag;
		}

		@Override
		public void run() {
			Looper.prepare();
			getZdFormWeb();
			if (!flag) {
			}
		}

	}
	class DownloadCatogryThread extends Thread {
		private boolean flag = true;

		public void stopThread(boolean flag) {
			this.flag = !flag;
		}

		@Override
		public void run() {
			Looper.prepare();
			getCatogryFormWeb();
			if (!flag) {
			}
		}

	}
	class DownloadZbThread extends Thread {
		private boolean flag = true;

		public void stopThread(boolean flag) {
			this.flag = !flag;
		}

		@Override
		public void run() {
			Looper.prepare();
			getZbFormWeb();
			if (!flag) {
			}
		}

	}
	/**
	 * Runs on DownloadZdThread. With a usable response, the theme list is rebuilt, the timer is
	 * cancelled so no timeout message follows, and jd_zd_list_data is posted. An empty response
	 * does nothing here, which leaves the timer message to close the dialog and show the network
	 * toast.
	 */
	public void getZdFormWeb() {
		resultStr = loader.downloadData();
		Log.i(TAG, "resultStr====="+resultStr);
		if (!(resultStr.equals(""))) {
			// Cleared whenever a non-empty response arrives, so category rows from an earlier
			// theme do not remain.
			category_list.clear();
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(resultStr);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if(jsonArray!=null){
				try {
					// Expects an array whose first element holds a "themes" array of objects with
					// "themeid" and "themeName". A parse failure sends no data message and leaves
					// the timer to close the dialog.
					JSONArray themeJsonArray = jsonArray.getJSONObject(0).getJSONArray("themes");
					zt_list.clear();
					for(int i=0;i<themeJsonArray.length();i++){
						JSONObject item = themeJsonArray.getJSONObject(i);
						String theme_id = item.getString("themeid");
						String theme_mc = item.getString("themeName");
						HashMap<String, String> addHs = new HashMap<String,String>();
						addHs.put("theme_id", theme_id);
						addHs.put("theme_mc", theme_mc);
						zt_list.add(addHs);
					}
					if(timer!=null){
						timer.cancel();
						timer = null;
					}
					Message msg = handler.obtainMessage();
					msg.obj = getResources().getString(R.string.jd_zd_list_data);
					msg.sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
	}
	/**
	 * Runs on DownloadCatogryThread and appends one row per category to category_list; callers
	 * empty the list before the request.
	 */
	public void getCatogryFormWeb() {
		resultStr = loader.downloadData();
		Log.i(TAG, "resultStr====="+resultStr);
		if (!(resultStr.equals(""))) {
			JSONObject resultJson = null;
			try {
				resultJson = new JSONObject(resultStr);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// A response that is not JSON or has an "error" key leaves the list unchanged and sends
			// no data message.
			if(resultJson != null && !resultJson.has("error")){
				try {
					JSONArray cateJsonArray = resultJson.getJSONArray("categories");
					for(int i=0;i<cateJsonArray.length();i++){
						JSONObject jsonItem = cateJsonArray.getJSONObject(i);
						String category_id = jsonItem.getString("categoryId");
						String category_mc = jsonItem.getString("categoryName");
						HashMap<String, String> zbHs = new HashMap<String, String>();
						zbHs.put("category_id", category_id);
						zbHs.put("category_mc", category_mc);
						category_list.add(zbHs);
					}
					// Cancelling before posting stops the timeout branch from also running after
					// the data message.
					if(timer!=null){
						timer.cancel();
						timer = null;
					}
					Message msg = handler.obtainMessage();
					msg.obj = getResources().getString(R.string.jd_catogry_list_data);
					msg.sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Merges the indicators of the category at EXPAND_LV_INDEX into category_list and caches each
	 * indicator's JSON in zb_hs by id. The first indicator fills the category's own row, and each
	 * later one becomes a new row. Example: for row {category_id c1} and indicators A and B, A
	 * goes into the c1 row and B is added as {c1, name, B}. Fetching again finds both and adds
	 * nothing, but replaces their zb_hs entries with the new objects.
	 */
	public void getZbFormWeb() {
		resultStr = loader.downloadData();
		try {
			Log.i(TAG, "downloadzb resultStr===="+resultStr);
			if (!(resultStr.equals(""))) {
				JSONObject zbResultJson =  null;
				try {
					zbResultJson = new JSONObject(resultStr);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if(zbResultJson != null && !zbResultJson.has("error")){
					// The timer is cancelled only for a readable response without "error".
					// Otherwise it still fires, and its branch in handler shows the network toast
					// only when resultStr is empty.
					if(timer!=null){
						timer.cancel();
						timer = null;
					}
					HashMap<String, String> categoryZbHs = category_list.get(EXPAND_LV_INDEX);
					if(zbResultJson.optJSONArray("indicatrixs")!=null){
						JSONArray zbJsonArray = zbResultJson.optJSONArray("indicatrixs");
						for(int i=0;i<zbJsonArray.length();i++){
							JSONObject zbItem = zbJsonArray.getJSONObject(i);
							String zb_id = zbItem.getString("indicatrixId");
							String zb_mc = zbItem.getString("indicatrixName");
							if(categoryZbHs.containsKey("zb_id")){
								boolean b = false;
								for(int j=0;j<category_list.size();j++){
									// An indicator counts as present if a row of this category
									// already holds its id. Such indicators are not added again.
									HashMap<String, String> row = category_list.get(j);
									if(zb_id.equals(row.get("zb_id")) && categoryZbHs.get("category_id").equals(row.get("category_id"))){
										b = true;
										break;
									}
								}
								if(!b){
									HashMap<String, String> zbHs = new HashMap<String, String>();
									zbHs.put("category_id", categoryZbHs.get("category_id"));
									zbHs.put("category_mc", categoryZbHs.get("category_mc"));
									zbHs.put("zb_id", zb_id);
									zbHs.put("zb_mc", zb_mc);
									category_list.add(zbHs);
								}
							}else{
								categoryZbHs.put("zb_id", zb_id);
								categoryZbHs.put("zb_mc", zb_mc);
							}
							//按指标id缓存指标数据
							zb_hs.put(zb_id, zbItem);
						}
					}else{
						// When "indicatrixs" is not an array, the response is read as a single
						// indicator nested under Indicatrixs, then indicatrixs. It fills the
						// category row only if the row has no indicator yet and is added to no
						// other row.
						JSONObject zbObj = zbResultJson.getJSONObject("Indicatrixs").getJSONObject("indicatrixs");
						String zb_id = zbObj.getString("indicatrixId");
						String zb_mc = zbObj.getString("indicatrixName");
						if(!categoryZbHs.containsKey("zb_id")){
							categoryZbHs.put("zb_id", zb_id);
							categoryZbHs.put("zb_mc", zb_mc);
						}
						//按指标id缓存指标数据
						zb_hs.put(zb_id, zbObj);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sent even for an empty, "error" or unreadable response, so the list is redrawn and the
		// dialog closed either way.
		Message msg = handler.obtainMessage();
		msg.obj = getResources().getString(R.string.jd_zb_list_data);
		msg.sendToTarget();
	}
	
	//点击切换地图根据当前所在页面重新加载
	public void refreashPageByXzqh(String xzqhId,String xzqhMc){
		// Acts only when the region differs from that of the last bound data, or when no data has
		// been bound yet.
		if(currentXzqhId==null||currentXzqhId.equals("")||!currentXzqhId.equals(xzqhId)){
			if(SHOWPAGE==1){
				// Page 1 reloads the themes; page 2 reloads the current theme's categories into an
				// emptied list.
				QueryListPageByXzqhId(xzqhId);
			}else if(SHOWPAGE==2){
				showSecondZdPage();
				category_list.clear();
				queryExpandListsj();
			}else if(SHOWPAGE==3){
				// Set before the request starts, so a repeat call with the same region is ignored
				// even if this fetch fails. The indicators fetched are those of the category whose
				// indicator the graph shows, and they go into that category's row.
				currentXzqhId = xzqhId;
				currentCategoryId = category_list.get(groupIndex).get("category_id");
				EXPAND_LV_INDEX = groupIndex;
				String zbPathPart1 = getResources().getString(R.string.jd_zb_req_part1);
				String zbPathPart2 = getResources().getString(R.string.jd_zb_req_part2);
				String requestSuffix = getResources().getString(R.string.online_suffix);
				String zbDownloadpath = downloadUrl + zbPathPart1 + currentCategoryId + zbPathPart2+xzqhId+ requestSuffix;
				getZbDataFromServer(zbDownloadpath);
			}
		}
	}
	//根据当前行政区划id和所在页面来处理
	public void QueryListPageByXzqhId(String xzqhId) {
		// The page switch runs whatever checkNet returns; getFirstZdDataFromServer repeats the
		// check and shows the toast itself.
		CustomerProtocol.checkNet(QueryJdsjActivity.this);
		showZdPage();
	}
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Handles only the first down event of the back key; other keys and repeats go to the
		// default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK /*返回键*/
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			// At the theme level super is not called, so the default back action does not run, and
			// the activity stays open unless OK is chosen in the dialog.
			if (SHOWPAGE == 1) {
				new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.alert_title))
						.setMessage(
								getResources().getString(R.string.confirm_exit))
						.setPositiveButton(
								getResources().getString(R.string.button_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialoginterface,
											int i) {
										Intent intent = new Intent();
										intent.setAction("ExitApp");
										sendBroadcast(intent);
										// ExitApp also reaches this activity's own receiver, which
										// calls finish as well.
										QueryJdsjActivity.super.finish();
									}
								}).setNegativeButton(
								getResources().getString(R.string.cancle_text),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
				return false;
			} else if (SHOWPAGE == 2) {
				showZdPage();
				return true;
			} else if (SHOWPAGE == 3) {
				// An open indicator detail panel is closed first and the graph stays; the next
				// back press leaves the graph.
				View view = findViewById(R.id.zbjs_detail_layout);
				if(view!=null){
					ZbjsView myZbjsView = (ZbjsView) view
							.getParent();
					ViewGroup viewGroup = (ViewGroup) myZbjsView
							.getParent();
					viewGroup.removeView(myZbjsView);
					return true;
				}
				graph_layout.cleanWebview();
				showSecondZdPage();
				// Leaving the graph resets the expansion record. Groups stay open in the list, and
				// group clicks go by the list's own state.
				expand_lv_hs.clear();
				EXPAND_LV_INDEX = -1;
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() { 
        // Finishes this activity when the ExitApp broadcast arrives.
        public void onReceive(Context context, Intent intent) { 
            QueryJdsjActivity.this.finish(); 
        } 
    };
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}
	@Override
	public void showZtPage() {
	}
	@Override
	public void onHeadBack() {
		// Follows the back key's steps for levels 2 and 3, but closes the detail panel through
		// graph_layout and leaves expand_lv_hs and EXPAND_LV_INDEX as they are. At level 1 it does
		// nothing.
		if(SHOWPAGE==3){
			View view = findViewById(R.id.zbjs_detail_layout);
			if(view!=null){
				graph_layout.removeZbjsView();
				return ;
			}
			graph_layout.cleanWebview();
			showSecondZdPage();
		}else if(SHOWPAGE==2){
			showZdPage();
		}
		return ;
	}
	@Override
	public void onHeadAdd() {
	}
	@Override
	public void onHeadComplete() {
	}
	@Override
	public void onSjqxglBack() {
		// Reloads the visible level for the region now stored in MySharedPreferences.
		// refreashPageByXzqh skips the reload when that region's data is already bound.
		MySharedPreferences preferences = new MySharedPreferences(getApplicationContext());
		String xzqhId = preferences.getcurrentRegionId();
		String xzqhMc = preferences.getcurrentRegionName();
		expand_lv_hs.clear();
		refreashPageByXzqh(xzqhId, xzqhMc);
	}
	@Override
	public void resetTitleMc(String titleStr) {
	}
	@Override
	public void hideZbjsView() {
		graph_layout.removeZbjsView();
	}
}
