package com.rensaza.csdb.cqsq;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.rensaza.csdb.cqsq.business.SearchActivity;
import com.rensaza.csdb.cqsq.business.TabHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 搜索——输入关键字列出服务器结果，无结果行不可打开，点击结果打开统计图，清除按钮清空输入 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends AppTestSupport {

	@Test
	public void searchListsHitsOpensGraphAndClears() throws Exception {
		TabHostActivity tabs = startTabs(new Intent(app, TabHostActivity.class));
		current(tabs).findViewById(R.id.sjqxHeadSearchBtn).performClick();
		settle();
		SearchActivity search = current(tabs);
		EditText box = (EditText) search.findViewById(R.id.searchbox);
		ListView list = (ListView) search.findViewById(R.id.search_result);
		View clear = search.findViewById(R.id.btn_clear);
		View graph = search.findViewById(R.id.graph_layout);

		box.setText("生产");
		settle();
		assertEquals(1, list.getChildCount());
		assertEquals("地区生产总值", text(list.getChildAt(0), R.id.indicatrixName));
		assertEquals("进度数据>地区生产总值>生产总值(当季值)", text(list.getChildAt(0), R.id.ztSxNameTv));
		assertEquals(View.VISIBLE, clear.getVisibility());

		// 点击结果打开统计图，返回键回到结果列表
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		assertEquals(View.VISIBLE, graph.getVisibility());
		assertEquals("地区生产总值>地区生产总值", text(graph, R.id.thememc_textView));
		assertEquals("371.79", text(graph, R.id.newestdata_textView));
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(View.GONE, graph.getVisibility());

		// 没有结果的词只给出一行提示，点击不打开任何页面
		box.setText("工资");
		settle();
		assertEquals(1, list.getCount());
		assertEquals(search.getString(R.string.search_no_result), text(list.getChildAt(0), R.id.indicatrixName));
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		assertEquals(View.GONE, graph.getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_container).getVisibility());

		clear.performClick();
		settle();
		assertEquals("", box.getText().toString());
		assertEquals(View.GONE, clear.getVisibility());
		assertEquals(0, list.getCount());
	}
}
