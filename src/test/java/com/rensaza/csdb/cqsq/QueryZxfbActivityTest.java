/*
 * Tests the latest-release page, which the tab activity shows first. openLatestReleases runs
 * before each test and keeps the page and its list. Rows are read as lines of name, absolute value
 * and year-on-year change. The tests cover the server's rows, changing region by picker and by
 * fling, the graph page and its tools, and what happens when the server stops or its data is
 * rewritten.
 */
package com.rensaza.csdb.cqsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.rensaza.csdb.cqsq.business.QueryZxfbActivity;
import com.rensaza.csdb.cqsq.business.TabHostActivity;
import com.rensaza.csdb.cqsq.utils.MySharedPreferences;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 最新发布：列表、切换区县、指标统计图、统计图工具 */
@RunWith(RobolectricTestRunner.class)
public class QueryZxfbActivityTest extends AppTestSupport {

	/**
	 * Set before every test. A test that reopens the tabs must read the list again from the new
	 * page.
	 */
	private QueryZxfbActivity zxfb;
	private ListView list;

	@Before
	public void openLatestReleases() {
		TabHostActivity tabs = startTabs(new Intent(app, TabHostActivity.class));
		zxfb = current(tabs);
		list = (ListView) zxfb.findViewById(R.id.zxfbList);
	}

	/** 各行的“名称|绝对值|同比” */
	private String rows() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			sb.append(text(row, R.id.indicatrixName)).append('|').append(text(row, R.id.indicatrixValueAbs))
					.append('|').append(text(row, R.id.indicatrixValueTongbi)).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void currentRegionsLatestReleasesComeFromTheServer() throws Exception {
		assertEquals(38, new MySharedPreferences(app).getSpRegionNameArr().length);
		assertEquals("渝中区", text(zxfb, R.id.currentSjqxTitle));
		assertEquals("2025年4季度", text(zxfb, R.id.dataTime));
		assertEquals("地区生产总值(亿元)|371.79|+4.2\n规模以上工业总产值(亿元)|227.41|+8.4\n"
				+ "规模以上工业增加值(亿元)|56.09|+6.0\n固定资产投资(亿元)|193.19|+3.7\n房地产开发投资(亿元)|83.25|-5.2\n", rows());

		// 服务器上本区县已没有最新发布：重新打开时列表为空
		restartServerWith("values.txt", text -> text.replaceAll("(?m)^\\d+\\|500103\\|.*\\n", ""));
		// The tabs are reopened to reload the page. Its adapter count, not the child count, shows
		// that no rows were loaded.
		list = (ListView) ((QueryZxfbActivity) current(startTabs(new Intent(app, TabHostActivity.class)))).findViewById(R.id.zxfbList);
		assertEquals(0, list.getAdapter().getCount());
	}

