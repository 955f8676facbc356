/*
 * A chart panel for one indicator. It parses an indicator JSON string into two series, absolute
 * values and year-on-year values, draws the selected series as a bar or line chart in a WebView
 * page, and shows the same data as a table in a ListView. Callers load data through showGraph or
 * showGraphForJdNd. Each runs initGraphData to fill index-aligned lists, binds the table through
 * showList, and then draws through showBarHtml or showLineHtml. The static SX_INDEX picks which
 * list entry is drawn and is shared by every instance. Swipes, list scrolling and the open/close
 * button swap the chart and table panels, the star button saves the indicator through SczbDao, and
 * the share button captures the panel to a PNG for OnekeyShare.
 */
package com.rensaza.csdb.cqsq.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.rensaza.csdb.cqsq.R;
import com.rensaza.csdb.cqsq.adapter.GraphZbAbsTbListViewAdaper;
import com.rensaza.csdb.cqsq.adapter.GraphZbHbListViewAdaper;
import com.rensaza.csdb.cqsq.utils.dao.SczbDao;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Either constructor runs init, which looks up every child view. showGraph and showGraphForJdNd
 * rely on those references and on the table lists created there.
 */
public class GraphLayout extends LinearLayout
{
	private Context context;
	private LinearLayout webviewLayout; // 图形的布局
	private LinearLayout listLayout; // 表格图形的布局
	private LinearLayout openOrCloseLayout; // 打开关闭按钮的布局
	private FrameLayout contentContainer; // 总的容器
	private ImageView openOrCloseIv; // 打开关闭按钮
	private TextView absSxTv; // 绝对数纵向
	private TextView tbSxTv; // 同比数纵向
	private ImageView zbjsIv; // 指标解释按钮
	private ImageView scIv; // 收藏
	private ImageView fxIv; // 分享
	/**
	 * meanLs, newDataLs, newDataDescLs, graphData and graphKey are parallel lists. Index 0 belongs
	 * to the absolutList section and index 1 to the tongBiList section, and SX_INDEX reads from
	 * them.
	 */
	private ArrayList<String> meanLs = new ArrayList<String>(); // 均值
	private ArrayList<String> newDataLs = new ArrayList<String>(); // 最新数据
	private ArrayList<String> newDataDescLs = new ArrayList<String>(); // 最新数据说明
	/**
	 * Each entry is a script object literal built as text, for example "{name:'',data:
	 * [5.0,null]}", or "" when its section is absent.
	 */
	private ArrayList<String> graphData = new ArrayList<String>(); // 图形数据集合
	/**
	 * Each entry joins the period keys in array order with "@", for example "2020@2021-3".
	 */
	private ArrayList<String> graphKey = new ArrayList<String>(); // 图形X轴坐标
	/**
	 * The field is static, so switching series in one GraphLayout changes the index every other
	 * instance reads. initGraphData overwrites it whenever at least one section is present.
	 */
	private static int SX_INDEX = 0; // 当前绝对数还是同比数（0 绝对数 1 同比数）

	private WebView webView;

	private TextView zbdescTv; // 指标描述
	private TextView themeMcTv; // 主题名称
	private TextView meanTv; // 均值
	private TextView newDataTv; // 最新数据
	private TextView newDataDescTv; // 最新数据说明

	private String currenThemeMc; // 当前主题名称
	private String currentZbDesc; // 指标描述
	private String currentZbId; // 当前指标Id
	private String currentZbMc; // 当前指标名称
	private String currentZbData; // 当前json字符串
	private String currentZdZbMc; // 当前指定指标名称
	private String currentXzqhId; // 当前行政区划Id
	private String currentXzqhMc; // 当前行政区名称
	private String currentCategoryMc; // 当前大词名称
	private String JdOrNd; // 季度还是年度数据
	private ZbjsView zbjsView; // 指标解释

	/**
	 * This is the minimum upward finger travel, in touch-event pixels, before a move counts as a
	 * swipe that hides the chart.
	 */
	private static final int MOVE_DIS = 30;
	/**
	 * The handler is created on the thread that builds the view, which lets runJavaScript hand UI
	 * updates back to that thread.
	 */
	private Handler handler = new Handler();

	private Animation showAction, hideAction; // 列表显示与隐藏动画
	private Animation graphShowAction, graphHideAction; // 图形显示与隐藏动画
	private Animation zbjsShowAction, zbjsHideAction; // 指标解释显示与隐藏动画

	/**
	 * showGraph is true while the chart panel is visible and the table is gone. Every path that
	 * swaps the panels updates this flag and the arrow icon together.
	 */
	private boolean showGraph = true; // 当前是否显示图形
	/**
	 * Starts true, so the first downward pull on a table already resting at its top brings the
	 * chart back at once.
	 */
	private boolean showListTop = true; // 当前列表是否在顶部

	private ListView graph_zb_lv; // 指标展示listView
	private GraphZbAbsTbListViewAdaper graph_zb_abs_tb_adapter; // 绝对数或同比数表格数据适配器
	private GraphZbHbListViewAdaper graph_zb_hb_adapter; // 环比数表格数据适配器
	public ArrayList<HashMap<String, String>> graph_zb_abs_tb_list; // 绝对数或同比数表格数据集合
	public ArrayList<HashMap<String, String>> graph_zb_hb_list; // 环比数表格数据集合

