/*
 * A full-screen panel for choosing districts, with every choice and flag kept in
 * MySharedPreferences. The chosen district indexes are stored as one string joined by a separator.
 * initSelectedQxData turns that string into cards, two per row; initAllQxData lays out every
 * district, three per row, so more can be added; initSjwqData labels 38 radio buttons. Downloads
 * start on a background thread, which starts a worker and a 5000 ms Timer, and both post flag
 * strings to the Handler; the Handler dismisses the progress dialog and refreshes the view.
 * setMyRelativeLayout must be called before any tap or swipe, since picks and upward swipes call
 * back into that host.
 */
package com.rensaza.csdb.cqsq.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.rensaza.csdb.cqsq.R;
import com.rensaza.csdb.cqsq.utils.download.DownloadUtils;
import com.rensaza.csdb.cqsq.utils.http.CustomerProtocol;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 市级区县管理
 *
 */
public class MySjqxglView extends RelativeLayout implements View.OnTouchListener{
	private static final String TAG = "MySjqxglView";
	/**
	 * Lets an upward swipe call the host's sjqxglBack only once per gesture; ACTION_DOWN clears
	 * it.
	 */
	private boolean isShow = false;
	
	private Context context;
	private LayoutInflater inflater;
	private TableLayout sjqxglTableLayout;
	private Button sjqxglBack;//返回按钮
	/**
	 * Raw text of the last download. It is set to null when a download starts, and the timeout
	 * branches of the handler show the network tip only while it is still null. It is written on
	 * worker threads and read on the handler's thread.
	 */
	private String regionData;
	/**
	 * Source of every flag string, the separator, the default value and the stored selection that
	 * the methods below compare against.
	 */
	private MySharedPreferences mySharedPreferences;
	private LocationManager locationManager;
	/**
	 * A new loader is created for each download, before the worker thread that reads it is
	 * started.
	 */
	private DownloadUtils sjqxglLoader;
	/**
	 * Timeout timer for the current download. The handler and updateRegionData cancel it and set
	 * it to null while holding this view's monitor, so only one of them cancels it.
	 */
	private Timer sjqxglTimer;
	/**
	 * stopThread only sets a field on these threads; the download they are running carries on.
	 */
	private DownloadThread downloadThread;
	private GPSThread gpsThread;
	/**
	 * Shown without a cancel option before a download and dismissed by whichever handler message
	 * arrives first.
	 */
	private ProgressDialog sjqxglDialog;
	/**
	 * Host that receives picks and swipe-backs; it is null until setMyRelativeLayout is called.
	 */
	private MyRelativeLayout myRelativeLayout;
	
	/**
	 * Y position in pixels at ACTION_DOWN, the reference point for the swipe test in onTouch.
	 */
	private float startPositionY;
	/**
	 * Distance in pixels, compared against raw MotionEvent coordinates rather than dp.
	 */
	private static final int MOVE_DIS = 50;
	
	public MySjqxglView(Context context) {
		super(context);
		init(context);
	}

	public MySjqxglView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MySjqxglView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void setMyRelativeLayout(MyRelativeLayout myRelativeLayout) {
		this.myRelativeLayout = myRelativeLayout;
	}

	/**
	 * All three constructors end here, so every instance inflates the same layout and registers
	 * itself as its own touch listener.
	 */
	private void init(Context context) {
		this.context = context;
		mySharedPreferences = new MySharedPreferences(context);
		inflater = LayoutInflater.from(context);
		// Passing this view as the root attaches the inflated children directly to it, which is
		// why findViewById on this view finds them.
		inflater.inflate(R.layout.activity_sjqxgl, this);
		sjqxglBack = (Button) findViewById(R.id.sjqxglBack);
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// onTouch returns false for ACTION_DOWN; making the view clickable lets its own
		// onTouchEvent take the down event, so the MOVE events that follow still reach the
		// listener.
		this.setClickable(true);
		this.setOnTouchListener(this);
	}	
	
	/**
	 * Exposes the back button so the host can attach its own click handling.
	 */
	public Button getSjqxglBack() {
		return sjqxglBack;
	}
	