	/** 横向快速滑动列表：从 x 滑到 x + dx */
	private void fling(int x, int dx) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
		// The move comes at 40 % of the distance and the up at the full distance, all within 20
		// ms. For example fling(300, -260) goes 300 → 196 → 40, fast enough to count as a fling.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx * 4 / 10, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, 100, 0));
		settle();
	}

	@Test
	public void pickerAndFlingChangeRegion() throws Exception {
		String first = rows();
		// 万州区房地产开发投资的最新值为负：列表保留负号
		restartServerWith("values.txt", text -> text.replace("146.50 158.35", "146.50 -158.35"));
		zxfb.findViewById(R.id.sjqxsHeadBtn).performClick();
		// The picker content exists while the picker is open and is gone from the hierarchy after
		// a choice, so findViewById then returns null.
		assertNotNull(zxfb.findViewById(R.id.sjqxgl_content));
		zxfb.findViewById(R.id.region_rb2).performClick();
		settle();
		assertNull(zxfb.findViewById(R.id.sjqxgl_content));
		assertEquals("万州区", text(zxfb, R.id.currentSjqxTitle));
		assertTrue(rows().startsWith("地区生产总值(亿元)|726.82|"));
		assertTrue(rows().contains("房地产开发投资(亿元)|-158.35|"));

		// 向左快速滑动列表：切到已选区县中的下一个
		fling(300, -260);
		assertEquals("大渡口区", text(zxfb, R.id.currentSjqxTitle));
		assertTrue(!rows().equals(first));

		// 服务器不答：5秒到时等待框关闭，提示数据错误，滑动又能切换区县
		server.stop();
		// A rightward fling starts a switch whose download the stopped server cannot answer.
		fling(40, 260);
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		Thread.sleep(5000);
		settle();
		assertFalse(wait.isShowing());
		assertEquals(app.getString(R.string.data_error), ShadowToast.getTextOfLatestToast());
		// After the timeout, a left fling is handled again and lands on the region shown before
		// the failed fling.
		fling(300, -260);
		assertEquals("大渡口区", text(zxfb, R.id.currentSjqxTitle));
	}

	/** 点一行打开它的统计图 */
	private View openGraph() {
		// Clicking the first row's absolute-value cell opens the graph and hides the first page
		// with GONE.
		list.getChildAt(0).findViewById(R.id.indicatrixValueAbs).performClick();
		settle();
		View graph = zxfb.findViewById(R.id.graph_layout);
		assertEquals(View.VISIBLE, graph.getVisibility());
		assertEquals(View.GONE, zxfb.findViewById(R.id.firstLayout).getVisibility());
		return graph;
	}

	@Test
	public void rowOpensGraphPage() {
		View graph = openGraph();
		assertEquals("地区生产总值>地区生产总值", text(graph, R.id.thememc_textView));
		assertEquals("371.79", text(graph, R.id.newestdata_textView));
		assertEquals("(2025年4季度)", text(graph, R.id.newesttime_textView));
		assertEquals(app.getString(R.string.bar_graph_html), shadowOf((WebView) graph.findViewById(R.id.zb_webView)).getLastLoadedUrl());
		// The graph's table has 12 rows.
		assertEquals(12, ((ListView) graph.findViewById(R.id.graph_zb_list)).getAdapter().getCount());
		zxfb.findViewById(R.id.head_back).performClick();
		settle();
		assertEquals(View.GONE, graph.getVisibility());

		// 另一指标的下载失败：打开的是空页面，不是上一个指标
		server.stop();
		list.getChildAt(1).findViewById(R.id.indicatrixValueAbs).performClick();
		settle();
		assertEquals(View.VISIBLE, graph.getVisibility());
		assertEquals("", text(graph, R.id.thememc_textView));
		assertEquals("", text(graph, R.id.newestdata_textView));
	}

	@Test
	public void graphTools() {
		View graph = openGraph();
		WebView web = (WebView) graph.findViewById(R.id.zb_webView);
		// 同比：折线图
		graph.findViewById(R.id.sxtb_textView).performClick();
		// Year-on-year switches to the line graph and shows 4.2, the first row's +4.2 column
		// without its sign.
		assertEquals(app.getString(R.string.line_graph_html), shadowOf(web).getLastLoadedUrl());
		assertEquals("4.2", text(graph, R.id.newestdata_textView));
		// 图、表切换
		graph.findViewById(R.id.graphListImage).performClick();
		assertEquals(View.VISIBLE, graph.findViewById(R.id.graph_list_layout).getVisibility());
		assertEquals(View.GONE, graph.findViewById(R.id.webivew_layout).getVisibility());
		graph.findViewById(R.id.graphListImage).performClick();
		assertEquals(View.VISIBLE, graph.findViewById(R.id.webivew_layout).getVisibility());
		// 指标解释的打开与关闭
		graph.findViewById(R.id.zbjsImage).performClick();
		assertTrue(text(zxfb, R.id.zbdesc_textView).startsWith("按市场价格计算"));
		// 在解释文字上向右划关闭
		View desc = zxfb.findViewById(R.id.zbdesc_textView);
		long t = SystemClock.uptimeMillis();
		// A 90-pixel move to the right on the explanation text, with no up event, is enough to
		// remove the explanation layout.
		desc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		desc.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 10, 0));
		assertNull(zxfb.findViewById(R.id.zbjs_detail_layout));
		// 收藏一次，再收藏提示已收藏
		graph.findViewById(R.id.scImage).performClick();
		assertEquals(app.getString(R.string.sc_sucess), ShadowToast.getTextOfLatestToast());
		graph.findViewById(R.id.scImage).performClick();
		assertEquals(app.getString(R.string.already_sc_zb), ShadowToast.getTextOfLatestToast());
		// 分享：截图文件与分享选择器
		File capture = new File("mnt/sdcard/com.rensaza.csdb.cq/graph_capture2.png");
		capture.delete();
		graph.findViewById(R.id.fxImage).performClick();
		assertTrue(capture.length() > 0);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(app.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
