/*
 * Builds the app's main screen: an ActivityGroup that loads six activities as tabs of a
 * CustomerTabHost and switches among them from a radio group. The first five tabs are tagged with
 * string resources, and onCheckedChanged selects them by the same strings, so each radio id maps
 * to one tag. The screen also finishes on an ExitApp broadcast, registered in onCreate and
 * unregistered in onDestroy, and hides the soft keyboard when a touch lands outside the focused
 * text field.
 */
package com.rensaza.csdb.cqsq.business;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.rensaza.csdb.cqsq.R;
import com.rensaza.csdb.cqsq.utils.CustomerTabHost;

public class TabHostActivity extends ActivityGroup implements
		RadioGroup.OnCheckedChangeListener {
	private CustomerTabHost mHost;
	private RadioGroup radioGroup;
	/**
	 * SearchActivity sends the ExitApp broadcast from its exit dialog; receiving it finishes this
	 * host.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintabs);

		initTabApp();
		radioGroup = (RadioGroup) findViewById(R.id.main_radio);
		radioGroup.setOnCheckedChangeListener(this);// 设置监听
		// 获取传递过来的Bundle
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// showIndex is passed straight to onCheckedChanged as a radio id, so it must be one of
			// the radio button ids; a missing key reads as 0, and -1 skips the switch. The radio
			// button itself is not checked in this path.
			int pageIndex = bundle.getInt("showIndex");
			if (pageIndex != -1)
				onCheckedChanged(radioGroup, pageIndex);
		} else {
			radioGroup.check(R.id.radio_button0);// 初始化加载第一个
		}
		// 注册广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction("ExitApp");
		registerReceiver(broadcastReceiver, filter);
	}

	public void initTabApp() {
		Log.i("tabhost", this.findViewById(R.id.slide_tabhost).toString());
		mHost = (CustomerTabHost) findViewById(R.id.slide_tabhost);
		// The tab host must be set up with the local activity manager before any tab whose content
		// is an Intent can be added.
		mHost.setup(getLocalActivityManager());


		// 打开动画效果
		mHost.setOpenAnimation(true);

		// 添加查询的tab
		mHost.addTab(mHost
				.newTabSpec(getResources().getString(R.string.textView_zxfb))
				.setIndicator(getResources().getString(R.string.textView_zxfb))
				.setContent(new Intent(this, QueryZxfbActivity.class)));

		mHost.addTab(mHost
				.newTabSpec(getResources().getString(R.string.textView_jdsj))
				.setIndicator(getResources().getString(R.string.textView_jdsj))
				.setContent(new Intent(this, QueryJdsjActivity.class)));

		mHost.addTab(mHost
				.newTabSpec(getResources().getString(R.string.textView_ndsj))
				.setIndicator(getResources().getString(R.string.textView_ndsj))
				.setContent(new Intent(this, QueryNdsjActivity.class)));

		mHost.addTab(mHost
				.newTabSpec(getResources().getString(R.string.textView_wdsj))
				.setIndicator(getResources().getString(R.string.textView_wdsj))
				.setContent(new Intent(this, QueryWdsjActivity.class)));
		mHost.addTab(mHost
				.newTabSpec(getResources().getString(R.string.textView_more))
				.setIndicator(getResources().getString(R.string.textView_more))
				.setContent(new Intent(this, MoreActivity.class)));

		// The search tab is tagged with a literal rather than a resource, and no radio case below
		// selects it.
		mHost.addTab(mHost
				.newTabSpec("搜索").setIndicator("search")
						.setContent(new Intent(this, SearchActivity.class)));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ids outside the five cases leave the current tab unchanged.
		switch (checkedId) {
		case R.id.radio_button0:
			mHost.setCurrentTabByTag(getResources().getString(
					R.string.textView_zxfb));
			break;
		case R.id.radio_button1:
			mHost.setCurrentTabByTag(getResources().getString(
					R.string.textView_jdsj));
			break;

		case R.id.radio_button2:
			mHost.setCurrentTabByTag(getResources().getString(
					R.string.textView_ndsj));
			break;
		case R.id.radio_button3:
			mHost.setCurrentTabByTag(getResources().getString(
					R.string.textView_wdsj));
			break;
		case R.id.radio_button4:
			mHost.setCurrentTabByTag(getResources().getString(
					R.string.textView_more));
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {

			View v = getCurrentFocus();

			// Only touch-down events are checked, and the event is always passed on afterwards, so
			// the touch still reaches its view.
			if (isShouldHideInput(v, ev)) {

				hideSoftInput(v.getWindowToken());

			}

		}

		return super.dispatchTouchEvent(ev);

	}

	private boolean isShouldHideInput(View v, MotionEvent event) {

		if (v != null && (v instanceof EditText)) {

			int[] l = { 0, 0 };

			v.getLocationInWindow(l);

			// The field's window bounds are compared strictly; for a field at left 10 with width
			// 100, right is 110, so a touch at x 110 counts as outside and hides the keyboard.
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left

					+ v.getWidth();

			if (event.getX() > left && event.getX() < right

					&& event.getY() > top && event.getY() < bottom) {

				return false;

			} else {

				return true;

			}

		}

		// Any focused view that is not an EditText, or no focus at all, keeps the keyboard as it
		// is.
		return false;

	}

	private void hideSoftInput(IBinder token) {

		if (token != null) {

			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

			// HIDE_NOT_ALWAYS leaves a keyboard that was forced open by the user showing.
			im.hideSoftInputFromWindow(token,

					InputMethodManager.HIDE_NOT_ALWAYS);

		}

	}
}