	/**
	 * Brings the chart back when the table is pulled down while already at its top. A scroll that
	 * only returns the table to the top re-arms showListTop and does not switch panels.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
	{
		// This holds the last visible row index recorded when the current drag began.
		int lvIndext = 0;

		/**
		 * 滑动事件监听
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			switch (scrollState)
			{
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					int scrolled = view.getLastVisiblePosition();// 在现有界面的最后一个条目的索引
					int firstVisIndex = view.getFirstVisiblePosition();

					// Example: rows 5–12 are visible and the user scrolls up to the top. lvIndext
					// is 12 and the idle last row is 7, with first 0. Because showListTop is
					// false, it only becomes true. A second pull gives lvIndext 7 and last 7, so
					// the chart is shown.
					if (scrolled <= lvIndext && firstVisIndex == 0)
					{
						if (showListTop)
						{
							showGraph = true;
							webviewLayout.setVisibility(View.VISIBLE);
							webviewLayout.startAnimation(graphShowAction);
							listLayout.setVisibility(View.GONE);
							listLayout.startAnimation(hideAction);
							String packageName = context.getResources().getString(R.string.package_name);
							int imgid = context.getResources().getIdentifier("graph_list_icon_up", "drawable", packageName);
							openOrCloseIv.setImageResource(imgid);
						} else
						{
							showListTop = true;
						}
					} else
					{
						showListTop = false;
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// The index is captured at the start of the drag so the IDLE case can tell
					// whether the list moved toward its end.
					lvIndext = view.getLastVisiblePosition();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
			}
		}

		/**
		 * 滑动
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{

		}
	};

	/**
	 * 打开关闭按钮点击事件
	 */
	OnClickListener openOrCloseOnClickEvent = new OnClickListener()
	{
		// Visibility is changed before each animation starts, so the views animate in their final
		// state. The icon is looked up by name through the package name string resource.
		public void onClick(View v)
		{
			if (showGraph)
			{
				showGraph = false;
				webviewLayout.setVisibility(View.GONE);
				webviewLayout.startAnimation(graphHideAction);
				listLayout.setVisibility(View.VISIBLE);
				listLayout.startAnimation(showAction);
				String packageName = context.getResources().getString(R.string.package_name);
				int imgid = context.getResources().getIdentifier("graph_list_icon_down", "drawable", packageName);
				openOrCloseIv.setImageResource(imgid);
			} else
			{
				showGraph = true;
				webviewLayout.setVisibility(View.VISIBLE);
				webviewLayout.startAnimation(graphShowAction);
				listLayout.setVisibility(View.GONE);
				listLayout.startAnimation(hideAction);
				String packageName = context.getResources().getString(R.string.package_name);
				int imgid = context.getResources().getIdentifier("graph_list_icon_up", "drawable", packageName);
				openOrCloseIv.setImageResource(imgid);
			}
		}
	};

