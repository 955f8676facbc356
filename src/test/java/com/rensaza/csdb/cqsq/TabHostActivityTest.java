package com.rensaza.csdb.cqsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.TabHost;

import com.rensaza.csdb.cqsq.business.MoreActivity;
import com.rensaza.csdb.cqsq.business.QueryJdsjActivity;
import com.rensaza.csdb.cqsq.business.QueryNdsjActivity;
import com.rensaza.csdb.cqsq.business.QueryWdsjActivity;
import com.rensaza.csdb.cqsq.business.QueryZxfbActivity;
import com.rensaza.csdb.cqsq.business.SearchActivity;
import com.rensaza.csdb.cqsq.business.TabHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 标签切换、退出、无网络提示 */
@RunWith(RobolectricTestRunner.class)
public class TabHostActivityTest extends AppTestSupport {

	@Test
	public void radioButtonsAndSearchButtonSelectTheirTabs() {
		TabHostActivity tabs = startTabs(new Intent(app, TabHostActivity.class));
		TabHost host = (TabHost) tabs.findViewById(R.id.slide_tabhost);
		assertTrue(current(tabs) instanceof QueryZxfbActivity);
		int[] buttons = {R.id.radio_button1, R.id.radio_button2, R.id.radio_button3, R.id.radio_button4, R.id.radio_button0};
		Class<?>[] screens = {QueryJdsjActivity.class, QueryNdsjActivity.class, QueryWdsjActivity.class, MoreActivity.class, QueryZxfbActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			tabs.findViewById(buttons[i]).performClick();
			// 切换时新页面滑入
			assertNotNull(host.getCurrentView().getAnimation());
			settle();
			assertEquals(screens[i], current(tabs).getClass());
		}
		current(tabs).findViewById(R.id.sjqxHeadSearchBtn).performClick();
		settle();
		assertEquals(5, host.getCurrentTab());
		assertTrue(current(tabs) instanceof SearchActivity);
	}

	@Test
	public void backOnFirstPageAsksThenOkClosesEveryScreen() {
		TabHostActivity tabs = startTabs(new Intent(app, TabHostActivity.class));
		Activity zxfb = current(tabs);
		tabs.findViewById(R.id.radio_button1).performClick();
		settle();
		Activity jdsj = current(tabs);
		tabs.findViewById(R.id.radio_button0).performClick();
		settle();
		// 返回键经标签页交给当前页面的窗口
		zxfb.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.confirm_exit), shadowOf(dialog).getMessage());
		assertFalse(tabs.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(tabs.isFinishing());
		assertTrue(zxfb.isFinishing());
		assertTrue(jdsj.isFinishing());
	}

	@Test
	public void withoutNetworkTheScreenSaysSo() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).clearAllNetworks();
		startTabs(new Intent(app, TabHostActivity.class));
		assertEquals(app.getString(R.string.checkNet), ShadowToast.getTextOfLatestToast());
	}
}