	/**
	 *全部显示或隐藏删除按钮
	 */
	private void changeSjqxglCancelIcon(boolean flag) {
		// The casts assume the table holds only rows built by initSelectedQxData; rows from
		// initAllQxData hold LinearLayout cells, and the cast to RelativeLayout would fail on
		// them.
		int icount = sjqxglTableLayout.getChildCount();//得到行数
		for (int i=0; i<icount; i++) {
			TableRow tr = (TableRow) sjqxglTableLayout.getChildAt(i);
			int jcount = tr.getChildCount();//得到列数
			for (int j=0; j<jcount; j++) {
				// Only direct Button children of a cell are toggled, which are the delete buttons;
				// the add button sits inside a LinearLayout and keeps its state. Here true hides
				// them, the opposite of initSelectedQxData's flag.
				RelativeLayout relativeLayout = (RelativeLayout) tr.getChildAt(j);
				int kcount = relativeLayout.getChildCount();
				for (int k=0; k<kcount; k++) {
					View v = relativeLayout.getChildAt(k);
					if (v instanceof Button) {
						if (flag) {
							v.setVisibility(View.INVISIBLE);
						} else {
							v.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}

	/**
	 * 创建选中的市区县选项
	 */
	public void createSelectedQxView() {
        // Public entry point; it only relabels the radio buttons and does not rebuild the card
        // table.
        showRegionButtons();
	}
	
	/** 初始化顶部市区县机构选择 */
	private void initSjwqData() {
		// The ids region_rb0 to region_rb37 must all exist in the inflated layout, or setText
		// below fails on a null view.
		RadioButton rb0 = (RadioButton) findViewById(R.id.region_rb0);
		RadioButton rb1 = (RadioButton) findViewById(R.id.region_rb1);
		RadioButton rb2 = (RadioButton) findViewById(R.id.region_rb2);
		RadioButton rb3 = (RadioButton) findViewById(R.id.region_rb3);
		RadioButton rb4 = (RadioButton) findViewById(R.id.region_rb4);
		RadioButton rb5 = (RadioButton) findViewById(R.id.region_rb5);
		RadioButton rb6 = (RadioButton) findViewById(R.id.region_rb6);
		RadioButton rb7 = (RadioButton) findViewById(R.id.region_rb7);
		RadioButton rb8 = (RadioButton) findViewById(R.id.region_rb8);
		RadioButton rb9 = (RadioButton) findViewById(R.id.region_rb9);
		RadioButton rb10 = (RadioButton) findViewById(R.id.region_rb10);
		RadioButton rb11 = (RadioButton) findViewById(R.id.region_rb11);
		RadioButton rb12 = (RadioButton) findViewById(R.id.region_rb12);
		RadioButton rb13 = (RadioButton) findViewById(R.id.region_rb13);
		RadioButton rb14 = (RadioButton) findViewById(R.id.region_rb14);
		RadioButton rb15 = (RadioButton) findViewById(R.id.region_rb15);
		RadioButton rb16 = (RadioButton) findViewById(R.id.region_rb16);
		RadioButton rb17 = (RadioButton) findViewById(R.id.region_rb17);
		RadioButton rb18 = (RadioButton) findViewById(R.id.region_rb18);
		RadioButton rb19 = (RadioButton) findViewById(R.id.region_rb19);
		RadioButton rb20 = (RadioButton) findViewById(R.id.region_rb20);
		RadioButton rb21 = (RadioButton) findViewById(R.id.region_rb21);
		RadioButton rb22 = (RadioButton) findViewById(R.id.region_rb22);
		RadioButton rb23 = (RadioButton) findViewById(R.id.region_rb23);
		RadioButton rb24 = (RadioButton) findViewById(R.id.region_rb24);
		RadioButton rb25 = (RadioButton) findViewById(R.id.region_rb25);
		RadioButton rb26 = (RadioButton) findViewById(R.id.region_rb26);
		RadioButton rb27 = (RadioButton) findViewById(R.id.region_rb27);
		RadioButton rb28 = (RadioButton) findViewById(R.id.region_rb28);
		RadioButton rb29 = (RadioButton) findViewById(R.id.region_rb29);
		RadioButton rb30 = (RadioButton) findViewById(R.id.region_rb30);
		RadioButton rb31 = (RadioButton) findViewById(R.id.region_rb31);
		RadioButton rb32 = (RadioButton) findViewById(R.id.region_rb32);
		RadioButton rb33 = (RadioButton) findViewById(R.id.region_rb33);
		RadioButton rb34 = (RadioButton) findViewById(R.id.region_rb34);
		RadioButton rb35 = (RadioButton) findViewById(R.id.region_rb35);
		RadioButton rb36 = (RadioButton) findViewById(R.id.region_rb36);		
		RadioButton rb37 = (RadioButton) findViewById(R.id.region_rb37);
		
		// Button i takes name i, so the name array needs at least 38 entries; a shorter one throws
		// ArrayIndexOutOfBoundsException partway through the labelling.
		String[] xzqhStr = mySharedPreferences.getSpRegionNameArr();//取出行政区划的信息
		
		
		rb0.setText(xzqhStr[0]);
		rb1.setText(xzqhStr[1]);
		rb2.setText(xzqhStr[2]);
		rb3.setText(xzqhStr[3]);
		rb4.setText(xzqhStr[4]);
		rb5.setText(xzqhStr[5]);
		rb6.setText(xzqhStr[6]);
		rb7.setText(xzqhStr[7]);
		rb8.setText(xzqhStr[8]);
		rb9.setText(xzqhStr[9]);
		rb10.setText(xzqhStr[10]);
		rb11.setText(xzqhStr[11]);
		rb12.setText(xzqhStr[12]);
		rb13.setText(xzqhStr[13]);
		rb14.setText(xzqhStr[14]);
		rb15.setText(xzqhStr[15]);
		rb16.setText(xzqhStr[16]);
		rb17.setText(xzqhStr[17]);
		rb18.setText(xzqhStr[18]);
		rb19.setText(xzqhStr[19]);
		rb20.setText(xzqhStr[20]);
		rb21.setText(xzqhStr[21]);
		rb22.setText(xzqhStr[22]);
		rb23.setText(xzqhStr[23]);
		rb24.setText(xzqhStr[24]);
		rb25.setText(xzqhStr[25]);
		rb26.setText(xzqhStr[26]);
		rb27.setText(xzqhStr[27]);
		rb28.setText(xzqhStr[28]);
		rb29.setText(xzqhStr[29]);
		rb30.setText(xzqhStr[30]);
		rb31.setText(xzqhStr[31]);
		rb32.setText(xzqhStr[32]);
		rb33.setText(xzqhStr[33]);
		rb34.setText(xzqhStr[34]);
		rb35.setText(xzqhStr[35]);
		rb36.setText(xzqhStr[36]);
		rb37.setText(xzqhStr[37]);
				
		// All buttons share one listener, which tells them apart only by each view's tag.
		rb0.setOnClickListener(regionClickListener);
		rb1.setOnClickListener(regionClickListener);
		rb2.setOnClickListener(regionClickListener);
		rb3.setOnClickListener(regionClickListener);
		rb4.setOnClickListener(regionClickListener);
		rb5.setOnClickListener(regionClickListener);
		rb6.setOnClickListener(regionClickListener);
		rb7.setOnClickListener(regionClickListener);
		rb8.setOnClickListener(regionClickListener);
		rb9.setOnClickListener(regionClickListener);
		rb10.setOnClickListener(regionClickListener);
		rb11.setOnClickListener(regionClickListener);
		rb12.setOnClickListener(regionClickListener);
		rb13.setOnClickListener(regionClickListener);
		rb14.setOnClickListener(regionClickListener);
		rb15.setOnClickListener(regionClickListener);
		rb16.setOnClickListener(regionClickListener);
		rb17.setOnClickListener(regionClickListener);
		rb18.setOnClickListener(regionClickListener);
		rb19.setOnClickListener(regionClickListener);
		rb20.setOnClickListener(regionClickListener);
		rb21.setOnClickListener(regionClickListener);
		rb22.setOnClickListener(regionClickListener);
		rb23.setOnClickListener(regionClickListener);
		rb24.setOnClickListener(regionClickListener);
		rb25.setOnClickListener(regionClickListener);
		rb26.setOnClickListener(regionClickListener);
		rb27.setOnClickListener(regionClickListener);
		rb28.setOnClickListener(regionClickListener);
		rb29.setOnClickListener(regionClickListener);
		rb30.setOnClickListener(regionClickListener);
		rb31.setOnClickListener(regionClickListener);
		rb32.setOnClickListener(regionClickListener);
		rb33.setOnClickListener(regionClickListener);
		rb34.setOnClickListener(regionClickListener);
		rb35.setOnClickListener(regionClickListener);
		rb36.setOnClickListener(regionClickListener);
		rb37.setOnClickListener(regionClickListener);

	}
	
	/**
	 * No tag is set on the radio buttons in this class, so each must carry its district index from
	 * the layout; String.valueOf turns a missing tag into the text "null", and that text is what
	 * gets stored as the current district.
	 */
	OnClickListener regionClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String qxStr = String.valueOf(v.getTag());
			mySharedPreferences.setCurrentQx(qxStr);
			// Closing the panel is left to the host, so a tap before setMyRelativeLayout throws
			// NullPointerException.
			myRelativeLayout.hideMySjqxglView();
		}
	};
	
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds this view, and messages from the timer and worker threads are handled there. Each
	 * message is identified by comparing the string in msg.obj with flag strings from preferences.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {	
			MySharedPreferences mySharedPreferences = MySjqxglView.this.mySharedPreferences;
			// Any message ends the visible wait, including a success message that arrives before
			// the timeout.
			if (sjqxglDialog != null) {
				sjqxglDialog.dismiss();
				sjqxglDialog = null;
			}			
			String message = String.valueOf(msg.obj);
			// The download timeout. updateRegionData cancels the timer when it succeeds, so this
			// branch runs when the response was unreadable, carried an "error" member, or had not
			// arrived within 5000 ms.
			if (message.equals(mySharedPreferences.getDownloadThreadFlag())) {
				// This only flips the thread's flag, which the thread reads after its download
				// returns, so a slow download is not interrupted.
				downloadThread.stopThread(true);
				// This locks the same monitor as updateRegionData, whose synchronized (this) runs
				// on this view, so the timer cannot be cancelled by both at once.
				synchronized (MySjqxglView.this) {
					if (sjqxglTimer != null) {
						sjqxglTimer.cancel();
						sjqxglTimer = null;
					}
				}
				// A response carrying an "error" member leaves regionData set, so the dialog
				// closes here without the network tip; an unreadable response has been reset to
				// null and does show it.
				if (regionData == null) {
					Toast.makeText(context, mySharedPreferences.getNetworkTipMsg(), Toast.LENGTH_SHORT).show();
				} 
			} else if (message.equals(mySharedPreferences.getDownloadDataFlag())) {
				// Sent only after every record has been stored, so the relabelling reads fresh
				// preferences.
				showRegionButtons();
			} else if (message.equals(mySharedPreferences.getGPSThreadFlag())) {
				gpsThread.stopThread(true);
				synchronized (MySjqxglView.this) {
					if (sjqxglTimer != null) {
						sjqxglTimer.cancel();
						sjqxglTimer = null;
					}
				}
				if (regionData == null) {
					Toast.makeText(context, mySharedPreferences.getNetworkTipMsg(), 
							Toast.LENGTH_SHORT).show();
				} 
			} else if (message.equals(mySharedPreferences.getGPSDataFlag()))  {
				// gpsData sets what to 1 when the response named a known district, which it has
				// already added to the selection, and to 0 otherwise.
				if (msg.what == 1) {
					Toast.makeText(context, "定位成功", Toast.LENGTH_SHORT).show();
					showRegionButtons();
				} else if (msg.what == 0) {
					Toast.makeText(context, "定位失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	/**
	 * 初始化市区县内容
	 * @param flag
	 */
	private void initSelectedQxData(boolean flag) {
		// The flag decides whether each card's delete button starts visible; sjqxglDel passes true
		// so the buttons stay visible after a deletion.
		final MySharedPreferences mySharedPreferences = this.mySharedPreferences;
		
		
		
		
		// A stored value equal to the default value means nothing is selected yet and gives an
		// empty list.
		String oldQxStrs = mySharedPreferences.getSelectedQxs();//已选择的市区服省
		String splitFlag = mySharedPreferences.getSplitFlag();
		String[] sjqxArr = mySharedPreferences.getSpRegionIdArr();//市区县机构
		String defValue = mySharedPreferences.getDefValue();
		ArrayList<String> sjqxSelectedList = new ArrayList<String>();
		String[] sjqxselectedArr = null;
		// String.split treats splitFlag as a regular expression, so a separator that is a regex
		// metacharacter would split differently than the literal joins in addSjqx expect.
		if (!defValue.equals(oldQxStrs)) {
			sjqxselectedArr = oldQxStrs.split(splitFlag);//选择的市区县
			Log.d(TAG,sjqxselectedArr+"=== sjqxselectedArr.length: " +sjqxselectedArr.length+"=="+splitFlag);
		}
		if (null != sjqxselectedArr) {
			for (int i=0,len=sjqxselectedArr.length; i<len; i++) {
				Log.d(TAG, "sjqxselectedArr========="+sjqxselectedArr[i]);
				sjqxSelectedList.add(sjqxselectedArr[i]);//加入到选择的市区县
			}
		}
		
		TableRow tableRow = null;
		// Width 0 with weight 1 makes the two cells of each row share the row width equally, at a
		// fixed 90 dp height.
		TableRow.LayoutParams rowlp = new TableRow.LayoutParams(0,
				mySharedPreferences.dp2px(90), 1f);
		rowlp.gravity = Gravity.CENTER;
		rowlp.leftMargin = mySharedPreferences.dp2px(1);
		rowlp.rightMargin = mySharedPreferences.dp2px(1);
		rowlp.bottomMargin = mySharedPreferences.dp2px(6);
		LinearLayout.LayoutParams leftRelativeParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		LinearLayout.LayoutParams rightRelativeParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		LinearLayout.LayoutParams rightTvParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// These parameter objects are created once and given to every card; changing one later
		// changes it for all cards already added.
		RelativeLayout.LayoutParams rightLinearlayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		rightLinearlayoutParams.leftMargin = mySharedPreferences.dp2px(5);
		rightLinearlayoutParams.bottomMargin = mySharedPreferences.dp2px(5);
		rightLinearlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.TRUE);
		rightLinearlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);
		// A row is added to the table only when the next row starts, so the last row is still
		// pending after the loop and the code below must add it. With 3 selections, indexes 0 and
		// 1 fill row A, index 2 adds A and starts row B, and B is added after the loop.
		for (int i=0,len=sjqxSelectedList.size(); i<len; i++) {
			if (i % 2 == 0) {
				if (tableRow != null) {
					sjqxglTableLayout.addView(tableRow);
				}
				tableRow = new TableRow(context);
			}
			final String regionIndex = sjqxSelectedList.get(i);
			// The stored selection must hold decimal indexes; any other piece throws
			// NumberFormatException here.
			int index = Integer.parseInt(regionIndex);
			// Reads the record that updateRegionData stored under this index key, with fields in
			// the order absUnit, absValue, rateUnit, rateValue, regionId, regionName, time.
			final String regionContent = mySharedPreferences.get(regionIndex);
			
			Log.d(TAG, "regionContent===="+regionContent);
			
			// At least seven fields are needed, since index 6 is read below; split drops trailing
			// empty strings, so an empty time field leaves six and throws
			// ArrayIndexOutOfBoundsException.
			final String[] regionArr = regionContent.split(splitFlag);
			
			Log.d(TAG, "regionContent===="+regionContent+" regionArr len =="+regionArr.length+" regionArr==="+regionArr);
			
			RelativeLayout rowRelativeLayout = new RelativeLayout(context);
			// Both the card and this 20 dp button align to the cell's top-left, and the card is
			// offset 10 dp, so the button overlaps the card's top-left corner.
			Button cancelBtn = new Button(context);
			if (flag) {
				cancelBtn.setVisibility(View.VISIBLE);
			} else {
				cancelBtn.setVisibility(View.INVISIBLE);
			}
			cancelBtn.setBackgroundResource(R.drawable.guanbi_selector_sjqx);
			// regionIndex is captured per card, so each delete button removes only its own
			// district.
			cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sjqxglDel(regionIndex);
				}
			});
			LinearLayout itemLinearLayout = new LinearLayout(context);
			itemLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			Drawable itemLinearLayoutBg = mySharedPreferences
					.getSjqxItemBgDrawable();
			itemLinearLayout.setBackgroundDrawable(itemLinearLayoutBg);
			// The left side shows the district name from the id array at the parsed index; the
			// right column shows rate value plus unit, absolute value plus unit, then the time.
			RelativeLayout leftRelativeLayout = new RelativeLayout(context);
			
			
			//左边的字体
			TextView tv = getLeftTextView(context, sjqxArr[index],
					Color.parseColor("#d3d3d3"),
					Color.parseColor("#4b4949"), 15, 2, 1);
			tv.setTag(regionIndex);
			RelativeLayout.LayoutParams leftTvParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			leftTvParams.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.TRUE);
			leftTvParams.leftMargin = mySharedPreferences.dp2px(10);
			leftRelativeLayout.addView(tv, leftTvParams);

			itemLinearLayout.addView(leftRelativeLayout, leftRelativeParams);
			RelativeLayout rightRelativeLayout = new RelativeLayout(context);
			LinearLayout blockLinearLayout = new LinearLayout(context);
			blockLinearLayout.setOrientation(LinearLayout.VERTICAL);
			tv = getLeftTextView(context,
					regionArr[3] + regionArr[2], Color.parseColor("#aaaaaa"),
					Color.parseColor("#4b4949"), 12, 1, 0);
			blockLinearLayout.addView(tv, rightTvParams);
			tv = getLeftTextView(context,
					regionArr[1] + regionArr[0], Color.parseColor("#aaaaaa"),
					Color.parseColor("#4b4949"), 12, 1, 0);
			blockLinearLayout.addView(tv, rightTvParams);
			tv = getLeftTextView(context, regionArr[6],
					Color.parseColor("#aaaaaa"), Color.parseColor("#4b4949"),
					10, 1, 0);
			blockLinearLayout.addView(tv, rightTvParams);
			rightRelativeLayout.addView(blockLinearLayout,
					rightLinearlayoutParams);

			itemLinearLayout.addView(rightRelativeLayout, rightRelativeParams);
			// The name TextView is tagged with regionIndex, so findViewWithTag finds it and its
			// tag becomes the current district.
			itemLinearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView tv = (TextView) v.findViewWithTag(regionIndex);
					String qxStr = String.valueOf(tv.getTag());
					mySharedPreferences.setCurrentQx(qxStr);
					myRelativeLayout.hideMySjqxglView();
				}
			});
			itemLinearLayout.setTag("itemLinearLayout");
			RelativeLayout.LayoutParams rowRLLayoutParams = new RelativeLayout.LayoutParams(
					mySharedPreferences.dp2px(140),
					mySharedPreferences.dp2px(74));
			rowRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
					RelativeLayout.TRUE);
			rowRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
					RelativeLayout.TRUE);
			rowRLLayoutParams.leftMargin = mySharedPreferences.dp2px(10);
			rowRLLayoutParams.topMargin = mySharedPreferences.dp2px(10);
			rowRelativeLayout.addView(itemLinearLayout, rowRLLayoutParams);

			RelativeLayout.LayoutParams rowRLLayoutParams1 = new RelativeLayout.LayoutParams(
					mySharedPreferences.dp2px(20),
					mySharedPreferences.dp2px(20));
			rowRLLayoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
					RelativeLayout.TRUE);
			rowRLLayoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP,
					RelativeLayout.TRUE);
			rowRelativeLayout.addView(cancelBtn, rowRLLayoutParams1);
			rowRelativeLayout.setGravity(Gravity.CENTER);
			tableRow.addView(rowRelativeLayout, rowlp);
			
		}

		// The add button appears only while fewer than 10 districts are selected, the same cap
		// that addSjqx enforces. With 10, the else branch below only adds the pending row.
		int len = sjqxSelectedList.size();
		if (len < 10) {
			Button btn = new Button(context);
			Drawable btnBg = mySharedPreferences.getSjqxButtonDrawable();
			btn.setBackgroundDrawable(btnBg);
			btn.setGravity(Gravity.CENTER);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					initAllQxData();
				}
			});
			// With an even count the last row is full (or none exists), so the add button starts a
			// new row and a blank text cell fills the second column. With 4 selections, row B is
			// added here and row C holds the button.
			if (len % 2 == 0) {
				if (tableRow != null) {
					sjqxglTableLayout.addView(tableRow);
				}
				tableRow = new TableRow(context);
				
				RelativeLayout rowRelativeLayout = new RelativeLayout(context);
				LinearLayout itemLinearLayout = new LinearLayout(context);
				itemLinearLayout.setOrientation(LinearLayout.VERTICAL);
				Drawable btnRlBg = mySharedPreferences.getSjqxButtonBgDrawable();
				itemLinearLayout.setBackgroundDrawable(btnRlBg);
				itemLinearLayout.addView(btn, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				RelativeLayout.LayoutParams rowRLLayoutParams = new RelativeLayout.LayoutParams(
						mySharedPreferences.dp2px(140), mySharedPreferences.dp2px(74));
				rowRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				rowRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				rowRLLayoutParams.leftMargin = mySharedPreferences.dp2px(10);
				rowRLLayoutParams.topMargin = mySharedPreferences.dp2px(10);
				itemLinearLayout.setGravity(Gravity.CENTER);
				rowRelativeLayout.addView(itemLinearLayout, rowRLLayoutParams);
				rowRelativeLayout.setGravity(Gravity.CENTER);
				tableRow.addView(rowRelativeLayout, rowlp);
				
				// getTextView sets 5 px margins on the rightRelativeParams object it receives,
				// which is the same instance already given to every card's right panel.
				TextView tv = getTextView(context, "",
						Color.parseColor("#ffffff"), Color.parseColor("#cc6600"),
						18, 5, rightRelativeParams, 0);
				RelativeLayout rowRelativeLayout1 = new RelativeLayout(context);
				LinearLayout itemLinearLayout1 = new LinearLayout(context);
				itemLinearLayout1.setOrientation(LinearLayout.VERTICAL);
				RelativeLayout leftRelativeLayout = new RelativeLayout(context);
				RelativeLayout.LayoutParams lastParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lastParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				leftRelativeLayout.addView(tv, lastParams);
				itemLinearLayout1.addView(leftRelativeLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
				RelativeLayout.LayoutParams rowRLLayoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rowRLLayoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				rowRelativeLayout1.addView(itemLinearLayout1, rowRLLayoutParams1);
				tableRow.addView(rowRelativeLayout1, rowlp);
				sjqxglTableLayout.addView(tableRow);
			} else {
				// With an odd count the pending row has one card, and the add button becomes its
				// second cell before the row is added.
				LinearLayout itemLinearLayout = new LinearLayout(context);
				RelativeLayout rowRelativeLayout = new RelativeLayout(
						context);
				itemLinearLayout.setOrientation(LinearLayout.VERTICAL);
				Drawable btnRlBg = mySharedPreferences
						.getSjqxButtonBgDrawable();
				itemLinearLayout.setBackgroundDrawable(btnRlBg);

				itemLinearLayout.addView(
						btn,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));

				RelativeLayout.LayoutParams rowRLLayoutParams = new RelativeLayout.LayoutParams(
						mySharedPreferences.dp2px(140),
						mySharedPreferences.dp2px(74));
				rowRLLayoutParams.leftMargin = mySharedPreferences.dp2px(10);
				rowRLLayoutParams.topMargin = mySharedPreferences.dp2px(10);
				rowRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
						RelativeLayout.TRUE);
				rowRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
						RelativeLayout.TRUE);
				itemLinearLayout.setGravity(Gravity.CENTER);
				rowRelativeLayout.addView(itemLinearLayout,
						rowRLLayoutParams);
				rowRelativeLayout.setGravity(Gravity.CENTER);
				tableRow.addView(rowRelativeLayout, rowlp);

				sjqxglTableLayout.addView(tableRow);
			}
		} else {
			// Ten selections leave a full pending row with no add button, and it still has to be
			// added.
			if (tableRow != null) {
				sjqxglTableLayout.addView(tableRow);
			}
		}
	}
	
	
	/**
	 * 删除已选的市区县
	 * @param regionIndex
	 */
	private void sjqxglDel(String regionIndex) {
		// Deleting updates both the stored selection and, when needed, the current district, then
		// rebuilds the cards.
		final MySharedPreferences mySharedPreferences = this.mySharedPreferences;
		String splitFlag = mySharedPreferences.getSplitFlag();
		String defValue = mySharedPreferences.getDefValue();
		String qxStr = regionIndex;
		String oldQxStrs = mySharedPreferences.getSelectedQxs();
		// With a comma as separator, deleting "7" from "3,7,12" builds "3,12," and trimming gives
		// "3,12". Every matching piece and every empty piece is dropped.
		String[] oldQxArr = oldQxStrs.split(splitFlag);
		
		//开始删除选择的市区县
		StringBuffer valueSb = new StringBuffer();
		for (int i=0,len=oldQxArr.length; i<len; i++) {
			String oldQx = oldQxArr[i];
			if (!"".equals(oldQx)) {
				if (!qxStr.equals(oldQx)) {
					valueSb.append(oldQx).append(splitFlag);
				}
			}
		}
		// Dropping only the last character assumes the separator is a single character.
		String value = null;
		if (valueSb.length() > 0) {
			value = valueSb.substring(0, valueSb.length()-1);
		} else {
			value = valueSb.toString();
		}
		//设置选中的市区县
		mySharedPreferences.setSelectedQxs(value);
		// If the deleted district was the current one, the first remaining one takes its place;
		// when none remain, value is empty, "".split gives one empty string, and the default value
		// is stored instead.
		if (qxStr.equals(mySharedPreferences.getCurrentQx())) {
			String[] newQxArr = value.split(splitFlag);
			if (!"".equals(newQxArr[0])) {
				mySharedPreferences.setCurrentQx(newQxArr[0]);
			} else {
				mySharedPreferences.setCurrentQx(defValue);
			}
		}
		// The list is rebuilt, in place of the old rows, with the delete buttons shown, so the
		// user stays in delete mode.
		sjqxglTableLayout.removeAllViews();
		initSelectedQxData(true);
		
	}
	
	/**
	 * 测量view
	 * @param id
	 * @return
	 */
	private View getMeasuredView(int id) {
		// UNSPECIFIED specs let the view report its natural size, so getMeasuredWidth and
		// getMeasuredHeight work before layout; an unknown id leaves view null and measure throws.
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		View view = findViewById(id);
		view.measure(widthMeasureSpec, heightMeasureSpec);
		return view;
	}
	
	/**
	 * 创建TextView
	 * @param context
	 * @param text
	 * @param textColor
	 * @param bgColor
	 * @param textSize
	 * @param padding
	 * @param lp
	 * @param ems
	 * @return
	 */
	private TextView getTextView(Context context, String text,
								int textColor, int bgColor, int textSize,
								int padding, LinearLayout.LayoutParams lp, int ems) {
		TextView tv = new TextView(context);
		tv.setText(text);
		// The width in pixels is set from the same number as the text size, and the text size is
		// in sp, the default unit of setTextSize(float).
		tv.setWidth(textSize);
		tv.setTextColor(textColor);
		tv.setTextSize(textSize);
		// Padding and the margins below are raw pixels, not dp.
		tv.setPadding(padding, padding, padding, padding);
		lp.setMargins(5, 5, 5, 5);
		tv.setLayoutParams(lp);
		tv.setGravity(Gravity.LEFT);
		// An ems of 0 keeps the default width instead of fixing it to that many em widths; the
		// same rule holds in getLeftTextView.
		if (ems != 0) {
			tv.setEms(ems);
		}
		return tv;
	}

	/**
	 * 创建TextView
	 * @param context
	 * @param text
	 * @param textColor
	 * @param bgColor
	 * @param textSize
	 * @param padding
	 * @param ems
	 * @return
	 */
	private TextView getLeftTextView(Context context, String text,
			int textColor, int bgColor, int textSize, int padding, int ems) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setText(text);
		tv.setTextColor(textColor);
		// The size is set in sp, so it follows the user's font scale; padding stays in raw pixels.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		tv.setPadding(padding, padding, padding, padding);
		if (ems != 0) {
			tv.setEms(ems);
		}
		return tv;
	}
	
	/**
	 * 获取屏幕尺寸信息
	 * @return
	 */
	private DisplayMetrics getMetrics() {
		// Throws ClassCastException if the view was created with a context that is not an
		// Activity.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
	
	private void showGPS() {
		final MySharedPreferences mySharedPreferences = this.mySharedPreferences;
		String provider = LocationManager.NETWORK_PROVIDER;	//网络方式定位
		// Only the cached network fix is used and no update is requested; with no cached fix the
		// method returns without any message.
		Location location = locationManager.getLastKnownLocation(provider);
		if (location != null) {
			final String url = "http://api.map.baidu.com/geocoder?location=%f,%f&output=json&key=YOUR_BAIDU_MAP_KEY";
			final String downloadUrl = String.format(url, location.getLatitude(),
								   		 		     location.getLongitude());
			
			// Without a network only a toast is shown; the dialog and threads start only when
			// checkNet succeeds.
			boolean netFlag = CustomerProtocol.checkNet(context);
			if (!netFlag) {
				Toast.makeText(context, 
					mySharedPreferences.getcheckNetContent(), 
					Toast.LENGTH_SHORT).show();
			} else {
				// The dialog cannot be cancelled, so the handler's dismissal on the success or
				// timeout message is the only way it closes.
				sjqxglDialog = ProgressDialog.show(context, 
					mySharedPreferences.getGPSDialogMsgContent(), 
					mySharedPreferences.getGPSDialogTitleContent(), true, false);
				// A short-lived starter thread resets regionData, creates the loader and timer,
				// then starts the GPSThread that does the blocking download.
				new Thread() {
					public void run() {
						regionData = null;
						sjqxglLoader = new DownloadUtils(context, downloadUrl);
						// The timeout is scheduled before the worker starts, so its 5000 ms counts
						// from the start of the download.
						sjqxglTimer = new Timer();
						// 超时后通知界面
						sjqxglTimer.schedule(new TimerTask() {
							public void run() {
								Message message = handler.obtainMessage();
								message.obj = mySharedPreferences.getGPSThreadFlag();
								message.sendToTarget();
							}
						}, 5000);
						gpsThread = new GPSThread();
						gpsThread.start();
					};
				}.start();
			}
		}
	}
	
	/**
	 * Runs gpsData on its own thread; the flag set by stopThread is read only after gpsData
	 * returns.
	 */
	class GPSThread extends Thread {
		private boolean flag = true;
		public void stopThread(boolean flag) {
			this.flag = !flag;
			return;
		}
		@Override
		public void run() {
			// Toast.makeText in gpsData needs a Looper on the calling thread, which prepare
			// provides.
			Looper.prepare();
			gpsData();
			if (!flag) {
			}
		}
	}
	
	/**
	 * 地图定位
	 */
	private void gpsData() {
		final MySharedPreferences mySharedPreferences = this.mySharedPreferences;
		// Blocks this worker until the loader returns; the raw response is then toasted and
		// searched for a district id.
		regionData = sjqxglLoader.downloadData();
		String address = regionData;
		Toast.makeText(getContext(), address, Toast.LENGTH_LONG).show();
		// The first district id found inside the response text decides the result.
		int index = getIndexByGPS(address);
		
		// The message comes from the handler, so sendToTarget delivers it on the handler's thread,
		// where the toast and relabelling run.
		Message message = handler.obtainMessage();
		message.obj = mySharedPreferences.getGPSDataFlag();
		if (index != -1) {
			mySharedPreferences.setGPSAddress(String.valueOf(index));
			addSjqx(String.valueOf(index));
			message.what = 1;
		} else {
			message.what = 0;
		}
		message.sendToTarget();
	}
	
	private int getIndexByGPS(String content) {
		int index = -1;
		MySharedPreferences mySharedPreferences = this.mySharedPreferences;
		String[] sjqxArr = mySharedPreferences.getSpRegionIdArr();
		// Returns the first match in array order, so if entry 2 is "A" and entry 5 is "AB", text
		// containing "AB" gives 2.
		for (int i=0,len=sjqxArr.length; i<len; i++) {
			if (content.indexOf(sjqxArr[i]) != -1) {
				return i;
			}
		}
		return index;
	}
	
	/**
	 * 打开市区服数据选择
	 *
	 */
	private void initAllQxData() {
		// Rows are appended after whatever the table already holds; the table is not cleared here.
		MySharedPreferences mySharedPreferences = this.mySharedPreferences;
		String[] sjqxArr = mySharedPreferences.getSpRegionIdArr();
		ArrayList<String> sjqxList = new ArrayList<String>();
		for (int i=0,len=sjqxArr.length; i<len; i++) {
			sjqxList.add(sjqxArr[i]);
		}
		
		// Pads the list with empty names to a multiple of three so every row has three cells. With
		// 38 ids, 38 % 3 is 2, one blank is added, and 39 entries make 13 rows.
		if (sjqxList.size() % 3 == 1) {
			sjqxList.add("");
			sjqxList.add("");
		} else if (sjqxList.size() % 3 == 2) {
			sjqxList.add("");
		}
		int watchHeight = this.getMetrics().heightPixels;
		int watchWidth = this.getMetrics().widthPixels;
		// Row height is the screen height in pixels divided by the row count, 13 in the example
		// above; an empty id array gives 0 rows and an ArithmeticException.
		int h = watchHeight / (sjqxList.size() / 3);
		TableRow.LayoutParams lp = new TableRow.LayoutParams(watchWidth / 4, h);
		lp.setMargins(mySharedPreferences.dp2px(10), mySharedPreferences.dp2px(2), 
					  mySharedPreferences.dp2px(2), mySharedPreferences.dp2px(2));
		// The first row holds a single "GPS定位" text that starts showGPS.
		TableRow tableRow1 = new TableRow(context);
		TextView gpsTv = new TextView(context);
		gpsTv.setText("GPS定位");
		gpsTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showGPS();
			}
		});
		TableRow.LayoutParams gpsTvLP = new TableRow.LayoutParams(
					TableRow.LayoutParams.FILL_PARENT, 
					TableRow.LayoutParams.WRAP_CONTENT);
		gpsTvLP.setMargins(mySharedPreferences.dp2px(8), 
							mySharedPreferences.dp2px(1), 0, 0);
		tableRow1.addView(gpsTv, gpsTvLP);
		sjqxglTableLayout.addView(tableRow1);
		TableRow tableRow = null;
		for (int i=0,len=sjqxList.size(); i<len; i++) {
			if (i % 3 == 0) {
				if (tableRow != null) {
					sjqxglTableLayout.addView(tableRow);
				}
				tableRow = new TableRow(context);
				tableRow.setGravity(Gravity.CENTER);
			}
			LinearLayout itemLinearLayout = new LinearLayout(context);
			TextView tv = new TextView(context);
			// The cell's position is its district index, the same index form stored in the
			// selection and used as preference keys.
			String qx = String.valueOf(i);
			// Both branches use the same text colour; only a selected cell gets the selected
			// background.
			if (this.isAddSjqx(qx)) {
				tv.setTextColor(Color.parseColor("#ececec"));
				Drawable btnBgDrawable = mySharedPreferences
						.getSelectedBgDrawable();
				tv.setBackgroundDrawable(btnBgDrawable);
			} else {
				tv.setTextColor(Color.parseColor("#ececec"));
			}
			// Two-character names get spaces inserted, widening them on screen.
			String qxStr = sjqxList.get(i);
			if ("忠县".equals(qxStr)) {
				qxStr = "忠    县";
			} else if ("开县".equals(qxStr)) {
				qxStr = "开    县";
			}
			tv.setText(qxStr);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tv.setPadding(mySharedPreferences.dp2px(5), 0, 0, 0);
			tv.setTag(qx);
			// Blank padding cells add nothing, but every tap still relabels the radio buttons.
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView tv = (TextView) v;
					if (!"".equals(((String) tv.getText()).trim())) {
						addSjqx(String.valueOf(tv.getTag()));
					}
					showRegionButtons();
				}
			});
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, mySharedPreferences.dp2px(5),
					mySharedPreferences.dp2px(2));
			tv.setGravity(Gravity.CENTER_VERTICAL);
			itemLinearLayout.addView(tv, layoutParams);
			tableRow.addView(itemLinearLayout, lp);
		}

		// The last row is added here because rows are otherwise added only when the next one
		// starts.
		if (tableRow != null) {// 添加剩余的内容
			sjqxglTableLayout.addView(tableRow);
		}
	}
	
	
	/**
	 * 判断市区县是否已被选中
	 * @param qx
	 * @return
	 */
	private boolean isAddSjqx(String qx) {
		MySharedPreferences mySharedPreferences = this.mySharedPreferences;
		String selectedQxs = mySharedPreferences.getSelectedQxs();
		String splitFlag = mySharedPreferences.getSplitFlag();
		// An exact match against each split piece; a stored default value matches no index unless
		// it equals that index.
		String[] selectedQxArr = selectedQxs.split(splitFlag);
		for (int i=0,len=selectedQxArr.length; i<len; i++) {
			if (qx.equals(selectedQxArr[i])) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Adds an index to the stored selection, up to ten entries and without duplicates.
	 */
	private void addSjqx(String qxFlag) {
		final MySharedPreferences mySharedPreferences = this.mySharedPreferences;
		String oldQxStrs = mySharedPreferences.getSelectedQxs();//已选择的市区县
		StringBuffer valueSb = new StringBuffer();
		// With 10 already stored and a new entry, the stored selection is kept as it is.
		String value = oldQxStrs;
		// A default value means nothing is stored yet, so the new index alone becomes the
		// selection.
		if (!mySharedPreferences.getDefValue().equals(oldQxStrs)) {
			String splitFlag = mySharedPreferences.getSplitFlag();//分隔字符
			String[] qxArr = oldQxStrs.split(splitFlag);//转变成数组
			int len = qxArr.length;//数组长度
			boolean flag = true;//判断是否有重复的属性
			// Each existing piece is copied back with a trailing separator; with a comma, "3,7"
			// becomes "3,7," before the check below.
			for (int i=0; i<len; i++) {
				if (qxArr[i].equals(qxFlag)) {
					flag = false;
				}
				valueSb.append(qxArr[i]).append(splitFlag);
			}
			// A new index is appended when fewer than ten are stored: "3,7," plus "12" gives
			// "3,7,12".
			if (flag) {
				//逐个向数组中添加选择的市区县
				if (len < 10) {
					value = valueSb.append(qxFlag).toString();
				}
			} else {
				// A duplicate ends the old list with a trailing separator, and trimming one
				// character restores it: adding "7" to "3,7" gives back "3,7".
				value = valueSb.substring(0, valueSb.length() - 1);
			}
		} else {
			value = valueSb.append(qxFlag).toString();
		}
		
		mySharedPreferences.setSelectedQxs(value);	//设置选择的市区县
	}
	
	/**
	 * Called after every change to the selection; it only relabels the radio buttons.
	 */
	private void showRegionButtons() {
		initSjwqData();
	}
	
	/**
	 * 获取区域数据
	 */
	private void checkRegionData() {
		MySharedPreferences mySharedPreferences = this.mySharedPreferences;
		String defValue = mySharedPreferences.getDefValue();
		
		String flag = mySharedPreferences.getCheckDownloadRegionDataFlag();
		Log.d("TAG", "checkRegionData: "+flag);
		
		// Downloads only while the stored flag equals the default; getRegionData changes the flag
		// first, so later checks skip until it is reset.
		if (defValue.equals(flag)) {
			String downloadUrl = mySharedPreferences.getDownloadRegionDataUrl();
			getRegionData(downloadUrl);
		}
	}
	
	private void getRegionData(final String downloadUrl) {
		final MySharedPreferences mySharedPreferences = this.mySharedPreferences;
		// The flag is written in both branches, so its state after this call tells whether a
		// download is under way.
		boolean netFlag = CustomerProtocol.checkNet(context);//检查网络
		if (!netFlag) {
			Toast.makeText(context, mySharedPreferences.getcheckNetContent(), 
					Toast.LENGTH_SHORT).show();
			mySharedPreferences.setCheckDownloadRegionDataFlag(
					mySharedPreferences.getDefValue());	//检查下载区县信息标记
		} else {
			// The flag is set before downloading so that later checks do not start a second
			// download. Without a network, or when the response cannot be read, it is reset to
			// the default, so the next check tries again.
			mySharedPreferences.setCheckDownloadRegionDataFlag(
					mySharedPreferences.getCheckDownloadRegionDataFlagStr());
			// Shown before the threads start; the first handler message dismisses it.
			sjqxglDialog = ProgressDialog.show(context, mySharedPreferences.getPDialogMsgContent(), 
											   mySharedPreferences.getPDialogTitleContent(), true, false);
			// Same pattern as showGPS: a starter thread resets regionData, creates the loader and
			// a 5000 ms timeout, then starts the worker.
			new Thread() {
				public void run() {
					regionData = null;
					sjqxglLoader = new DownloadUtils(context, downloadUrl);
					sjqxglTimer = new Timer();
					sjqxglTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							Message message = handler.obtainMessage();
							message.obj = mySharedPreferences.getDownloadThreadFlag();
							message.sendToTarget();
						}
					}, 5000);
					downloadThread = new DownloadThread();
					downloadThread.start();
				};
			}.start();
		}
	}
	
	/**
	 * Runs updateRegionData off the UI thread; the flag set by stopThread is read only after the
	 * work returns.
	 */
	class DownloadThread extends Thread {
		private boolean flag = true;
		
		public void stopThread(boolean flag) {
			this.flag = !flag;
			return;
		}
		@Override
		public void run() {
			// Prepared for the same reason as in GPSThread, so Android calls that need a Looper
			// can run on this thread.
			Looper.prepare();
			updateRegionData();
			if (!flag) {
			}
		}
	}
	
	/**
	 * Runs on DownloadThread; it stores one preference entry per known district and signals the
	 * handler when all records are read.
	 */
	private void updateRegionData() {
		regionData = sjqxglLoader.downloadData();
		if (regionData != null) {
			JSONObject jsonObject = null;
			try {
				// A body that is not a JSON object leaves jsonObject null, which resets the
				// download flag below.
				jsonObject = new JSONObject(regionData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jsonObject != null) {// 数据解析成功时
				try {	
					// The timer is cancelled only when the response has no "error" member and all
					// its records were read. Otherwise the 5000 ms timeout message still arrives and
					// closes the dialog.
					if (!jsonObject.has("error")) {
						MySharedPreferences mySharedPreferences = this.mySharedPreferences;
						final String[] sjqxArr = mySharedPreferences.getSpRegionIdArr();
						String splitFlag = mySharedPreferences.getSplitFlag();
						// A missing "RegionMenu" array or missing record key throws JSONException;
						// the catch then nulls jsonObject, but records stored before the failure
						// remain.
						JSONArray RegionMenu = jsonObject.getJSONArray("RegionMenu");
						for (int i=0,len=RegionMenu.length(); i<len; i++) {
							JSONObject object = RegionMenu.getJSONObject(i);
							String regionName = object.getString("regionName");
							// A record is kept only when its regionName contains one of the
							// district ids; the first match in array order is used.
							int index = getRegionIndex(regionName, sjqxArr);
							StringBuffer sb = new StringBuffer();
							// Seven fields are joined with no trailing separator, in the order
							// initSelectedQxData reads them back by position.
							sb.append(object.getString("absUnit")).append(splitFlag);
							sb.append(object.getString("absValue")).append(splitFlag);
							sb.append(object.getString("rateUnit")).append(splitFlag);
							sb.append(object.getString("rateValue")).append(splitFlag);
							sb.append(object.getString("regionId")).append(splitFlag);
							sb.append(regionName).append(splitFlag);
							sb.append(object.getString("time"));
							if (-1 != index) {
								mySharedPreferences.put(String.valueOf(index), sb.toString());
							}
						}
						// Here this is the view itself, the same monitor the handler locks with
						// MySjqxglView.this.
						synchronized (this) {
							if (sjqxglTimer != null) {
								sjqxglTimer.cancel();
								sjqxglTimer = null;
							}
						}
						// The data message follows the timer's cancellation, so the handler sees
						// success without a timeout.
						Message message = handler.obtainMessage();
						message.obj = mySharedPreferences.getDownloadDataFlag();
						message.sendToTarget();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Clearing jsonObject here routes a failure partway through the records into
					// the reset below.
					jsonObject = null;
				}
			}
			// A response that cannot be read is downloaded again at the next check, and the
			// timeout then shows the network tip.
			if (jsonObject == null) {
				regionData = null;
				mySharedPreferences.setCheckDownloadRegionDataFlag(mySharedPreferences.getDefValue());
			}
		}
	}
	
	/**
	 * Matches in the opposite direction from a plain lookup: the downloaded name must contain the
	 * district id, and the first hit wins.
	 */
	private int getRegionIndex(String regionName, String[] sjqxArr) {
		int index = -1;
		for (int i=0,len=sjqxArr.length; i<len; i++) {
			String sjqx = sjqxArr[i];
			if (regionName.indexOf(sjqx) != -1) {
				return i;
			}
		}
		return index;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean flag = true;
		// Only touches on this view itself are handled; for any other view the method returns
		// true.
		if (v instanceof MySjqxglView) {
			switch (event.getAction()) {
			// Returning false for the down event lets the clickable view's own handling take it,
			// which keeps the MOVE events coming.
			case MotionEvent.ACTION_DOWN:
				startPositionY = event.getY();
				flag = false;
				isShow = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// 上滑超过一定距离时返回
				final float currentPositionY = event.getY();
				// The finger must move more than 50 px above its start. Down at y = 400 and a move
				// to 340 gives -60, which is below -50, so the host is called once.
				if (currentPositionY - startPositionY < -MOVE_DIS) {
					if (!isShow) {
						myRelativeLayout.sjqxglBack();
						isShow = true;
					}
				}
			}
		}
		// Every event other than ACTION_DOWN on this view returns true and is consumed, ACTION_UP
		// included.
		return flag;
	}
}