	/**
	 * 图标的滑动事件
	 */
	View.OnTouchListener webviewLayoutOnClickEvent = new View.OnTouchListener()
	{
		// These positions live in the listener object, so DOWN and later MOVE events share them.
		// The same listener instance is set on both webviewLayout and webView.
		float startPositionX, startPositionY;
		float currentPositionX, currentPositionY;

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					startPositionX = event.getX();
					startPositionY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					currentPositionX = event.getX();
					currentPositionY = event.getY();
					// Y shrinks as the finger moves up. The gesture counts only when the upward
					// travel exceeds both MOVE_DIS and the sideways travel. Example: DOWN at
					// (100,400) and MOVE to (120,350) gives dy −50 and dx 20, so b is true. A MOVE
					// to (200,350) gives dx 100, which is larger than 50, so it does not count.
					if (currentPositionY - startPositionY < -MOVE_DIS)
					{
						boolean b = false;
						if (currentPositionX > startPositionX)
						{
							if (currentPositionX - startPositionX < startPositionY - currentPositionY)
							{
								b = true;
							}
						} else if (startPositionX > currentPositionX)
						{
							if ((startPositionX - currentPositionX) < (startPositionY - currentPositionY))
							{
								b = true;
							}
						} else if (startPositionX == currentPositionX)
						{
							b = true;
						}
						// Only the first such MOVE while the chart shows hides it.
						if (b && showGraph)
						{
							Log.e("GraphLayout....", "向下。。。");
							showGraph = false;
							webviewLayout.setVisibility(View.GONE);
							webviewLayout.startAnimation(graphHideAction);
							listLayout.setVisibility(View.VISIBLE);
							listLayout.startAnimation(showAction);
							String packageName = context.getResources().getString(R.string.package_name);
							int imgid = context.getResources().getIdentifier("graph_list_icon_down", "drawable", packageName);
							openOrCloseIv.setImageResource(imgid);
						}
					}
					break;
			}
			// Returning false lets the view's own touch handling run as well, so the WebView still
			// receives the gesture.
			return false;
		}
	};

	/**
	 * 绝对数和同比数转换点击事件
	 */
	OnClickListener sxOnClickEvent = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// meanLs is empty until initGraphData first runs, so taps are ignored before any data
			// is loaded. A tap on the series already shown does nothing.
			if (meanLs.size() == 2)
			{
				if (v == absSxTv && SX_INDEX != 0)
				{
					SX_INDEX = 0;
					absSxTv.setTextColor(context.getResources().getColor(R.color.dark_green));
					tbSxTv.setTextColor(context.getResources().getColor(R.color.zxfb_abs_color));
					absSxTv.setBackgroundResource(R.drawable.text_border_line);
					tbSxTv.setBackgroundResource(R.color.white);
					showBarHtml();
				} else if (v == tbSxTv && SX_INDEX != 1)
				{
					SX_INDEX = 1;
					absSxTv.setTextColor(context.getResources().getColor(R.color.zxfb_abs_color));
					tbSxTv.setTextColor(context.getResources().getColor(R.color.dark_green));
					absSxTv.setBackgroundResource(R.color.white);
					tbSxTv.setBackgroundResource(R.drawable.text_border_line);
					showLineHtml();
				}
			}
		}
	};

	/**
	 * 收藏点击事件
	 */
	OnClickListener scOnClickEvent = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The lookup is keyed by the region stored in MySharedPreferences and by currentZbId,
			// which comes from the last parsed JSON.
			if (ifAlreadySc(currentZbId))
			{
				Toast toast = Toast.makeText(context.getApplicationContext(), R.string.already_sc_zb, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			} else
			{
				// The saved row is built from the current indicator fields and the stored region,
				// in the order defined by initScArgs.
				ArrayList<String> args = initScArgs();
				SczbDao scDao = new SczbDao(context);
				scDao.savaDataToDb(args);
				Toast toast = Toast.makeText(context.getApplicationContext(), R.string.sc_sucess, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	};

	/**
	 * 指标解释按钮触发事件
	 */
	OnClickListener zbjsOnClickEvent = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			TextView zbjsTv = zbjsView.getZbjsTv();
			// A description that is blank after trimming is replaced by the zbjs_null_msg string.
			String zbjsStr = currentZbDesc.trim().equals("") ? context.getResources().getString(R.string.zbjs_null_msg) : currentZbDesc;
			zbjsTv.setText(zbjsStr);
			// The explanation view is added on top of the container here, and removeZbjsView takes
			// it away again.
			contentContainer.addView(zbjsView);
			zbjsView.startAnimation(zbjsShowAction);
		}
	};

	/**
	 * 初始化收藏参数
	 */
	public ArrayList<String> initScArgs()
	{
		ArrayList<String> args = new ArrayList<String>();
		// The region id and name come from shared preferences, not from the currentXzqhId and
		// currentXzqhMc fields set by showGraph.
		MySharedPreferences mySharedPreferences = new MySharedPreferences(context.getApplicationContext());
		String xzqhId = mySharedPreferences.getcurrentRegionId();
		String xzqhMc = mySharedPreferences.getcurrentRegionName();
		// The order is indicator id, region id, theme name, indicator name, region name, the
		// quarter/year flag and the raw JSON string.
		args.add(currentZbId);
		args.add(xzqhId);
		args.add(currenThemeMc);
		args.add(currentZbMc);
		args.add(xzqhMc);
		args.add(JdOrNd);
		args.add(currentZbData);
		return args;
	}

	/**
	 * 判断当前指标是否已经收藏
	 */
	public boolean ifAlreadySc(String zbId)
	{
		Boolean b = false;
		MySharedPreferences mySharedPreferences = new MySharedPreferences(context.getApplicationContext());
		String xzqhId = mySharedPreferences.getcurrentRegionId();
		String[] args = new String[]
		{ xzqhId, zbId };
		SczbDao scDao = new SczbDao(context);
		ArrayList<Map<String, String>> al = scDao.getDataCount(args);
		// The DAO result is read as a list whose first row holds the match count as a string under
		// "COUNT". Any nonzero count means the indicator is already saved.
		int count = Integer.valueOf(al.get(0).get("COUNT"));
		if (count != 0)
		{
			b = true;
		}
		return b;
	}

	/*
	 * 分享（获取屏幕,即掉用3方库,实现分享功能)
	 */
	OnClickListener fxIvOnClickEvent = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Captures this whole layout from its drawing cache into a fixed file name, which is
			// overwritten on every share. If writing the file fails, nothing is shared.
			View view = GraphLayout.this;
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache();
			Bitmap bmp = view.getDrawingCache();
			String screenCaptureDirPath = "mnt/sdcard/com.rensaza.csdb.cq";
			String screenImgPath;
			File screenCaptureDir = new File(screenCaptureDirPath);
			if (!screenCaptureDir.exists())
			{
				screenCaptureDir.mkdirs();
			}
			screenImgPath = screenCaptureDirPath + "/graph_capture2.png";
			File file = new File(screenImgPath);
			// The stream is closed by try-with-resources. The PNG is written at quality 100, and
			// the quality value has no effect for PNG.
			try (FileOutputStream out = new FileOutputStream(file))
			{
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			} catch (Exception e)
			{
				e.printStackTrace();
				return;
			}
			OnekeyShare oks = new OnekeyShare();
			// 分享时Notification的图标和文字
			oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
			// text是分享文本
			oks.setText(getResources().getString(R.string.share_text));
			// The share sheet points at the file just written, so the capture must finish before
			// show is called.
			oks.setImagePath(screenImgPath); // 分享本地图片
			oks.setSilent(true); // 静默分享
			oks.show(context);
		}
	};

	/**
	 * 初始化显示图形
	 */
	public void showGraph(String ZbData, String xzqhId, String xzqhMc, String JdOrNd)
	{
		// The inputs are stored first because initGraphData parses currentZbData and, outside the
		// four listed activities, builds the title from currentXzqhMc. The chart panel is then
		// forced visible. The series drawn follows the SX_INDEX that initGraphData just set.
		this.JdOrNd = JdOrNd;
		this.currentZbData = ZbData;
		this.currentXzqhId = xzqhId;
		this.currentXzqhMc = xzqhMc;
		initGraphData();
		showList();
		webviewLayout.setVisibility(View.VISIBLE);
		listLayout.setVisibility(View.GONE);
		String packageName = context.getResources().getString(R.string.package_name);
		int imgid = context.getResources().getIdentifier("graph_list_icon_up", "drawable", packageName);
		openOrCloseIv.setImageResource(imgid);
		if (SX_INDEX == 0)
		{
			showBarHtml();
		} else
		{
			showLineHtml();
		}
	}

	/**
	 * 初始化图形（根据季度和年度加载）
	 */
	public void showGraphForJdNd(String ZbData, String categoryMc, String JdOrNd)
	{
		// Only the category name and data are stored here. currentXzqhId and currentXzqhMc keep
		// whatever an earlier showGraph call left in them.
		this.JdOrNd = JdOrNd;
		webviewLayout.setVisibility(View.VISIBLE);
		listLayout.setVisibility(View.GONE);
		this.currentCategoryMc = categoryMc;
		this.currentZbData = ZbData;
		initGraphData();
		showList();
		String packageName = context.getResources().getString(R.string.package_name);
		int imgid = context.getResources().getIdentifier("graph_list_icon_up", "drawable", packageName);
		openOrCloseIv.setImageResource(imgid);
		if (SX_INDEX == 0)
		{
			showBarHtml();
		} else
		{
			showLineHtml();
		}
	}

	public GraphLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public GraphLayout(Context context)
	{
		super(context);
		init(context);
	}

	/**
	 * 初始化图形信息
	 * 
	 * @param context
	 */
	public void init(Context context)
	{
		// The context is stored before anything else, because the class-name check below and every
		// later resource lookup use it.
		this.context = context;
		Log.i("GraphLayout....", this.context.getClass().getName());
		zbjsView = new ZbjsView(context);
		LayoutInflater.from(context).inflate(R.layout.graph, this);
		contentContainer = (FrameLayout) findViewById(R.id.graph_fragment_layout);
		zbjsIv = (ImageView) findViewById(R.id.zbjsImage);
		absSxTv = (TextView) findViewById(R.id.sxjdl_textView);
		tbSxTv = (TextView) findViewById(R.id.sxtb_textView);
		themeMcTv = (TextView) findViewById(R.id.thememc_textView);
		meanTv = (TextView) findViewById(R.id.zbmean_textView);
		newDataTv = (TextView) findViewById(R.id.newestdata_textView);
		newDataDescTv = (TextView) findViewById(R.id.newesttime_textView);
		scIv = (ImageView) findViewById(R.id.scImage);
		fxIv = (ImageView) findViewById(R.id.fxImage);
		// The star button is visible only when the hosting context's simple class name equals one
		// of four string resources. initGraphData uses the same check to choose the title format.
		if ((this.context.getClass().getSimpleName().equals(getResources().getString(R.string.tag_queryxzfbactivity))) || (this.context.getClass().getSimpleName().equals(getResources().getString(R.string.tag_queryjdsjactivity))) || (this.context.getClass().getSimpleName().equals(getResources().getString(R.string.tag_queryndsjactivity))) || (this.context.getClass().getSimpleName().equals(getResources().getString(R.string.tag_searchactivity))))
		{
			scIv.setVisibility(View.VISIBLE);
		} else
		{
			scIv.setVisibility(View.INVISIBLE);
		}
		zbjsIv.setOnClickListener(zbjsOnClickEvent);
		absSxTv.setOnClickListener(sxOnClickEvent);
		tbSxTv.setOnClickListener(sxOnClickEvent);
		scIv.setOnClickListener(scOnClickEvent);
		fxIv.setOnClickListener(fxIvOnClickEvent);

		openOrCloseLayout = (LinearLayout) findViewById(R.id.open_close_layout);
		webviewLayout = (LinearLayout) findViewById(R.id.webivew_layout);
		openOrCloseIv = (ImageView) findViewById(R.id.graphListImage);
		listLayout = (LinearLayout) findViewById(R.id.graph_list_layout);
		webviewLayout.setOnTouchListener(webviewLayoutOnClickEvent);
		openOrCloseIv.setOnClickListener(openOrCloseOnClickEvent);
		openOrCloseLayout.setOnClickListener(openOrCloseOnClickEvent);
		// The init calls run in this order: WebView, animations, then table. initGraphList must
		// have run before initGraphData, which clears the lists it creates.
		initWebview();
		initAnimation();
		initGraphAnimation();
		initGraphList();
	}

	/**
	 * 初始化指标列表
	 */
	private void initGraphList()
	{
		// The null checks keep any lists that already exist. The adapters below are created fresh
		// on every call.
		if (graph_zb_abs_tb_list == null)
		{
			graph_zb_abs_tb_list = new ArrayList<HashMap<String, String>>();
		}
		if (graph_zb_hb_list == null)
		{
			graph_zb_hb_list = new ArrayList<HashMap<String, String>>();
		}
		graph_zb_lv = (ListView) findViewById(R.id.graph_zb_list);
		// Both adapters start with empty lists and get their data in showList. The keys "bqg_mc",
		// "jdl_value" and "tb_value" map to the three row TextViews.
		graph_zb_abs_tb_adapter = new GraphZbAbsTbListViewAdaper(context, new ArrayList<HashMap<String, String>>(), R.layout.graph_zb_abs_tb_list_item, new String[]
		{ "bqg_mc", "jdl_value", "tb_value" }, new int[]
		{ R.id.bgq_tv, R.id.jdl_tv, R.id.tb_tv });
		graph_zb_hb_adapter = new GraphZbHbListViewAdaper(context, new ArrayList<HashMap<String, String>>(), R.layout.graph_zb_hb_list_item, new String[]
		{ "bqg_mc", "hb_value" }, new int[]
		{ R.id.bgq_tv, R.id.hb_tv });
		graph_zb_lv.setOnScrollListener(scrollListener);
	}

	private void showList()
	{
		Log.e("GraphLayout...", "showList.....");
		// In this class SX_INDEX is only ever set to 0 or 1, so the absolute/year-on-year adapter
		// is the one used. The hb adapter is bound only for any other value.
		if (SX_INDEX == 0 || SX_INDEX == 1)
		{
			graph_zb_lv.setAdapter(graph_zb_abs_tb_adapter);
			graph_zb_abs_tb_adapter.setDataSource(graph_zb_abs_tb_list);
		} else
		{
			graph_zb_lv.setAdapter(graph_zb_hb_adapter);
			graph_zb_hb_adapter.setDataSource(graph_zb_hb_list);
		}
	}

	/**
	 * 初始化图层列表显示与隐藏动画
	 */
	public void initGraphAnimation()
	{
		// Offsets are relative to the parent. The show animation slides the chart down from one
		// parent height above into place, and the hide animation slides it back up over 500 ms.
		graphShowAction = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		graphShowAction.setDuration(500);

		graphHideAction = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f);
		graphHideAction.setDuration(500);
	}

	/**
	 * 初始化webview
	 */
	private void initWebview()
	{
		webView = (WebView) findViewById(R.id.zb_webView);
		// Sharing the swipe listener lets an upward swipe on the chart itself hide it.
		webView.setOnTouchListener(webviewLayoutOnClickEvent);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(false);
		webView.setWebChromeClient(new DefualtWebChromeClient());
		webView.setOnKeyListener(new WebView.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				boolean b = false;
				// The back key steps back through the WebView history and is consumed only when
				// there is a page to return to. Otherwise it passes on to the host.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
				{
					webView.goBack();
					b = true;
				}
				return b;
			}

		});
		// The page script reaches runJavaScript under the name "myjs".
		webView.addJavascriptInterface(new runJavaScript(), "myjs");
	}

	/**
	 * 初始化动画
	 */
	public void initAnimation()
	{
		// Offsets are relative to each view. The table slides up from one own height below, and
		// the explanation view slides in from one own width to the right.
		showAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		showAction.setDuration(500);

		hideAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		hideAction.setDuration(500);

		zbjsShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		zbjsShowAction.setDuration(500);

		zbjsHideAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		zbjsHideAction.setDuration(500);
	}

	/**
	 * 初始化图形数据
	 */
	public void initGraphData()
	{
		// Each run leaves exactly two entries in each of the five lists, one per section, with
		// placeholders for a missing section or for what a parse error left out. That keeps index
		// 0 and index 1 aligned for showBarHtml/showLineHtml. Data that cannot be read at all
		// gives an empty page, with no title.
		meanLs.clear();
		newDataLs.clear();
		newDataDescLs.clear();
		graphData.clear();
		graphKey.clear();
		graph_zb_abs_tb_list.clear();
		graph_zb_hb_list.clear();
		currentZdZbMc = "";
		JSONObject dataJson;
		try
		{
			// The four header fields are read with getString, so a missing key jumps to the catch
			// with none of the section entries added yet.
			dataJson = new JSONObject(currentZbData);
			currenThemeMc = dataJson.getString("themename");
			currentZbId = dataJson.getString("indicatrixId");
			currentZbMc = dataJson.getString("indicatrixName");
			currentZbDesc = dataJson.getString("indicatrixdesc");

			// 判断是否是（查询月、季度年度数据）
			if (this.context.getClass().getSimpleName().equals(getResources().getString(R.string.tag_queryxzfbactivity)) || (this.context.getClass().getSimpleName().equals(getResources().getString(R.string.tag_queryjdsjactivity))) || (this.context.getClass().getSimpleName().equals(getResources().getString(R.string.tag_queryndsjactivity))) || (this.context.getClass().getSimpleName().equals(getResources().getString(R.string.tag_searchactivity))))
			{
				// In the four listed activities the title is "theme>indicator". Elsewhere the
				// region name is appended, for example "theme>indicator>region".
				currentZdZbMc = currenThemeMc + ">" + currentZbMc;
			} else
			{
				currentZdZbMc = currenThemeMc + ">" + currentZbMc + ">" + currentXzqhMc;
			}

			// optJSONObject returns null when the key is missing or not an object, which selects
			// the placeholder branch instead of an exception.
			if (dataJson.optJSONObject("absolutList") != null)
			{
				JSONObject absolutObj = dataJson.getJSONObject("absolutList");
				String currentAbsMean = dataJson.getString("absolutMean");
				String currenAbsNewestData = absolutObj.getString("newestData");
				String currenAbsNewestDataDesc = absolutObj.getString("newestDataDesc");
				JSONArray absolutArr = absolutObj.getJSONArray("nameValuePair");
				String currentAbsData = "{name:'',data: [";
				String currentAbsKey = "";
				// Table rows are added from the end of the array to the start, so the last period
				// appears first. Each row's key comes from getKey.
				for (int i = absolutArr.length() - 1; i >= 0; i--)
				{
					JSONObject absItem = absolutArr.getJSONObject(i);
					String absValueStr = absItem.getString("value");
					String absKey = getKey(absItem);
					HashMap<String, String> hs = new HashMap<String, String>();
					hs.put("bgq_mc", absKey);
					hs.put("jdl_value", absValueStr);
					graph_zb_abs_tb_list.add(hs);
				}
				// The series is built in array order. Example: values "5" and "-" for years 2020
				// and 2021 give data "{name:'',data: [5.0,null]}" and keys "2020@2021". A null
				// Double concatenates as "null".
				for (int i = 0; i < absolutArr.length(); i++)
				{
					JSONObject absItem = absolutArr.getJSONObject(i);
					String absValueStr = absItem.getString("value");
					Double absValue;
					if (absValueStr.equals("-"))
					{
						absValue = null;
					} else
					{
						absValue = Double.valueOf(absValueStr);
					}
					String absKey = getKey(absItem);
					// Items before the last get a trailing "," and "@". The last item closes the
					// literal with "]}".
					if (i != absolutArr.length() - 1)
					{
						currentAbsData = currentAbsData + absValue + ",";
						currentAbsKey = currentAbsKey + absKey + "@";
					} else
					{
						currentAbsData = currentAbsData + absValue + "]}";
						currentAbsKey = currentAbsKey + absKey;
					}
				}
				meanLs.add(currentAbsMean);
				newDataLs.add(currenAbsNewestData);
				newDataDescLs.add(currenAbsNewestDataDesc);
				graphData.add(currentAbsData);
				graphKey.add(currentAbsKey);
				absSxTv.setVisibility(View.VISIBLE);
			} else
			{
				absSxTv.setVisibility(View.GONE);
				meanLs.add("");
				// A missing absolute section shows "-" as its newest value, while a missing
				// year-on-year section shows "".
				newDataLs.add("-");
				newDataDescLs.add("");
				graphData.add("");
				graphKey.add("");
			}
			if (dataJson.optJSONObject("tongBiList") != null)
			{
				JSONObject tongBiObj = dataJson.getJSONObject("tongBiList");
				String currentTbMean = dataJson.getString("tongBiMean");
				String currenTbNewestData = tongBiObj.getString("newestData");
				String currenTbNewestDataDesc = tongBiObj.getString("newestDataDesc");
				JSONArray tbArr = tongBiObj.getJSONArray("nameValuePair");
				String currentTbData = "{name:'',data: [";
				String currentTbKey = "";
				// Year-on-year values are merged into the existing table rows by period key. A
				// blank value is shown as "-".
				for (int i = tbArr.length() - 1; i >= 0; i--)
				{
					JSONObject tbItem = tbArr.getJSONObject(i);
					String tbValueStr = tbItem.getString("value");
					if (tbValueStr.trim().equals(""))
					{
						tbValueStr = "-";
					}
					String tbKey = getKey(tbItem);
					boolean hasJdl = false;
					for (int j = 0; j < graph_zb_abs_tb_list.size(); j++)
					{
						HashMap<String, String> hs = graph_zb_abs_tb_list.get(j);
						String bgqStr = hs.get("bgq_mc");
						if (tbKey.equals(bgqStr))
						{
							hs.put("tb_value", tbValueStr);
							hasJdl = true;
						}
					}
					// A period with no absolute row gets a new row appended after the absolute
					// rows, with "-" as its absolute value.
					if (!hasJdl)
					{
						HashMap<String, String> hs = new HashMap<String, String>();
						hs.put("bgq_mc", tbKey);
						hs.put("jdl_value", "-");
						hs.put("tb_value", tbValueStr);
						graph_zb_abs_tb_list.add(hs);
					}
				}

				for (int i = 0; i < tbArr.length(); i++)
				{
					JSONObject tbItem = tbArr.getJSONObject(i);
					String tbValueStr = tbItem.getString("value");
					// Blank values count as "-" here too, as in the table loop above.
					if (tbValueStr.trim().equals(""))
					{
						tbValueStr = "-";
					}
					Double tbValue;
					if (tbValueStr.equals("-"))
					{
						tbValue = null;
					} else
					{
						tbValue = Double.valueOf(tbValueStr);
					}
					String tbKey = getKey(tbItem);
					// This second pass writes the same normalised value into the matching rows
					// again, alongside building the chart series.
					for (int j = 0; j < graph_zb_abs_tb_list.size(); j++)
					{
						HashMap<String, String> hs = graph_zb_abs_tb_list.get(j);
						String bgqStr = hs.get("bgq_mc");
						if (tbKey.equals(bgqStr))
						{
							hs.put("tb_value", tbValueStr);
						}
					}
					if (i != tbArr.length() - 1)
					{
						currentTbData = currentTbData + tbValue + ",";
						currentTbKey = currentTbKey + tbKey + "@";
					} else
					{
						currentTbData = currentTbData + tbValue + "]}";
						currentTbKey = currentTbKey + tbKey;
					}
				}
				meanLs.add(currentTbMean);
				newDataLs.add(currenTbNewestData);
				newDataDescLs.add(currenTbNewestDataDesc);
				graphData.add(currentTbData);
				graphKey.add(currentTbKey);
				tbSxTv.setVisibility(View.VISIBLE);
			} else
			{
				tbSxTv.setVisibility(View.GONE);
				meanLs.add("");
				newDataLs.add("");
				newDataDescLs.add("");
				graphData.add("");
				graphKey.add("");
				// Without year-on-year data every table row shows "-" in that column.
				for (int i = 0; i < graph_zb_abs_tb_list.size(); i++)
				{
					HashMap<String, String> hs = graph_zb_abs_tb_list.get(i);
					hs.put("tb_value", "-");
				}
			}
			// The default series is absolute whenever it exists. Only year-on-year data selects
			// index 1. If neither section exists, SX_INDEX keeps its earlier value.
			if (dataJson.optJSONObject("absolutList") != null && dataJson.optJSONObject("tongBiList") != null)
			{
				absSxTv.setTextColor(context.getResources().getColor(R.color.dark_green));
				tbSxTv.setTextColor(context.getResources().getColor(R.color.zxfb_abs_color));
				absSxTv.setBackgroundResource(R.drawable.text_border_line);
				tbSxTv.setBackgroundResource(R.color.white);
				SX_INDEX = 0;
			} else if (dataJson.optJSONObject("absolutList") != null)
			{
				absSxTv.setTextColor(context.getResources().getColor(R.color.dark_green));
				absSxTv.setBackgroundResource(R.drawable.text_border_line);
				SX_INDEX = 0;
			} else if (dataJson.optJSONObject("tongBiList") != null)
			{
				tbSxTv.setTextColor(context.getResources().getColor(R.color.dark_green));
				tbSxTv.setBackgroundResource(R.drawable.text_border_line);
				SX_INDEX = 1;
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
			while (meanLs.size() < 2)
			{
				meanLs.add("");
				newDataLs.add("");
				newDataDescLs.add("");
				graphData.add("");
				graphKey.add("");
			}
		}
	}

	/**
	 * 获取图形横坐标
	 * 
	 * @param jsonObj
	 * @return
	 */
	public String getKey(JSONObject jsonObj)
	{
		StringBuffer keyBuffer = new StringBuffer("");
		try
		{
			String year = jsonObj.getString("year");
			// optString gives "" for a missing key, so the key falls back to the year alone.
			// Example: year "2021" and monthOrQuarter "3" give "2021-3". A missing year leaves the
			// buffer empty and returns "".
			if (!jsonObj.optString("monthOrQuarter").equals(""))
			{
				String quarter = jsonObj.getString("monthOrQuarter");
				keyBuffer.append(year);
				keyBuffer.append("-");
				keyBuffer.append(quarter);
			} else
			{
				keyBuffer.append(year);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return keyBuffer.toString();
	}

	/**
	 * 显示折线图
	 */
	public void showLineHtml()
	{
		themeMcTv.setText(currentZdZbMc);
		// A mean longer than 8 characters is drawn at 14sp instead of 16sp so it fits.
		if (meanLs.get(SX_INDEX).length() > 8)
		{
			meanTv.setTextSize(14f);
		} else
		{
			meanTv.setTextSize(16f);
		}
		meanTv.setText(meanLs.get(SX_INDEX));
		newDataTv.setText(newDataLs.get(SX_INDEX));
		newDataDescTv.setText("(" + newDataDescLs.get(SX_INDEX) + ")");
		// Sizes are registered before the data and the page load, because injected JavaScript
		// objects become visible only after the page next loads.
		setHtmlScale();
		webView.addJavascriptInterface(graphData.get(SX_INDEX), "resultDataObj");
		webView.addJavascriptInterface(graphKey.get(SX_INDEX), "xAxisDataObj");
		// The line chart page location comes from a string resource. The bar chart version below
		// differs only in that resource.
		webView.loadUrl(getResources().getString(R.string.line_graph_html));
		webView.requestFocus();
	}

	/**
	 * 显示柱状图
	 */
	public void showBarHtml()
	{
		themeMcTv.setText(currentZdZbMc);
		if (meanLs.get(SX_INDEX).length() > 8)
		{
			meanTv.setTextSize(14f);
		} else
		{
			meanTv.setTextSize(16f);
		}
		meanTv.setText(meanLs.get(SX_INDEX));
		newDataTv.setText(newDataLs.get(SX_INDEX));
		newDataDescTv.setText("(" + newDataDescLs.get(SX_INDEX) + ")");
		setHtmlScale();
		webView.addJavascriptInterface(graphData.get(SX_INDEX), "resultDataObj");
		webView.addJavascriptInterface(graphKey.get(SX_INDEX), "xAxisDataObj");
		webView.loadUrl(getResources().getString(R.string.bar_graph_html));
		webView.requestFocus();
	}

	/**
	 * 设置html宽、高
	 */
	public void setHtmlScale()
	{
		// The chart area gets the full screen width and the height minus 200 dp. Example:
		// densityDpi 480 gives scale 3.0, so a 1920-pixel screen leaves 1920 − 600 = 1320 px.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);
		int densityDpi = dm.densityDpi;
		Log.e("GraphLayout.....", "densityDpi=======" + densityDpi);
		float scale = densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		int divWidth, divHeight;
		divWidth = screenWidth;
		int otherHeight = 200;
		divHeight = screenHeight - (int) (otherHeight * scale + 0.5f);
		Log.e("  DisplayMetrics(222)", "divWidth=" + divWidth + "; divHeight=" + divHeight);
		webView.addJavascriptInterface(divHeight, "heightObj");
		webView.addJavascriptInterface(divWidth, "widthObj");

		// 从xml中读取字体大小和线宽和点半径
		int fonSize = Integer.parseInt(getResources().getString(R.string.graphFontSize));
		int lineWidth = Integer.parseInt(getResources().getString(R.string.graphLineWidth));
		int pointRadius = Integer.parseInt(getResources().getString(R.string.graphPointRadius));
		int xLabelMarginTop = Integer.parseInt(getResources().getString(R.string.graphXLabelMarginTop));
		int xLabelStep = Integer.parseInt(getResources().getString(R.string.graphXLabelStep));
		int xLabelMoveDistance = Integer.parseInt(getResources().getString(R.string.graphXLabelMoveDistance));

		// Each dp value is rounded to pixels by adding 0.5 before truncating. Example: a value of
		// 12 at scale 1.5 becomes (int)18.5 = 18.
		int fontSizeNum = (int) (fonSize * scale + 0.5f);
		int lineWidthNum = (int) (lineWidth * scale + 0.5f);
		int pointRadiusNum = (int) (pointRadius * scale + 0.5f);
		int xLabelMarginTopNum = (int) (xLabelMarginTop * scale + 0.5f);
		int xLabelStepNum = (int) (xLabelStep * scale + 0.5f);
		int xLabelMoveDistanceNum = (int) (xLabelMoveDistance * scale + 0.5f);
		Log.e("  DisplayMetrics(222)", "fontSizeNum=" + fontSizeNum + "; lineWidthNum=" + lineWidthNum + "; pointRadiusNum=" + pointRadiusNum);
		webView.addJavascriptInterface(fontSizeNum, "fontSizeObj");
		webView.addJavascriptInterface(lineWidthNum, "lineWidthObj");
		webView.addJavascriptInterface(pointRadiusNum, "pointRadiusObj");
		webView.addJavascriptInterface(xLabelMarginTopNum, "xLabelMarginTopObj");
		webView.addJavascriptInterface(xLabelStepNum, "xLabelStepObj");
		webView.addJavascriptInterface(xLabelMoveDistanceNum, "xLabelMoveDistanceObj");
	}

	// 删除指标解释
	public void removeZbjsView()
	{
		// The view is removed right after its hide animation starts.
		zbjsView.startAnimation(zbjsHideAction);
		contentContainer.removeView(zbjsView);
	}

	/**
	 * 清空webview
	 */
	public void cleanWebview()
	{
		// Loading an empty URL replaces the current chart page.
		if (webView != null)
			webView.loadUrl("");
	}

	/**
	 * Copies page console output to the Android log, including level, source and line, then falls
	 * through to the default handling.
	 */
	private class DefualtWebChromeClient extends WebChromeClient
	{
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage)
		{
			String message = consoleMessage.message();
			int lineNumber = consoleMessage.lineNumber();
			String sourceID = consoleMessage.sourceId();
			String messageLevel = String.valueOf(consoleMessage.messageLevel());
			String jsLogStr = String.format("[%s] sourceID: %s lineNumber: %d message: %s", messageLevel, sourceID, lineNumber, message);
			Log.i("[WebView]", jsLogStr);
			return super.onConsoleMessage(consoleMessage);
		}

		/**
		 * This is the older callback signature, logged in the same way without a level.
		 */
		@Deprecated
		public void onConsoleMessage(String message, int lineNumber, String sourceID)
		{
			String jsLogStr = String.format("sourceID: %s lineNumber: %d message: %s", sourceID, lineNumber, message);
			Log.i("[WebView]", jsLogStr);
			super.onConsoleMessage(message, lineNumber, sourceID);
		}

	}

	/**
	 * js点击时监听（动态改变最新情况）
	 * 
	 */
	final class runJavaScript
	{
		/**
		 * Called from page script. The text update is posted through handler so that it runs on the
		 * thread that created this layout.
		 */
		public void runOnAndroidJavaScript(final String xStr, final String yStr)
		{
			// The newest-value labels set by showBarHtml or showLineHtml are replaced with the
			// point the page reports, in the same "(…)" format.
			handler.post(new Runnable()
			{

				@Override
				public void run()
				{
					newDataTv.setText(yStr);
					newDataDescTv.setText("(" + xStr + ")");
				}
			});
		}
	}

	/**
	 * 重置绝对数和同比数切换
	 */
	public void initSxIndex()
	{
		// This matters mainly when the next data has neither section, because initGraphData then
		// leaves SX_INDEX untouched.
		SX_INDEX = 0;
	}
}
