/*
 * Tests the progress-data and yearly-data tabs, which share one page flow: a theme list, an
 * expandable list of categories whose indicators are fetched on first expansion, and a graph page.
 * walk drives one tab through every page, region change and back path using that tab's expected
 * data. rowsAndRegionChange and the error tests rewrite a server data file first. Every click and
 * region pick is followed by settle, so worker downloads and their main-thread callbacks finish
 * before anything is asserted.
 */
package com.rensaza.csdb.cqsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.rensaza.csdb.cqsq.business.TabHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 进度数据与年度数据两个标签页，专题 → 分类 → 指标 → 统计图，逐页返回，切换区县重新加载 */
@RunWith(RobolectricTestRunner.class)
public class QueryJdNdsjTest extends AppTestSupport {

	@Test
	public void jdsjWalksThemesCategoriesIndicatorsAndGraph() {
		// Arguments: the tab button, the icon of the second theme, the first two themes, the first
		// theme's categories, its first two indicators, and the newest value after picking
		// region_rb2 and then region_rb0.
		walk(R.id.radio_button1, R.drawable.zt_gsgy, new String[] {"地区生产总值", "规模以上工业"},
				new String[] {"生产总值", "产业结构"}, new String[] {"地区生产总值", "第一产业增加值"}, "726.82", "371.79");
	}

	@Test
	public void ndsjWalksThemesCategoriesIndicatorsAndGraph() {
		walk(R.id.radio_button2, R.drawable.zt_ny, new String[] {"人口", "农业"},
				new String[] {"人口总量", "人口变动"}, new String[] {"年末常住人口", "年末户籍人口"}, "126.39", "66.18");
	}

	/** 分类的指标请求得到 {"error":...}：列表保持原样，等待框照常关闭 */
	@Test
	public void categoryErrorLeavesListAsItWas() throws Exception {
		Activity page = openTab(R.id.radio_button1);
		click((ListView) page.findViewById(R.id.zt_list), 0);
		ExpandableListView lv = page.findViewById(R.id.expand_list);
		// 换用去掉“产业结构”分类的数据重启服务器，该分类的指标请求即答 {"error":"未知分类..."}
		restartServerWith("catalog.txt", text -> text.replaceAll("(?m)^(C\\|11|I)\\|1102\\|.*$", ""));
		// Group 1's indicators are requested only now, after the restart, so this is the request
		// that receives the error.
		click(lv, 1);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		assertEquals(2, a.getGroupCount());
		assertEquals("产业结构", a.getGroup(1));
		// The group keeps one child with empty text, the same single row a category shows in walk
		// before its indicators are fetched.
		assertEquals(1, a.getChildrenCount(1));
		assertEquals("", childText(lv, 1, 0));
	}

	/** 年度专题请求得到 {"error":...}（服务器已没有当前区县）：等待框到时关闭 */
	@Test
	public void themeErrorClosesTheDialogAtTimeout() throws Exception {
		// Starting the splash first stores the theme icon names, as openTab does.
		Robolectric.buildActivity(MegatronCQActivity.class).setup();
		TabHostActivity tabs = startTabs(new Intent(app, TabHostActivity.class));
		// Deletes the line for region 500103, the region the tabs start on, so the yearly theme
		// request for it fails.
		restartServerWith("regions.txt", text -> text.replaceAll("(?m)^500103\\|.*\n", ""));
		tabs.findViewById(R.id.radio_button2).performClick();
		settle();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		// A real five-second sleep, with the looper not advanced, carries the wait dialog past its
		// timeout. settle then runs what was posted.
		Thread.sleep(5000);
		settle();
		assertFalse(wait.isShowing());
	}

	@Test
	public void jdsjIndicatorRowsAndRegionChangeOnGraph() throws Exception {
		// The pattern captures the prefix of indicator 110202 under category 1102 and replaces its
		// name field with sameName.
		rowsAndRegionChange(R.id.radio_button1, "(?m)^(I\\|1102\\|110202)\\|[^|]*", "第一产业增加值", "地区生产总值", "726.82");
	}

	@Test
	public void ndsjIndicatorRowsAndRegionChangeOnGraph() throws Exception {
		rowsAndRegionChange(R.id.radio_button2, "(?m)^(I\\|2102\\|210202)\\|[^|]*", "年末户籍人口", "年末常住人口", "126.39");
	}

