/*
 * Implements a search screen that queries a server for indicators as the user types and shows them
 * in a list, then swaps to a graph view for a chosen row. Each text change clears the list, flags
 * any running SearchThread and starts a new one if a region id is stored. The thread downloads
 * JSON and posts it to uiHandler, which turns it into an array and hands it to the adapter on the
 * main thread. SHOWPAGE records which page is visible (1 list, 2 graph), and the back key, the
 * head-back callback and onSjqxglBack use it or reset it to move between pages.
 */
package com.rensaza.csdb.cqsq.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.rensaza.csdb.cqsq.R;
import com.rensaza.csdb.cqsq.adapter.SearchResultAdapter;
import com.rensaza.csdb.cqsq.utils.GraphLayout;
import com.rensaza.csdb.cqsq.utils.MyRelativeLayout;
import com.rensaza.csdb.cqsq.utils.MySharedPreferences;
import com.rensaza.csdb.cqsq.utils.MySjqxglView;
import com.rensaza.csdb.cqsq.utils.SjqxglHeadListener;
import com.rensaza.csdb.cqsq.utils.ZbjsViewListener;
import com.rensaza.csdb.cqsq.utils.download.DownloadUtils;
import com.rensaza.csdb.cqsq.utils.http.CustomerProtocol;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity implements SjqxglHeadListener,
		ZbjsViewListener
{
	public static final int RETURN_DATA = 1;
	public static final int RETURN_DATA_ERROR = 2;
	private JSONArray searchResult;
	private EditText searchBox;
	private Button clearBtn;
	private LinearLayout searchContainer;
	private GraphLayout graphLayout;
	private ListView searchResultListView;
	private SearchResultAdapter searchResultAdapter;
	private Button headBackBtn;

	private Context context;
	private String searchWord;
	private SearchThread searchThread;
	private MySharedPreferences mySharedPreferences;
	private String lastRegionId;
	private MyRelativeLayout myRelativeLayout;
	private int SHOWPAGE = 1;

	/**
	 * Runs on the main thread, so only here are searchResult and the adapter touched with server
	 * data; the worker thread only posts messages.
	 */
	private Handler uiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case RETURN_DATA:
				JSONObject data = (JSONObject) msg.obj;
				try
				{
					// The server may send indicatrixs as an array or as a single value;
					// optJSONArray returns null for the latter, which is wrapped in brackets so
					// that, for example, {"a":1} becomes the one-element array [{"a":1}].
					searchResult = data.optJSONArray("indicatrixs");
					if (searchResult == null)
					{
						String resultStr = "[" + data.getString("indicatrixs")
								+ "]";
						searchResult = new JSONArray(resultStr);
					}
				} catch (JSONException e)
				{
					// A value that cannot be made into an array leaves searchResult null, and that
					// null is still passed to the adapter.
					searchResult = null;
					e.printStackTrace();
				}
				refreshUIWithData(searchResult);
				break;
			case RETURN_DATA_ERROR:
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.data_error),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The fields are looked up before super.onCreate runs, so every view named here must exist
		// in the search layout.
		context = this;
		setContentView(R.layout.search);
		searchContainer = (LinearLayout) findViewById(R.id.search_container);
		searchBox = (EditText) findViewById(R.id.searchbox);
		clearBtn = (Button) findViewById(R.id.btn_clear);
		graphLayout = (GraphLayout) findViewById(R.id.graph_layout);
		searchResultListView = (ListView) findViewById(R.id.search_result);
		headBackBtn = (Button) findViewById(R.id.head_back);
		searchResultAdapter = new SearchResultAdapter(context);
		searchResultListView.setAdapter(searchResultAdapter);
		initSearchView();
		mySharedPreferences = new MySharedPreferences(getApplicationContext());
		myRelativeLayout = (MyRelativeLayout) findViewById(R.id.myRelativeLayout);
		// Caches the region id so that a search thread started later can build its URL from it.
		lastRegionId = mySharedPreferences.getcurrentRegionId();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Each time the screen resumes, the list and text box are emptied and the list page is
		// shown, so an earlier search or graph does not survive a tab switch.
		searchResultAdapter.clearSearchResult();
		searchResultAdapter.notifyDataSetChanged();
		searchBox.setText("");
		showFirstPage();
	}

	private void initSearchView()
	{
		searchBox.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				searchResultAdapter.clearSearchResult();
				searchResultAdapter.notifyDataSetChanged();
				// Every keystroke starts a new thread. Flag any still-running one, and drop a reply
				// already posted but not yet shown, so a late reply does not replace the list for
				// the current text.
				if( searchThread != null &&
						searchThread.getState() != Thread.State.TERMINATED){
							searchThread.setAborted(true);
				}
				uiHandler.removeMessages(RETURN_DATA);
				// Leading and trailing spaces are ignored, so a box holding only spaces counts as
				// empty and starts no search.
				searchWord = s.toString().trim();
				if (searchWord.equals(""))
				{
					clearBtn.setVisibility(View.GONE);
				} else
				{
					clearBtn.setVisibility(View.VISIBLE);
					// The region is read again on each keystroke because it may have changed
					// elsewhere; with no region stored, typing only shows the clear button.
					lastRegionId = mySharedPreferences
							.getcurrentRegionId();
					if (lastRegionId != null && !"".equals(lastRegionId))
					{
						getSearchDataFromServer();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		clearBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Clearing the text fires onTextChanged, which empties the list and hides this
				// button.
				searchWord = "";
				searchBox.setText("");
			}
		});
		searchResultListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id)
					{
						try
						{
							JSONObject jsonObject = (JSONObject) searchResultAdapter
									.getItem(position);
							String indicatrixName = jsonObject
									.getString("indicatrixName");
							// A row whose name equals the no-result text is ignored; other rows
							// open the graph page.
							if (!indicatrixName.equals(getResources()
									.getString(R.string.search_no_result)))
							{
								// The adapter position is used as an index into searchResult, so
								// the adapter rows must keep the order of that array.
								showSecondPage(position);
							}

						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				});
	}

	private void showFirstPage()
	{
		myRelativeLayout.refreshMyRelativeLayout();
		searchContainer.setVisibility(View.VISIBLE);
		graphLayout.setVisibility(View.GONE);
		// Page 1 is the list; the back key and the head callbacks check this value.
		SHOWPAGE = 1;
	}
	
	private void showSecondPage(int position)
	{
		try
		{
			JSONObject indicatrixData = searchResult.getJSONObject(position);
			headBackBtn.setVisibility(View.VISIBLE);
			searchContainer.setVisibility(View.GONE);
			graphLayout.setVisibility(View.VISIBLE);
			String themeType = indicatrixData.getString("themeType");
			// The graph view gets the chosen item as a JSON string together with the current
			// region id, region name and the item's themeType.
			graphLayout.showGraph(indicatrixData.toString(),
					mySharedPreferences.getcurrentRegionId(),
					mySharedPreferences.getcurrentRegionName(), themeType);
			SHOWPAGE = 2;
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void refreshUIWithData(JSONArray searchResult)
	{
		searchResultAdapter.buildData(searchResult);
		searchResultAdapter.notifyDataSetChanged();
	}
	
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Back on the list page first removes an open sjqxgl view and consumes the key; with no
		// such view it shows the exit dialog and returns false. Back on the graph page returns to
		// the list. All other keys go to the default handling.
		boolean result = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0)
		{
			if (SHOWPAGE == 1)
			{
				View sjqxgl_view = findViewById(R.id.sjqxgl_content);
				if (sjqxgl_view != null)
				{
					// 如果有指标集视图，则移除指标集视图（有MySjqxglView包装时移除包装）
					View sjqxglView = sjqxgl_view.getParent() instanceof MySjqxglView ? (View) sjqxgl_view
							.getParent() : sjqxgl_view;
					ViewGroup viewGroup = (ViewGroup) sjqxglView
							.getParent();
					viewGroup.removeView(sjqxglView);
				} else
				{
					// 弹出退出确认对话框
					new AlertDialog.Builder(this)
							.setTitle(
									getResources().getString(
											R.string.alert_title))
							.setMessage(
									getResources().getString(
											R.string.confirm_exit))
							.setPositiveButton(
									getResources().getString(
											R.string.button_ok),
									new DialogInterface.OnClickListener()
									{
										public void onClick(
												DialogInterface dialoginterface,
												int i)
										{
											Intent intent = new Intent();
											// The ExitApp broadcast is the action the tab host
											// registers for, so the host finishes along with this
											// screen.
											intent.setAction("ExitApp");
											sendBroadcast(intent);
											SearchActivity.super.finish();
										}
									})
							.setNegativeButton(
									getResources().getString(
											R.string.cancle_text),
									new DialogInterface.OnClickListener()
									{
										public void onClick(
												DialogInterface dialog,
												int whichButton)
										{
											// 点击“取消”按钮后的操作,这里不设置任何操作
										}
									}).show();
					result = false;
				}
			} else
			{
				showFirstPage();
			}
		} else
		{
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	public void getSearchDataFromServer()
	{
		boolean isNetWorkUsable = CustomerProtocol
				.checkNet(getApplicationContext());
		if (!isNetWorkUsable)
		{
			String checkNetMsg = getResources().getString(R.string.checkNet);
			Toast.makeText(getApplicationContext(), checkNetMsg,
					Toast.LENGTH_SHORT).show();
		} else
		{
			// Each call creates a new thread and replaces the reference; onTextChanged flags the
			// previous thread before this runs.
			searchThread = new SearchThread();
			searchThread.start();
		}
	}

	/**
	 * 实现SjqxglHeadListener的方法，返回搜索界面并重新搜索
	 */
	@Override
	public void onSjqxglBack()
	{
		// Re-reads the region first, so a region changed on the graph page is used for the repeat
		// search.
		lastRegionId = mySharedPreferences.getcurrentRegionId();
		if (graphLayout.getVisibility() == View.VISIBLE)
		{
			graphLayout.setVisibility(View.GONE);
			headBackBtn.setVisibility(View.GONE);
			searchContainer.setVisibility(View.VISIBLE);
			SHOWPAGE = 1;
		}
		// The search is repeated only if both a search word and a region id are present.
		if (searchWord != null && !"".equals(searchWord) && 
				(lastRegionId != null && !"".equals(lastRegionId))) {
			getSearchDataFromServer();
		}
	}

	/**
	 * 返回按钮的实现逻辑
	 */
	@Override
	public void onHeadBack()
	{
		View view = findViewById(R.id.zbjs_detail_layout);
		if (view != null)
		{
			// 如果当前页有指标集界面，则移除指标详细界面，返回到指标集视图
			graphLayout.removeZbjsView();
		} else
		{
			// 如果当前指标集展示在最上层
			graphLayout.cleanWebview();
			headBackBtn.setVisibility(View.GONE);
			searchContainer.setVisibility(View.VISIBLE);
			graphLayout.setVisibility(View.GONE);
			SHOWPAGE = 1;
		}
	}

	
	@Override
	public void showZtPage(){}
	@Override
	public void resetTitleMc(String titleStr){}
	@Override
	public void onHeadAdd(){}
	@Override
	public void onHeadComplete(){}

	/**
	 * 这里是通过实现ZbjsViewListener接口对操作的方法
	 */
	@Override
	public void hideZbjsView()
	{
		graphLayout.removeZbjsView();
	}


	/**
	 * 和服务器交互的线程类
	 */
	private class SearchThread extends Thread {
		/**
		 * Volatile because the main thread sets it while this thread reads it after its download.
		 */
		public volatile boolean isAborted = false;
		@Override
		public void run()
		{
			Message msg = uiHandler.obtainMessage();
			// 请求URL
			String url = getResources().getString(R.string.online_android_url)
					+ getResources().getString(R.string.search_url)
					+ lastRegionId
					+ getResources().getString(R.string.online_suffix);
			// searchWord and lastRegionId are read from the activity when the thread runs, not
			// when it is created.
			String encodedSearchWord = URLEncoder.encode(searchWord);
			url = String.format(url, encodedSearchWord);
			Log.d("-----search url", url);

			// 调用下载方法 下载服务器上的内容数据
			DownloadUtils loader = new DownloadUtils(context, url);
			String resultStr = loader.downloadData();

			try
			{
				JSONObject jsonObject = new JSONObject(resultStr);
				if (jsonObject != null)
				{
					// The abort flag is checked only after the download has finished, so a flagged
					// thread still completes its request but posts no data.
					if(!isAborted){
						msg.what = RETURN_DATA;
						msg.obj = jsonObject;
						msg.sendToTarget();
					}
				}
			} catch (JSONException e)
			{
				// A reply that cannot be parsed as a JSON object posts the error message, and this
				// happens whether or not the thread was flagged.
				msg.what = RETURN_DATA_ERROR;
				msg.sendToTarget();
			}
		}
		public boolean isAborted() {
			return isAborted;
		}

		public void setAborted(boolean isAborted) {
			this.isAborted = isAborted;
		}
	}

}
