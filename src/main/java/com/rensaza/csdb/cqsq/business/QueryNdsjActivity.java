/*
 * An Android screen that browses statistics in three levels: a list of themes, an expandable list
 * of categories with their indicators, and a graph of one indicator for the region stored in
 * MySharedPreferences. Each level is fetched from a URL built from resource strings, ids and the
 * region id. A worker thread parses the JSON into the shared collections zt_list, category_list
 * and zb_hs, then posts a flag string to handler, which closes the progress dialog and refreshes
 * the adapters on the main thread. A 5-second timer posts a timeout flag in parallel, and the
 * request's parse step cancels it once the response parses. SHOWPAGE records the visible level and
 * steers the back key, the header back button and region changes.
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

/**
 * Header callbacks such as onHeadBack and onSjqxglBack, and the ZbjsViewListener callback
 * hideZbjsView, arrive here from the layout's custom views.
 */
public class QueryNdsjActivity extends Activity implements SjqxglHeadListener,ZbjsViewListener {
	private static String TAG ;
	/**
	 * Visible level: 1 is the theme list, 2 the category list, 3 the graph. Because it is static,
	 * its value is shared by all instances of this activity in the process.
	 */
	private static int SHOWPAGE =1;
	//大分类
	private ArrayList<HashMap<String, String>> zt_list = new ArrayList<HashMap<String, String>>();
	//中分类， 二级分类，小指标
	private ArrayList<HashMap<String, String>> category_list;
	/**
	 * Group position of the category whose indicators are being loaded, or -1 when none is open.
	 * getZbFormWeb uses it as the index of the category_list row to fill.
	 */
	private static int EXPAND_LV_INDEX = -1;
	private String currentThemeId;
	private String currentCategoryId;
	private String currentCategoryMc;
	private String currentZbId;
	private String currentXzqhId;
	private String downloadUrl ="";
	private String currentZbData = "";
	/**
	 * groupIndex and childIndex hold the last clicked indicator. refreashPageByXzqh reuses
	 * groupIndex to refetch that category for a new region.
	 */
	public int groupIndex = -1;
	public int childIndex = -1;
	private ListView zt_lv;
	private ExpandableListView expand_lv;
	private SingleSelectZdListViewAdaper zt_adapter;
	private ExpandTreeViewAdapter expand_adapter;
	/**
	 * Body of the latest download, reset to "" when each request starts. The timeout branches of
	 * handler show a network toast only while it is still empty.
	 */
	private String resultStr = "";
	private DownloadUtils loader = null;
	private MyRelativeLayout myRelativeLayout;
	private Button headBackBtn ;
	private static String YES = "yes";
	private ProgressDialog mydialog;
	private Timer timer = null;
	/**
	 * handler's timeout branches call stopThread on these three worker fields.
	 */
	private DownloadZdThread zdDataThread = null;
	private DownloadCatogryThread catogryDataThread = null;
	private DownloadZbThread zbDataThread = null;
	/**
	 * Keys are the group positions opened by a click. Whether a click opens or closes a group goes
	 * by the list's own state.
	 */
	private HashMap<Integer, Integer> expand_lv_hs = new HashMap<Integer, Integer>();
	/**
	 * Indicator JSON objects keyed by indicator id. Their string form is what showGraphPage passes
	 * to graph_layout.
	 */
	private HashMap<String, JSONObject> zb_hs =new HashMap<String, JSONObject>();
	private LinearLayout ztListLayout;
	private LinearLayout expandListLayout;
	private GraphLayout graph_layout;
    /**
     * initMyRelativeLayout must run before any show*Page call, because those methods set the
     * visibility of headBackBtn. Data is not loaded here; onResume starts the first theme request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.queryndsj);
        initMyRelativeLayout();
        initPageContent();
        //广播接受者接收关闭跟广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("ExitApp");
		registerReceiver(broadcastReceiver, filter);
    }
    /**
     * Finishes this activity on the "ExitApp" broadcast, which the exit dialog in dispatchKeyEvent
     * sends.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	public void initPageContent() {
		Log.i(TAG, getResources().getString(R.string.tag_queryndsjactivity));
		ztListLayout = (LinearLayout)findViewById(R.id.zt_list_layout);
		expandListLayout = (LinearLayout)findViewById(R.id.expand_list_layout);
		graph_layout = (GraphLayout) findViewById(R.id.graph_layout);
		String ndsj_url = this.getResources().getString(R.string.online_android_url);
		String ndsj_service_url = this.getResources().getString(R.string.ndsj_service_part);
		// Every request path starts with this base plus service part.
		downloadUrl = ndsj_url+ndsj_service_url;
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
		String sp_read = this.getResources().getString(R.string.boolean_resume_sp);
		SharedPreferences argParas = getSharedPreferences(sp_read, Context.MODE_PRIVATE);
		// The value defaults to "yes", so the first resume resets the pages and loads the theme
		// list. Any other stored value skips the reload once, keeping the current page, and is set
		// back to "yes" so the next resume reloads.
		String isMemory = argParas.getString("isMemory", YES);
		if (argParas != null && isMemory.equals(YES)) {			
			myRelativeLayout.refreshMyRelativeLayout();
			removeZbjsPage();
			graph_layout.cleanWebview();
			showZdPage();
		} else {
			SharedPreferences.Editor editor = argParas.edit();
			editor.putString("isMemory", YES);
			editor.commit();
		}		
	}
	/**
	 * The view with the explanation id sits inside a ZbjsView. It is the enclosing ZbjsView that
	 * gets removed from its container; when no such view is shown, nothing happens.
	 */
	public void removeZbjsPage(){
		View zbjsView = findViewById(R.id.zbjs_detail_layout);
		if (zbjsView != null)
		{	
			ZbjsView myZbjsView = (ZbjsView) zbjsView.getParent();
			ViewGroup viewGroup = (ViewGroup) myZbjsView.getParent();
			viewGroup.removeView(myZbjsView);
		}
	}
	/**
	 * Forgets which category groups were opened, so the next indicator load cannot point at a
	 * stale row.
	 */
	public void initListParam(){
		expand_lv_hs.clear();
		QueryNdsjActivity.EXPAND_LV_INDEX = -1;
	}
	/**
	 * Path is downloadUrl + theme page part + region id + suffix. It runs the network check and
	 * dialog through getFirstZdDataFromServer.
	 */
	public void queryZdListsj() {
		MySharedPreferences preferences = new MySharedPreferences(this.getApplicationContext());
		String xzqhId = preferences.getcurrentRegionId();
		initListParam();
		String theme_req_page = this.getResources().getString(R.string.nd_theme_req_page);
		String requestSuffix = this.getResources().getString(R.string.online_suffix);
		String path = downloadUrl+theme_req_page+xzqhId+requestSuffix;

		Log.e(TAG, "queryZdListsj path====="+path);
		getFirstZdDataFromServer(path);

	}
    /**
     * The adapter starts with an empty list; handler later swaps in zt_list once the themes
     * arrive.
     */
    public void addListenerToZtList() {
		zt_lv = (ListView) findViewById(R.id.zt_list);
		zt_adapter = new SingleSelectZdListViewAdaper(this, new ArrayList<HashMap<String, String>>(),
				R.layout.firstzd, new String[] {
				"theme_mc" }, new int[] { R.id.firstzd_mc });	
		zt_lv.setAdapter(zt_adapter);		
		zt_lv.setAdapter(zt_adapter);
		zt_lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				int selectedIndex = position;
				// The chosen theme's id is stored before the category request, because
				// queryExpandListsj builds its path from currentThemeId.
				currentThemeId = zt_list.get(selectedIndex).get("theme_id");	
				zt_adapter.setchecked(selectedIndex);
				zt_adapter.notifyDataSetChanged();
				// Old categories and their indicator rows are dropped here, because
				// getCatogryFormWeb appends to category_list without clearing it.
				category_list.clear();
				expand_lv_hs.clear();
				goToSecondZdPage(selectedIndex);
			}			
		});
	}
    
    public void addListenerToExpandList(){
    	// category_list is created here, before either click listener can read it. initPageContent
    	// calls this method during onCreate.
    	if (category_list == null){
    		category_list = new ArrayList<HashMap<String, String>>();
    	}
		expand_lv = (ExpandableListView) findViewById(R.id.expand_list);
		expand_adapter = new ExpandTreeViewAdapter(QueryNdsjActivity.this);		
		expand_lv.setAdapter(expand_adapter);		
				
		expand_lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {	
				 groupIndex = groupPosition;
				 childIndex = childPosition;
				 expand_adapter.setSelectedIndexes(groupIndex, childIndex);
				 // Element 0 of the adapter's selection is taken as the indicator id. That id must
				 // already be a key of zb_hs, which is filled by getZbFormWeb.
				 String zb_id = expand_adapter.getSelected(groupIndex, childIndex)[0];	
				 currentZbId = zb_id;					
				 currentZbData = zb_hs.get(zb_id).toString();
				 showGraphPage();
				 // Returning true consumes the click.
				 return true;
			}
		});		
		expand_lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// The list has not yet expanded this group, so the click opens it.
				if (!expand_lv.isGroupExpanded(groupPosition)) {
					currentCategoryId = category_list.get(groupPosition).get("category_id");
					currentCategoryMc = category_list.get(groupPosition).get("category_mc");
					HashMap<String, String> categoryZbHs = category_list.get(groupPosition);	
					Log.e(TAG, "categoryZbHs==="+categoryZbHs);
					// Indicators are fetched only while the row has no zb_id. Once the first load
					// fills the row, later expansions reuse the data already in category_list and
					// zb_hs.
					if (!categoryZbHs.containsKey("zb_id")){					
						MySharedPreferences preferences = new MySharedPreferences(getApplicationContext());
						String xzqhId = preferences.getcurrentRegionId();
						String zbPathPart1 = QueryNdsjActivity.this.getResources().getString(R.string.nd_zb_req_part1);		
						String zbPathPart2 = QueryNdsjActivity.this.getResources().getString(R.string.nd_zb_req_part2);
						String requestSuffix = QueryNdsjActivity.this.getResources().getString(R.string.online_suffix);
												
						// Path is downloadUrl + part1 + category id + part2 + region id + suffix.
						String zbDownloadpath = downloadUrl+zbPathPart1+currentCategoryId+zbPathPart2+xzqhId+requestSuffix;
						Log.e(TAG, "zbDownloadpath==="+zbDownloadpath);
						getZbDataFromServer(zbDownloadpath);
					}
					expand_lv_hs.put(groupPosition, groupPosition);
					EXPAND_LV_INDEX = groupPosition;	
				}else {
					expand_lv_hs.remove(groupPosition);
					EXPAND_LV_INDEX = -1;
				}


				// Returning false lets ExpandableListView perform its own expand or collapse after
				// this bookkeeping.
				return false;
			}					
		});
    }
    /**
     * Switches to the category level, then requests the categories of currentThemeId.
     */
    public void goToSecondZdPage(int selectedIndex) {
		showSecondZdPage();	
		queryExpandListsj();		
	}
    	/**
    	 * Every return to the first level also refetches the theme list for the current region.
    	 */
    	public void showZdPage() {
		ztListLayout.setVisibility(View.VISIBLE);
		expandListLayout.setVisibility(View.GONE);
		graph_layout.setVisibility(View.GONE);
		headBackBtn.setVisibility(View.INVISIBLE);
		graph_layout.initSxIndex();
		SHOWPAGE = 1;
		queryZdListsj();
		
	}
	/**
	 * Only switches the visible layouts; callers start the category request themselves.
	 */
	public void showSecondZdPage() {
		ztListLayout.setVisibility(View.GONE);
		expandListLayout.setVisibility(View.VISIBLE);
		graph_layout.setVisibility(View.GONE);
		headBackBtn.setVisibility(View.VISIBLE);
		graph_layout.initSxIndex();
		SHOWPAGE = 2;		
	}

	/**
	 * Draws currentZbData for the stored region id and name, so currentZbData must be set before
	 * each call.
	 */
	public void showGraphPage() {		
		SHOWPAGE = 3;	
		headBackBtn.setVisibility(View.VISIBLE);
		expandListLayout.setVisibility(View.GONE);
		graph_layout.setVisibility(View.VISIBLE);
		MySharedPreferences preferences = new MySharedPreferences(
				getApplicationContext());
		String xzqhId = preferences.getcurrentRegionId();
		String xzqhMc = preferences.getcurrentRegionName();	
		graph_layout.showGraph(currentZbData, xzqhId, xzqhMc, "1");
	}
	public void queryExpandListsj() {		
		// A fresh adapter replaces the old one, so the previous categories disappear at once,
		// before the new response arrives.
		expand_adapter = new ExpandTreeViewAdapter(QueryNdsjActivity.this);		
		expand_lv.setAdapter(expand_adapter);
		MySharedPreferences preferences = new MySharedPreferences(this.getApplicationContext());
		String xzqhId = preferences.getcurrentRegionId();
		String category_req_part = this.getResources().getString(R.string.nd_category_req_part);
		String requestSuffix = this.getResources().getString(R.string.online_suffix);
		// Path is downloadUrl + theme id + category part + region id + suffix.
		String path = downloadUrl+currentThemeId+category_req_part+xzqhId+requestSuffix;		
		getSecondZdDataFromServer(path);				
	}
	/**
	 * Without a network connection only a toast is shown, with no dialog and no request. Otherwise
	 * an outer thread creates the loader and timer and then starts DownloadZdThread. The fields
	 * loader, timer and resultStr are shared by the three request kinds, so each new request
	 * replaces them.
	 */
	private void getFirstZdDataFromServer(final String path) {

		boolean hasNet = CustomerProtocol.checkNet(this);
		if (!hasNet) {
			String checkNet = this.getResources().getString(
					R.string.checkNet);
			Toast.makeText(getApplicationContext(), checkNet,
					Toast.LENGTH_SHORT).show();
		} else {
			String msg = this.getResources().getString(R.string.download_progressdialog_message);
			String title = this.getResources().getString(R.string.download_progressdialog_title);
			// Non-cancelable dialog. It stays until handler gets either the data message or the
			// timeout message.
			mydialog = ProgressDialog.show(QueryNdsjActivity.this, msg, title, true, false);
			new Thread() {
				public void run() {
					resultStr = "";
					loader = new DownloadUtils(QueryNdsjActivity.this, path);
					// If the timer is not cancelled within 5000 ms, it posts the timeout flag.
					// The download methods cancel it when their response parses: the theme and
					// category lists just before their data message is posted.
					timer = new Timer();
					timer.schedule(new TimerTask() {
						public void run() {
							Message msg = handler.obtainMessage();
							msg.obj = QueryNdsjActivity.this.getResources().getString(R.string.nd_zd_list_thread);
							msg.sendToTarget();
						}
					}, 5000);//定时器定时时间
					zdDataThread = new DownloadZdThread();
					zdDataThread.start();
				}
			}.start();
		}
	}
	/**
	 * Same flow as getFirstZdDataFromServer, but for categories: the timeout flag is
	 * nd_catogry_list_thread and DownloadCatogryThread does the parsing.
	 */
	private void getSecondZdDataFromServer(final String path) {

		boolean hasNet = CustomerProtocol.checkNet(this);
		if (!hasNet) {
			String checkNet = this.getResources().getString(
					R.string.checkNet);
			Toast.makeText(getApplicationContext(), checkNet,
					Toast.LENGTH_SHORT).show();
		} else {
			String msg = this.getResources().getString(R.string.download_progressdialog_message);
			String title = this.getResources().getString(R.string.download_progressdialog_title);
			mydialog = ProgressDialog.show(QueryNdsjActivity.this, msg, title, true, false);
			new Thread() {
				public void run() {
					resultStr = "";
					loader = new DownloadUtils(QueryNdsjActivity.this, path);
					timer = new Timer();
					timer.schedule(new TimerTask() {
						public void run() {
							Message msg = handler.obtainMessage();
							msg.obj = QueryNdsjActivity.this.getResources().getString(R.string.nd_catogry_list_thread);
							msg.sendToTarget();
						}
					}, 5000);//定时器定时时间
					catogryDataThread = new DownloadCatogryThread();
					catogryDataThread.start();
				}
			}.start();
		}
	}
	/**
	 * Same flow for the indicators of one category: the timeout flag is nd_zb_list_thread and the
	 * work is done in DownloadZbThread.
	 */
	private void getZbDataFromServer(final String path) {

		boolean hasNet = CustomerProtocol.checkNet(this);
		if (!hasNet) {
			String checkNet = this.getResources().getString(
					R.string.checkNet);
			Toast.makeText(getApplicationContext(), checkNet,
					Toast.LENGTH_SHORT).show();
		} else {
			String msg = this.getResources().getString(R.string.download_progressdialog_message);
			String title = this.getResources().getString(R.string.download_progressdialog_title);
			mydialog = ProgressDialog.show(QueryNdsjActivity.this, msg, title, true, false);
			new Thread() {
				public void run() {
					resultStr = "";
					loader = new DownloadUtils(QueryNdsjActivity.this, path);
					timer = new Timer();
					timer.schedule(new TimerTask() {
						public void run() {
							Message msg = handler.obtainMessage();
							msg.obj = QueryNdsjActivity.this.getResources().getString(R.string.nd_zb_list_thread);
							msg.sendToTarget();
						}
					}, 5000);//定时器定时时间
					zbDataThread = new DownloadZbThread();
					zbDataThread.start();
				}
			}.start();
		}
	}	
	/**
	 * Runs on DownloadZdThread. An empty body posts nothing, so the timer's flag closes the dialog
	 * and shows the network toast.
	 */
	public void getZdFormWeb() {
		resultStr = loader.downloadData();		
		Log.i(TAG, "resultStr====="+resultStr);
		if (!resultStr.equals("")) {
			// category_list is emptied here as well, so loading the themes also discards any
			// loaded categories.
			category_list.clear();
			JSONObject jsonObj = null;
			try {
				jsonObj = new JSONObject(resultStr);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (jsonObj != null) {
				try {
					JSONArray themeJsonArray = jsonObj
							.getJSONArray("themes");
					
					// The theme list is rebuilt only after the response parsed and "themes" is
					// present. A JSON error leaves the old list and the timer to close the dialog.
					zt_list.clear();
					for (int i = 0; i < themeJsonArray.length(); i++) {
						JSONObject item = themeJsonArray.getJSONObject(i);
						String theme_id = item.getString("themeid");
						String theme_mc = item.getString("themeName");					
						HashMap<String, String> addHs = new HashMap<String, String>();
						addHs.put("theme_id",theme_id);
						addHs.put("theme_mc", theme_mc);									
						zt_list.add(addHs);
					}					
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					Message msg = handler.obtainMessage();
					msg.obj = QueryNdsjActivity.this.getResources().getString(
							R.string.nd_zd_list_data);
					msg.sendToTarget();	
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}	
	}
	/**
	 * Runs on DownloadCatogryThread and appends to category_list; callers clear it first. An empty
	 * body, an "error" key or a missing "categories" array posts nothing and leaves the dialog to
	 * the timeout.
	 */
	public void getCatogryFormWeb() {
		resultStr = loader.downloadData();	
		Log.i(TAG, "resultStr====="+resultStr);
		if (!resultStr.equals("")) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(resultStr);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (jsonObject != null && !jsonObject.has("error")) {
				try {		
					JSONArray cateJsonArray = jsonObject.getJSONArray("categories");
					for (int i = 0; i < cateJsonArray.length(); i++) {
						JSONObject jsonItem = cateJsonArray.getJSONObject(i);
						String category_id = jsonItem.getString("categoryId");
						String category_mc = jsonItem.getString("categoryName");															
						HashMap<String, String> zbHs = new HashMap<String, String>();
						zbHs.put("category_id", category_id);
						zbHs.put("category_mc", category_mc);
						
						category_list.add(zbHs);
					}
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					Message msg = handler.obtainMessage();
					msg.obj = QueryNdsjActivity.this.getResources().getString(
							R.string.nd_catogry_list_data);
					msg.sendToTarget();	
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
		}		
	}
	/**
	 * "indicatrixs" is either an array or a single object nested under "Indicatrixs". The data
	 * message is posted even for an empty, error or unreadable response, which closes the dialog
	 * without waiting for the timeout.
	 */
	public void getZbFormWeb() {		
		// Runs on DownloadZbThread. Unlike the other two loaders, this one cancels the timer as
		// soon as the body parses without an "error" key, before the indicators are read.
		resultStr = loader.downloadData();			
		try {
			Log.i(TAG, "downloadzb resultStr===="+resultStr);
			if (!resultStr.equals("") ){
				JSONObject zbResultJson = null;
				try {
					zbResultJson = new JSONObject(resultStr);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (zbResultJson != null && !zbResultJson.has("error")){
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					// Row of the open category. With the array form, the first new indicator fills
					// this row and later ones are added as extra rows carrying the same category
					// id and name. Example: an empty row C and a response [A, B] give C→A plus a
					// new row C→B; fetching [A, B] again adds nothing, because both ids are found.
					HashMap<String, String> categoryZbHs = category_list.get(QueryNdsjActivity.EXPAND_LV_INDEX);
					if (zbResultJson.optJSONArray("indicatrixs") != null){
						JSONArray zbJsonArray = zbResultJson.optJSONArray("indicatrixs");
						for (int i = 0; i < zbJsonArray.length(); i++) {
							JSONObject zbItem = zbJsonArray.getJSONObject(i);
							String zb_id = zbItem.getString("indicatrixId");
							String zb_mc = zbItem.getString("indicatrixName");
							
							if (categoryZbHs.containsKey("zb_id")){
								boolean b = false;
		    	    	  		for (int j = 0; j < category_list.size(); j++) {
		    	    	  			// An indicator already held by a row of this category, by its
		    	    	  			// id, is skipped as a duplicate.
		    	    	  			HashMap<String, String> row = category_list.get(j);
		    	    	  			if (zb_id.equals(row.get("zb_id")) && categoryZbHs.get("category_id").equals(row.get("category_id"))) {
		    	    	  				b = true;
		    	    	  				break;
		    	    	  			}
		    	    	  		}
		    	    	  		if (!b) {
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
							// The stored object is replaced even when the indicator was already
							// listed, so a refetch for a new region updates the data the graph
							// reads.
							zb_hs.put(zb_id, zbItem);
						}
					}else{
						// In the single-object form, the row is filled only if it is empty; no
						// extra row is added.
						JSONObject zbObj = zbResultJson.getJSONObject("Indicatrixs").getJSONObject("indicatrixs");
						String zb_id = zbObj.getString("indicatrixId");
						String zb_mc = zbObj.getString("indicatrixName");	
						if (!categoryZbHs.containsKey("zb_id")){
							categoryZbHs.put("zb_id", zb_id);
							categoryZbHs.put("zb_mc", zb_mc);
						}	
						zb_hs.put(zb_id, zbObj);
					}			
		    	}
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Posted in every case, including a JSONException that stops the loop partway.
		Message msg = handler.obtainMessage();
		msg.obj = QueryNdsjActivity.this.getResources().getString(
				R.string.nd_zb_list_data);
		msg.sendToTarget();
	}
	/**
	 * Acts only when the region differs from currentXzqhId, which handler sets after each data
	 * message, or when no region is recorded yet.
	 */
	public void refreashPageByXzqh(String xzqhId,String xzqhMc){
		if (currentXzqhId == null || currentXzqhId.equals("")
				|| !currentXzqhId.equals(xzqhId)) {
			if (SHOWPAGE == 1){
				QueryListPageByXzqhId(xzqhId);
			}else if(SHOWPAGE == 2){
				// At the category level, the categories of the current theme are reloaded for the
				// new region.
				showSecondZdPage();
				category_list.clear();
				queryExpandListsj();
			}else if(SHOWPAGE == 3){
				currentXzqhId = xzqhId;
				// The indicators of the category whose indicator the graph shows are fetched into
				// that category's row.
				currentCategoryId = category_list.get(groupIndex).get("category_id");
				QueryNdsjActivity.EXPAND_LV_INDEX = groupIndex;
				String zbPathPart1 = QueryNdsjActivity.this.getResources().getString(R.string.nd_zb_req_part1);		
				String zbPathPart2 = QueryNdsjActivity.this.getResources().getString(R.string.nd_zb_req_part2);
				String requestSuffix = QueryNdsjActivity.this.getResources().getString(R.string.online_suffix);
										
				String zbDownloadpath = downloadUrl+zbPathPart1+currentCategoryId+zbPathPart2+xzqhId+requestSuffix;
				getZbDataFromServer(zbDownloadpath);
				// The download has only just started, so this draws the object zb_hs already
				// holds. handler draws again with the new data when the indicator message arrives
				// and the graph is still showing.
				currentZbData = zb_hs.get(currentZbId).toString();
				showGraphPage();
			}
		}
	}
	/**
	 * showZdPage returns to the first level and refetches the theme list; that request runs its
	 * own network check.
	 */
	public void QueryListPageByXzqhId(String xzqhId) {
		CustomerProtocol.checkNet(this);
		showZdPage();
	}
    /**
     * Created with the activity on the main thread, so handleMessage runs there and can touch
     * views and adapters. Every flag first dismisses the dialog, whether it is a data message or a
     * timeout.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mydialog != null) {
                mydialog.dismiss();
                mydialog = null;
            }
            MySharedPreferences preferences = new MySharedPreferences(
    				getApplicationContext());
            // msg.obj is one of six resource strings: three data flags and three timeout flags,
            // one of each per request kind.
            String flag = String.valueOf(msg.obj);
            if (flag.equals(QueryNdsjActivity.this.getResources().getString(R.string.nd_zd_list_data))) {
            	currentXzqhId = preferences.getcurrentRegionId();			
				zt_adapter.setDataSource(zt_list);
				zt_adapter.notifyDataSetChanged();
    		} else if (flag.equals(QueryNdsjActivity.this.getResources().getString(R.string.nd_catogry_list_data))) {
    			currentXzqhId = preferences.getcurrentRegionId();
    			expand_adapter.setDataSource(category_list);
    			expand_adapter.notifyDataSetChanged();
    		} else if (flag.equals(QueryNdsjActivity.this.getResources().getString(R.string.nd_zb_list_data))) {
    			currentXzqhId  = preferences.getcurrentRegionId();
    			expand_adapter.setDataSource(category_list);    			
    			expand_adapter.notifyDataSetChanged();
    			// The graph is redrawn only if it is still the visible level when the indicators
    			// arrive.
    			if (SHOWPAGE ==3 ){
    				currentZbData = zb_hs.get(currentZbId).toString();    			
	    			showGraphPage();
    			}
    		} else if (flag.equals(QueryNdsjActivity.this.getResources().getString(R.string.nd_zd_list_thread))) {
    			// The timeout branch marks the worker as stopped and drops the timer. The toast
    			// appears only when no body was received at all; a body that arrived but failed to
    			// parse gives no toast.
    			zdDataThread.stopThread(true);
    			if (timer != null) {
    				timer.cancel();
    				timer = null;
				}
				if (resultStr.equals("")) {
					Toast.makeText(getApplicationContext(),
							R.string.getresultstr_network,
							Toast.LENGTH_SHORT).show();
				}
    		} else if (flag.equals(QueryNdsjActivity.this.getResources().getString(R.string.nd_catogry_list_thread))) {
    			catogryDataThread.stopThread(true);
    			if (timer != null) {
    				timer.cancel();
    				timer = null;
				}
				if (resultStr.equals("")) {
					Toast.makeText(getApplicationContext(),
							R.string.getresultstr_network,
							Toast.LENGTH_SHORT).show();
				}
    		} else if (flag.equals(QueryNdsjActivity.this.getResources().getString(R.string.nd_zb_list_thread))) {
    			zbDataThread.stopThread(true);
    			if (timer != null) {
    				timer.cancel();
    				timer = null;
				}
				if (resultStr.equals("")) {
					Toast.makeText(getApplicationContext(),
							R.string.getresultstr_network,
							Toast.LENGTH_SHORT).show();
				}
    		} 
            
        }
    };
    /**
     * Runs getZdFormWeb once on its own thread. stopThread(true) stores false in flag; the
     * download call itself is not interrupted.
     */
    class DownloadZdThread extends Thread {
    	private boolean flag = true; 
    	public void stopThread( boolean flag ) {
    		this.flag = !flag; 
    	}
    	public void run() {
    		Looper.prepare();
    		getZdFormWeb();
    		if(flag){
    			}else{
    			
    		}    	
        }
    }
    /**
     * Same as DownloadZdThread, but around getCatogryFormWeb.
     */
    class DownloadCatogryThread extends Thread {
    	private boolean flag = true; 
    	public void stopThread( boolean flag ) {
    		this.flag = !flag; 
    	}
    	public void run() {
    		Looper.prepare();
    		getCatogryFormWeb();
    		if(flag){
    			}else{
    			
    		}       	
		}
	}	
	/**
	 * Same as DownloadZdThread, but around getZbFormWeb.
	 */
	class DownloadZbThread extends Thread {
		private boolean flag = true; 
    	public void stopThread( boolean flag ) {
    		this.flag = !flag; 
    	}
		public void run() {
			Looper.prepare();
			getZbFormWeb();
			if(flag){
    			}else{
    			
    		}
		}
	}	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first ACTION_DOWN of the back key is handled here; repeats and other keys go to
		// the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			// At the theme level, back asks for confirmation. OK broadcasts "ExitApp" so that any
			// registered receivers finish their activities, and this activity also finishes
			// itself.
			if (SHOWPAGE ==1){
				new AlertDialog.Builder(this)
				.setTitle(
						getResources().getString(
								R.string.alert_title))
				.setMessage(
				getResources().getString(R.string.confirm_exit))
				.setPositiveButton(
						getResources().getString(R.string.button_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface,
									int i) {
								Intent intent = new Intent();
								intent.setAction("ExitApp");
								sendBroadcast(intent);
								QueryNdsjActivity.super.finish();
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.cancle_text),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
							}
						}).show();
				return false;
			}else if (SHOWPAGE ==2){
				showZdPage();
				return true;
			}else if (SHOWPAGE == 3){
				View zbjsView = findViewById(R.id.zbjs_detail_layout);
				if (zbjsView != null)
				{	
					ZbjsView myZbjsView = (ZbjsView) zbjsView.getParent();
					ViewGroup viewGroup = (ViewGroup) myZbjsView.getParent();
					viewGroup.removeView(myZbjsView);
				}
				else
				{
					graph_layout.cleanWebview();
					showSecondZdPage();
					expand_lv_hs.clear();
					QueryNdsjActivity.EXPAND_LV_INDEX = -1;
				}
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(broadcastReceiver);

    }

	@Override
	public void onHeadAdd() {
		
	}

	/**
	 * Works like the back key for levels 2 and 3, but closes the explanation through graph_layout
	 * and does not reset the opened-group record.
	 */
	@Override
	public void onHeadBack() {
		if (SHOWPAGE == 3){
			View zbjsView = findViewById(R.id.zbjs_detail_layout);
			if (zbjsView != null)
			{	
				graph_layout.removeZbjsView();
				
			}
			else
			{
				graph_layout.cleanWebview();
				showSecondZdPage();
			}
		}else if (SHOWPAGE ==2){
			showZdPage();
		}
		
	}

	@Override
	public void onHeadComplete() {
		
	}

	/**
	 * Reads the region now stored in preferences and reloads the visible level if that region
	 * changed.
	 */
	@Override
	public void onSjqxglBack() {
		MySharedPreferences preferences = new MySharedPreferences(
				getApplicationContext());
		String xzqhId = preferences.getcurrentRegionId();
		String xzqhMc = preferences.getcurrentRegionName();		
		expand_lv_hs.clear();
		refreashPageByXzqh(xzqhId, xzqhMc);
	}

	@Override
	public void showZtPage() {
		
	}

	@Override
	public void resetTitleMc(String titleStr) {
		
	}

	@Override
	public void hideZbjsView() {
		// Closes the explanation view through graph_layout.
		graph_layout.removeZbjsView();
		
	}


}