	/**
	 * 第二个分类的第二个指标改名为第一个分类里已有的指标名：它照样列在第二个分类下。
	 * 展开两个分类、收起第二个，再看第一个分类的指标时切换区县（万州区）：重取的是第一个分类，统计图换成新区县的数据。
	 */
	private void rowsAndRegionChange(int tab, String zbLine, String sameName, String zb, String wanzhou) throws Exception {
		restartServerWith("catalog.txt", text -> text.replaceAll(zbLine, "$1|" + sameName));
		Activity page = openTab(tab);
		click((ListView) page.findViewById(R.id.zt_list), 0);
		ExpandableListView lv = page.findViewById(R.id.expand_list);
		click(lv, 0);
		// getFlatListPosition turns a packed group or child position into the row index
		// performItemClick needs. After group 0 is expanded, group 1 sits below group 0's
		// children.
		click(lv, lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)));
		assertEquals(2, lv.getExpandableListAdapter().getChildrenCount(1));
		assertEquals(sameName, childText(lv, 1, 1));
		// Clicking group 1 again collapses it, leaving only group 0 expanded.
		click(lv, lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)));
		click(lv, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)));
		pickRegion(page, R.id.region_rb2);
		assertEquals(wanzhou, text(page, R.id.newestdata_textView));
		// The title ends with the first category's first indicator, which shows the refetch after
		// the region change used category 0 and not the same-named indicator under category 1.
		assertTrue(text(page, R.id.thememc_textView).endsWith(">" + zb));
		assertEquals(2, lv.getExpandableListAdapter().getChildrenCount(0));
	}

	private void walk(int tab, int icon, String[] themes, String[] categories, String[] zbs, String wanzhou, String yuzhong) {
		Activity page = openTab(tab);
		ListView ztLv = page.findViewById(R.id.zt_list);
		View head = page.findViewById(R.id.head_back);
		ExpandableListView lv = page.findViewById(R.id.expand_list);
		View graph = page.findViewById(R.id.graph_layout);
		View ztPage = page.findViewById(R.id.zt_list_layout);
		View lvPage = page.findViewById(R.id.expand_list_layout);
		// 第一页：专题及其图标
		assertEquals(3, ztLv.getAdapter().getCount());
		// Builds row 1 straight from the adapter, then checks its name and the resource its icon
		// drawable was created from.
		View row = ztLv.getAdapter().getView(1, null, ztLv);
		assertEquals(themes[1], text(row, R.id.firstzd_mc));
		assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.zd_icon)).getDrawable()).getCreatedFromResId());
		// 第一页切换区县（江北区）：重新加载专题
		Dialog before = ShadowDialog.getLatestDialog();
		pickRegion(page, R.id.region_rb1);
		// A different dialog object shows the region change started a new load, and it must
		// already be closed once settle returns.
		assertNotSame(before, ShadowDialog.getLatestDialog());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, ztLv.getAdapter().getCount());
		// 点专题：第二页显示其分类
		click(ztLv, 0);
		assertEquals(View.GONE, ztPage.getVisibility());
		assertEquals(View.VISIBLE, lvPage.getVisibility());
		assertEquals(View.VISIBLE, head.getVisibility());
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		assertEquals(2, a.getGroupCount());
		assertEquals(categories[0], a.getGroup(0));
		assertEquals(categories[1], a.getGroup(1));
		// 展开分类：取回其指标
		click(lv, 0);
		assertEquals(2, lv.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(zbs[1], childText(lv, 0, 1));
		// 第二页切换区县（万州区）：重新加载分类，指标待再次展开时获取
		pickRegion(page, R.id.region_rb2);
		// The region change replaces the adapter, and group 0 holds one row again until it is
		// expanded.
		assertNotSame(a, lv.getExpandableListAdapter());
		assertEquals(1, lv.getExpandableListAdapter().getChildrenCount(0));
		click(lv, 0);
		assertEquals(zbs[0], childText(lv, 0, 0));
		// 点指标：统计图页
		click(lv, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)));
		assertEquals(View.VISIBLE, graph.getVisibility());
		assertEquals(View.GONE, lvPage.getVisibility());
		assertEquals(themes[0] + ">" + zbs[0], text(page, R.id.thememc_textView));
		assertEquals(wanzhou, text(page, R.id.newestdata_textView));
		// 第三页切换区县（渝中区）：重新取指标并重画
		pickRegion(page, R.id.region_rb0);
		assertEquals(yuzhong, text(page, R.id.newestdata_textView));
		// 返回键：统计图 → 分类
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, graph.getVisibility());
		assertEquals(View.VISIBLE, lvPage.getVisibility());
		// 再进统计图，标题返回键：统计图 → 分类 → 专题
		click(lv, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)));
		assertEquals(themes[0] + ">" + zbs[1], text(page, R.id.thememc_textView));
		head.performClick();
		assertEquals(View.GONE, graph.getVisibility());
		assertEquals(View.VISIBLE, lvPage.getVisibility());
		// The second header click goes from categories back to themes, where the header is
		// INVISIBLE rather than GONE.
		head.performClick();
		settle();
		assertEquals(View.VISIBLE, ztPage.getVisibility());
		assertEquals(View.GONE, lvPage.getVisibility());
		assertEquals(View.INVISIBLE, head.getVisibility());
		// 返回键：分类 → 专题
		click(ztLv, 1);
		assertEquals(View.VISIBLE, lvPage.getVisibility());
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();
		assertEquals(View.VISIBLE, ztPage.getVisibility());
		// Three themes are still listed after going back from a second theme.
		assertEquals(3, ztLv.getAdapter().getCount());
	}

	/** 像应用那样：启动页先保存专题图标名，再打开标签页并点底部按钮 */
	private Activity openTab(int tab) {
		Robolectric.buildActivity(MegatronCQActivity.class).setup();
		TabHostActivity tabs = startTabs(new Intent(app, TabHostActivity.class));
		tabs.findViewById(tab).performClick();
		settle();
		return current(tabs);
	}

	/** 在标题栏上向下拖出区县选择器（第二、三页没有区县按钮），点选一个区县 */
	private void pickRegion(Activity page, int rb) {
		// A drag down the header's middle from y 2 to y 80 within 20 ms opens the region picker;
		// then the region button is clicked and the page settles.
		View header = page.findViewById(R.id.myRelativeLayout);
		float x = header.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		header.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 2, 0));
		header.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 80, 0));
		header.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, 80, 0));
		page.findViewById(rb).performClick();
		settle();
	}

	private void click(ListView lv, int position) {
		// Passes null as the row view and 0 as the id.
		lv.performItemClick(null, position, 0);
		settle();
	}

	private static String childText(ExpandableListView lv, int group, int child) {
		// Builds the child view from the adapter with no convertView, so its text can be read
		// whether or not the row is on screen.
		View v = lv.getExpandableListAdapter().getChildView(group, child, false, null, lv);
		return text(v, R.id.TextView001);
	}
}
