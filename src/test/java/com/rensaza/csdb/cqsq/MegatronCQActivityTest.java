/*
 * Tests the splash activity without the server base class. On first start it writes icon names
 * into the preference file named by zt_icon_sp, and a delayed task opens the tabs and finishes the
 * splash unless it was closed first. Time is moved forward on the paused main looper rather than
 * waited for.
 */
package com.rensaza.csdb.cqsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.rensaza.csdb.cqsq.business.TabHostActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** 启动页首次运行保存专题图标名，5秒后打开标签页并关闭自己 */
@RunWith(RobolectricTestRunner.class)
public class MegatronCQActivityTest {

	@Test
	public void firstRunStoresIconNamesThenOpensTabsAfterFiveSeconds() {
		MegatronCQActivity splash = Robolectric.buildActivity(MegatronCQActivity.class).setup().get();
		SharedPreferences sp = splash.getSharedPreferences(splash.getString(R.string.zt_icon_sp), Context.MODE_PRIVATE);
		assertEquals("yes", sp.getString("isMemory", null));
		// 35 entries in all, counting the isMemory flag.
		assertEquals(35, sp.getAll().size());
		assertEquals("zt_dqsczz", sp.getString(splash.getString(R.string.zt_dqsczz_mc), null));
		assertEquals("zt_jiuye", sp.getString(splash.getString(R.string.zt_jiuye_mc), null));

		// 4900 ms is just under the delay and 4900 + 200 passes it, which brackets the five-second
		// mark.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(TabHostActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	/** 延时之内退出广播关闭了启动页：5秒到时不再打开标签页 */
	@Test
	public void splashClosedWithinTheDelayOpensNoTabs() {
		ActivityController<MegatronCQActivity> controller = Robolectric.buildActivity(MegatronCQActivity.class).setup();
		MegatronCQActivity splash = controller.get();
		// The ExitApp broadcast finishes the splash. It is destroyed before 1000 + 4200 ms passes
		// five seconds, which checks that the delayed start is dropped.
		splash.sendBroadcast(new Intent("ExitApp"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(splash.isFinishing());
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4200));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
