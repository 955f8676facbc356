/*
 * Opens the fourth tab and checks that the title shows the installed version name. Both entries
 * into the description replace the title list with the detail layout, and either the back key or
 * the header back button brings the list back.
 */
package com.rensaza.csdb.cqsq;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.rensaza.csdb.cqsq.business.MoreActivity;
import com.rensaza.csdb.cqsq.business.TabHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 更多——标题带清单里的版本名，点击打开软件说明，返回键和头部返回都回到第一页 */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest extends AppTestSupport {

	@Test
	public void versionTitleDescriptionAndBack() {
		TabHostActivity tabs = startTabs(new Intent(app, TabHostActivity.class));
		((RadioButton) tabs.findViewById(R.id.radio_button4)).performClick();
		settle();
		MoreActivity more = current(tabs);
		assertEquals("重庆统计数据(1.0)", text(more, R.id.more_software_desc_title));
		View headBack = more.findViewById(R.id.head_back);

		more.findViewById(R.id.more_title_layout2).performClick();
		assertSecondPage(more, true);
		assertEquals(View.VISIBLE, headBack.getVisibility());
		more.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertSecondPage(more, false);

		more.findViewById(R.id.more_soft_desc_tv).performClick();
		assertSecondPage(more, true);
		headBack.performClick();
		assertSecondPage(more, false);
		assertEquals(View.GONE, headBack.getVisibility());
	}

	/**
	 * The two layouts are always checked as a pair: on the second page the title list is GONE and
	 * the detail is VISIBLE, and on the first page it is the reverse.
	 */
	private static void assertSecondPage(MoreActivity more, boolean second) {
		assertEquals(second ? View.GONE : View.VISIBLE, more.findViewById(R.id.more_title_layout).getVisibility());
		assertEquals(second ? View.VISIBLE : View.GONE, more.findViewById(R.id.desc_detail_layout1).getVisibility());
	}
}
