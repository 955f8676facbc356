/*
 * Header bar that shows the current region title and opens a region selector panel, MySjqxglView,
 * from a button or from a downward drag on the bar. The hosting context must be an Activity
 * implementing SjqxglHeadListener. The host is told through onHeadBack and onSjqxglBack when the
 * user goes back or the current region changes. State lives in MySharedPreferences: the current
 * entry, the list of selected entries and, keyed by the activity class name, the entry that was
 * current when the selector opened. sjqxglShow must run before sjqxglBack, since it sets the
 * container and the panel that sjqxglBack removes.
 */
package com.rensaza.csdb.cqsq.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensaza.csdb.cqsq.R;
import com.rensaza.csdb.cqsq.business.QueryZxfbActivity;
import com.rensaza.csdb.cqsq.business.SearchActivity;
import com.rensaza.csdb.cqsq.business.TabHostActivity;

public class MyRelativeLayout extends RelativeLayout implements View.OnClickListener, MySjqxglViewListener, View.OnTouchListener {
	
	private Animation showHeadAction;
	private Animation hideHeadAction;
	
	/**
	 * Minimum downward drag, in touch event units, before the selector opens.
	 */
	private static final int MOVE_DIS = 50;
	private static final String TAG = "MyRelativeLayout";
	private float startPositionY;
	/**
	 * Set once the selector has opened during the current drag, so further MOVE events do not open
	 * it again; cleared on each DOWN.
	 */
	private boolean isShow = false;
	
	private TextView currentSjqxTitle;// 定义文本框显示：当前市区县标题
	private Button sjqxsHeadBtn, head_back;// 定义切换地市区县按钮
	private Button sjqxHeadSearchBtn;// 搜索基础信息标题栏按钮

	private MySharedPreferences mySharedPreferences;

	private SjqxglHeadListener sjqxglHead;

	private Context context;
	private String activityName;

	/**
	 * Grandparent of this bar; the selector panel is added to it and removed from it.
	 */
	FrameLayout contentContainer;
	MySjqxglView mySjqxglView;

	public MyRelativeLayout(Context context) {
		super(context);
		init(context);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		
		mySharedPreferences = new MySharedPreferences(context);
		LayoutInflater.from(context).inflate(R.layout.sjqx_head, this);

		sjqxsHeadBtn = (Button) findViewById(R.id.sjqxsHeadBtn);
		sjqxsHeadBtn.setOnClickListener(this);
		head_back = (Button) findViewById(R.id.head_back);
		head_back.setOnClickListener(this);
		sjqxHeadSearchBtn = (Button) findViewById(R.id.sjqxHeadSearchBtn);
		sjqxHeadSearchBtn.setOnClickListener(this);
		currentSjqxTitle = (TextView) findViewById(R.id.currentSjqxTitle);

		// Throws ClassCastException unless the context implements SjqxglHeadListener.
		sjqxglHead = (SjqxglHeadListener) context;
		// The activity class name is the preference key for the entry that was current when the
		// selector opened.
		activityName = context.getClass().getName();

		initAnimation();
		
		setOnTouchListener(this);
	}
	
	private void hideButton() {
		// Only SearchActivity hides the switch and search buttons; the back button is hidden in
		// every case.
		if(context instanceof QueryZxfbActivity) {
			sjqxsHeadBtn.setVisibility(View.VISIBLE);
			sjqxHeadSearchBtn.setVisibility(View.VISIBLE);
		} else if(context instanceof SearchActivity) {
			sjqxsHeadBtn.setVisibility(View.GONE);
			sjqxHeadSearchBtn.setVisibility(View.GONE);
		} else {
			sjqxsHeadBtn.setVisibility(View.VISIBLE);
			sjqxHeadSearchBtn.setVisibility(View.VISIBLE);
		}
		head_back.setVisibility(View.GONE);
	}

	private void initAnimation() {
		// 加载地市区县选择视图的显示与隐藏动画
		showHeadAction = AnimationUtils.loadAnimation(context, R.anim.push_top_in);
		hideHeadAction = AnimationUtils.loadAnimation(context, R.anim.push_top_out);
	}

	public Button getButtonHeadBack() {
		return head_back;
	}

