/*
 * Tests the my-data tab in one scenario. Favourites are made from the latest-release page, then
 * listed, opened while the server is down, and deleted through the long-press editing mode. Rows
 * are read through the list's child views, so all of them must be laid out on screen.
 */
package com.rensaza.csdb.cqsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.rensaza.csdb.cqsq.business.QueryWdsjActivity;
import com.rensaza.csdb.cqsq.business.QueryZxfbActivity;
import com.rensaza.csdb.cqsq.business.TabHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** 我的数据——列出收藏，离线查看统计图，长按进入编辑，选中删除，未选删除退出编辑 */
@RunWith(RobolectricTestRunner.class)
public class QueryWdsjActivityTest extends AppTestSupport {

	@Test
	public void favouritesListShowDeleteChosen() {
		TabHostActivity tabs = startTabs(new Intent(app, TabHostActivity.class));
		QueryZxfbActivity zxfb = current(tabs);
		// 在最新发布里依次打开前三个指标的统计图并收藏
		for (int i = 0; i < 3; i++) {
			ListView zxfbList = (ListView) zxfb.findViewById(R.id.zxfbList);
			zxfbList.getChildAt(i).findViewById(R.id.indicatrixName).performClick();
			settle();
			zxfb.findViewById(R.id.graph_layout).findViewById(R.id.scImage).performClick();
			zxfb.findViewById(R.id.head_back).performClick();
			settle();
		}

		((RadioButton) tabs.findViewById(R.id.radio_button3)).performClick();
		settle();
		QueryWdsjActivity wdsj = current(tabs);
		ListView list = (ListView) wdsj.findViewById(R.id.sc_list);
		assertEquals("地区生产总值|规模以上工业总产值|规模以上工业增加值", names(list));
		// The subtitle joins the data kind, the indicator name and the region with ">".
		assertEquals("进度>地区生产总值>渝中区", text(list.getChildAt(0), R.id.sc_zd1));

		// 服务器停掉后点击收藏，统计图来自本地存储
		server.stop();
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		View graph = wdsj.findViewById(R.id.graph_layout);
		assertEquals(View.VISIBLE, graph.getVisibility());
		assertEquals("地区生产总值>地区生产总值>渝中区", text(graph, R.id.thememc_textView));
		assertEquals("371.79", text(graph, R.id.newestdata_textView));
		wdsj.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(View.VISIBLE, wdsj.findViewById(R.id.list_layout).getVisibility());

		// 长按进入编辑：显示删除按钮和选择框；选中第一、三行，确认后删除
		View delete = wdsj.findViewById(R.id.deletesc_button);
		list.getChildAt(1).performLongClick();
		idle();
		assertEquals(View.VISIBLE, delete.getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.selectIcon).getVisibility());
		// While editing, item clicks select rows; rows 0 and 2 are picked here.
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		list.performItemClick(list.getChildAt(2), 2, 0);
		idle();
		delete.performClick();
		// Rows are removed only after the confirm dialog's positive button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("规模以上工业总产值", names(list));
		assertEquals(View.INVISIBLE, delete.getVisibility());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.selectIcon).getVisibility());

		// 未选中任何行就删除：退出编辑，不删除，也不弹确认框
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		list.getChildAt(0).performLongClick();
		idle();
		delete.performClick();
		idle();
		assertSame(confirm, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(View.INVISIBLE, delete.getVisibility());
		assertEquals("规模以上工业总产值", names(list));
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.selectIcon).getVisibility());
	}

	/**
	 * Joins the names of the rows on screen with "|", for example three rows give "a|b|c". Rows
	 * scrolled out of view are not included.
	 */
	private static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			sb.append(i == 0 ? "" : "|").append(text(list.getChildAt(i), R.id.sczb_mc));
		}
		return sb.toString();
	}
}