	// 用于刷新当前页面显示
	public void refreshMyRelativeLayout() {
		setTitle(); // 切换当前地市区县显示
		initLeftRight();
		hideButton();
		// Removes the content view with id sjqxgl_content from the activity; when it sits inside a
		// MySjqxglView, the whole wrapper is removed instead.
		View view = ((Activity) context).findViewById(R.id.sjqxgl_content);
		if (view != null) {
			if (null != view.getParent()
					&& view.getParent() instanceof MySjqxglView) {
				MySjqxglView mySjqxglView = (MySjqxglView) view.getParent();
				ViewGroup viewGroup = (ViewGroup) mySjqxglView.getParent();
				viewGroup.removeView(mySjqxglView);
			} else {
				ViewGroup viewGroup = (ViewGroup) view.getParent();
				viewGroup.removeView(view);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sjqxsHeadBtn:
			sjqxglShow();
			break;
		case R.id.head_back:
			sjqxglHead.onHeadBack();
			break;
		case R.id.sjqxHeadSearchBtn: // 跳转到查询所有页
			Activity activity = (Activity) context;
			// The activity must be hosted by a TabHostActivity; check(-1) clears the radio
			// selection and tab 5 is then shown.
			TabHostActivity tabHostActivity = (TabHostActivity) activity.getParent();
			((RadioGroup) tabHostActivity.findViewById(R.id.main_radio)).check(-1);
			((CustomerTabHost) tabHostActivity.findViewById(R.id.slide_tabhost)).setCurrentTab(5);
			break;
		default:
			break;
		}
	}

	private void sjqxglShow() {
		// 获取添加的FrameLayout布局
		contentContainer = (FrameLayout) (this.getParent().getParent());
		
		String currentQx = mySharedPreferences.getCurrentQx();
		// Saves the entry that is current before the selector opens, so sjqxglBack can tell
		// whether it changed.
		mySharedPreferences.put(activityName, currentQx);

		// The panel is created once and reused on later openings.
		if (null == mySjqxglView) {
			mySjqxglView = new MySjqxglView(context);
		}
		mySjqxglView.setMyRelativeLayout(this);// 绑定自己
		mySjqxglView.setBackgroundResource(R.color.sjqxglContentBg);
		contentContainer.addView(mySjqxglView);
		mySjqxglView.startAnimation(showHeadAction);
		mySjqxglView.createSelectedQxView();
	}

	// 用于隐藏地市区县选择内容
	public void sjqxglBack() {
		mySjqxglView.startAnimation(hideHeadAction);
		contentContainer.removeView(mySjqxglView);
		refreshMyRelativeLayout();
		// 当前选取的市区县与打开选择前不同时，通知页面刷新
		String currentQx = mySharedPreferences.getCurrentQx();
		String activityQx = mySharedPreferences.get(activityName);
		// Notifies the host only when the selection changed while the selector was open.
		if (!currentQx.equals(activityQx)) {
			sjqxglHead.onSjqxglBack();
		}
	}

	// 地市区县切换
	public void changeQxTitle(int type) {
		String selectedQxList = mySharedPreferences.getSelectedQxs();
		String qxFlag = mySharedPreferences.getSplitFlag();
		// split takes the flag as a regular expression.
		String[] selectedQxArr = selectedQxList.split(qxFlag);
		int len = selectedQxArr.length;
		String currentQx = mySharedPreferences.getCurrentQx();
		int index = -1;
		boolean flag = true;
		// Finds the first position of the current entry in the selected list; flag stays true when
		// it is absent, and then nothing changes.
		for (int i = 0; i < len && flag; i++) {
			if (selectedQxArr[i].equals(currentQx)) {
				flag = false;
				index = i;
			}
		}
		if (!flag) {
			String newQx = null;
			Message msg = new Message();
			// Example: with selected entries 3, 7, 9 and 7 current (index 1), type 0 moves to 3
			// and sets what 3 because 3 is now first, while type 1 moves to 9 and sets what 5
			// because 9 is now last. A move that lands in the middle sets 4. At either end, or
			// with any other type, newQx stays null and no message is sent.
			if (type == 0 && index > 0) {// 切换前一个市区县
				newQx = selectedQxArr[index - 1];
				if (index == 1) {
					msg.what = 3;
				} else {
					msg.what = 4;
				}
			} else if (type == 1 && index < len - 1) {// 切换后一个市区县
				newQx = selectedQxArr[index + 1];
				if (index == len - 2) {
					msg.what = 5;
				} else {
					msg.what = 4;
				}
			}
			if (null != newQx) {
				mySharedPreferences.setCurrentQx(newQx);
				msg.obj = newQx;
				handler.sendMessage(msg);
			}
		}

	}

	/**
	 * Bound to the looper of the creating thread, so the title update and the host notification
	 * run after changeQxTitle returns. Every code sets the title the same way, and onSjqxglBack is
	 * called for any message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				setTitle();
				break;
			case 4:
				setTitle();
				break;
			case 5:
				setTitle();
				break;
			}

			sjqxglHead.onSjqxglBack();
		}
	};

	// 设置标题栏地市区县标题显示
	private void setTitle() {
		String currentQx = mySharedPreferences.getCurrentQx();
		String[] spRegionNameArr = mySharedPreferences.getSpRegionNameArr();
		String defValue = mySharedPreferences.getDefValue();
		
		String selectedQxs = mySharedPreferences.getSelectedQxs();
		String splitFlag = mySharedPreferences.getSplitFlag();

		StringBuffer title = new StringBuffer();
		// Entries are decimal indexes into spRegionNameArr. When no current entry is set but a
		// selection exists, the first selected entry becomes current and names the title; with
		// neither set, the title stays empty.
		if (currentQx.equals(defValue)) {
			// 防止当前没有选择地市，出现空格问题
			if (!selectedQxs.equals(defValue)) {
				String[] selectedQxArr = selectedQxs.split(splitFlag);
				title.append(spRegionNameArr[Integer.parseInt(selectedQxArr[0])]);
				mySharedPreferences.setCurrentQx(selectedQxArr[0]);
			}
		} else {
			title.append(spRegionNameArr[Integer.parseInt(currentQx)]);
		}
		currentSjqxTitle.setText(title.toString().replaceAll("\\s", "")); // 去掉title中所有空格
	}

	// 在已选区县中查找当前区县
	private void initLeftRight() {
		String currentQx = mySharedPreferences.getCurrentQx();
		String selectedQxs = mySharedPreferences.getSelectedQxs();
		String splitFlag = mySharedPreferences.getSplitFlag();
		String[] selectedQxArr = selectedQxs.split(splitFlag);
		int len = selectedQxArr.length;
		if (1 == len) {
			return;
		} else {
			boolean flag = true;
			for (int i = 0; i < len && flag; i++) {
				if (currentQx.equals(selectedQxArr[i])) {
					flag = false;
				}
			}
		}
	}
	
	// 隐藏自定义地市区县布局
	@Override
	public void hideMySjqxglView() {
		sjqxglBack();
	}
	
	// 处理滑动显示sjqxgl更多选项标题栏
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean isOnTouch = true;
		// Returning true for this view keeps MOVE events coming after DOWN; events for other views
		// are left unhandled.
		if (view instanceof MyRelativeLayout) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startPositionY = event.getY();
				isShow = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float currentPositionY = event.getY();
				// Example: DOWN at y 100 and MOVE at y 160 give 60, which is above 50, so the
				// selector opens once.
				float moveY = currentPositionY - startPositionY; // 向下滑动的距离
				if (moveY > MOVE_DIS && !isShow) { // 当向下滑动，滑动距离大于50才可以
					sjqxglShow();
					isShow = true;
				}
				break;
			}
		} else {
			isOnTouch = false;
		}
		return isOnTouch;
	}
	
	//添加指标显示headView
	public void showTitleForAddZbList() {
		sjqxsHeadBtn.setVisibility(View.GONE);
		head_back.setVisibility(View.VISIBLE);
		sjqxHeadSearchBtn.setVisibility(View.GONE);
	}
	
	//添加主体显示headView
	public void showTitleForAddZtList() {
		sjqxsHeadBtn.setVisibility(View.GONE);
		head_back.setVisibility(View.VISIBLE);
		sjqxHeadSearchBtn.setVisibility(View.GONE);
	}
	
	//展开列表页显示headView
	public void showTitleForAddExpandList() {
		sjqxsHeadBtn.setVisibility(View.GONE);
		head_back.setVisibility(View.VISIBLE);
		sjqxHeadSearchBtn.setVisibility(View.GONE);
	}
	
	//ZxfbGraphActivity页面显示headView
	public void showTitleForZxfbGraph() {
		sjqxsHeadBtn.setVisibility(View.GONE);
		head_back.setVisibility(View.VISIBLE);
		sjqxHeadSearchBtn.setVisibility(View.GONE);
	}
	
	//更多选项页显示headView
	public void showTitleForMore() {
		// Hides all three buttons, leaving only the region title, which it refreshes.
		sjqxsHeadBtn.setVisibility(View.GONE);
		head_back.setVisibility(View.GONE);
		setTitle();
		
		sjqxHeadSearchBtn.setVisibility(View.GONE);
	}
}
