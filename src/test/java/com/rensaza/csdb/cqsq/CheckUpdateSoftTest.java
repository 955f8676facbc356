/*
 * Tests the update check. Opening the tabs schedules a repeating alarm; the test replays the
 * alarm's broadcast to the receiver, and the activity the receiver starts shows whether the server
 * version from meta.txt was judged newer than the installed one. The dialog tests then check that
 * each button cancels the alarm.
 */
package com.rensaza.csdb.cqsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.rensaza.csdb.cqsq.business.TabHostActivity;
import com.rensaza.csdb.cqsq.business.UpdateSoftDialogActivity;
import com.rensaza.csdb.cqsq.utils.CheckUpdateSoftWareReceiver;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** 更新检查的闹钟广播到达接收器，服务器有新版本时弹出更新对话框 */
@RunWith(RobolectricTestRunner.class)
public class CheckUpdateSoftTest extends AppTestSupport {

	/**
	 * Set by fireUpdateAlarm and reused by openDialog, so openDialog must only be called after
	 * fireUpdateAlarm in the same test.
	 */
	private ShadowAlarmManager.ScheduledAlarm alarm;

	/** 最新发布页定下的闹钟到时，像闹钟服务那样发出它的广播 */
	private Intent fireUpdateAlarm() throws Exception {
		TabHostActivity tabs = startTabs(new Intent(app, TabHostActivity.class));
		Activity zxfb = current(tabs);
		// Before the broadcast, the activity manager shadow is given one running task whose top
		// activity is TabHostActivity.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, TabHostActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		alarm = shadowOf(alarmManager(zxfb)).getNextScheduledAlarm();
		assertEquals(5000, alarm.getIntervalMs());
		// 系统投递的是闹钟意图的副本（接收器会改动收到的意图）
		app.sendBroadcast(new Intent(shadowOf(alarm.operation).getSavedIntent()));
		settle();
		// Returns null when the receiver started no activity; sameVersionOpensNoDialog relies on
		// this.
		return shadowOf(app).getNextStartedActivity();
	}

	private static AlarmManager alarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	/** Robolectric 按 Context 分别记闹钟：把应用的闹钟放进对话框的 Context，好看它是否被取消 */
	private UpdateSoftDialogActivity openDialog(Intent dialogIntent) {
		UpdateSoftDialogActivity dialog = Robolectric.buildActivity(UpdateSoftDialogActivity.class, dialogIntent).setup().get();
		// Registers the captured alarm again under the dialog's AlarmManager with the same
		// PendingIntent. getNextScheduledAlarm there then becomes null only if the dialog cancels
		// that intent.
		alarmManager(dialog).setRepeating(AlarmManager.RTC_WAKEUP, alarm.triggerAtTime, alarm.interval, alarm.operation);
		return dialog;
	}

	@Test
	public void newerVersionOpensDialogWhoseButtonsCancelTheAlarm() throws Exception {
		Intent dialogIntent = fireUpdateAlarm();
		assertEquals(UpdateSoftDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
		assertEquals("1.1", dialogIntent.getStringExtra("newVersionName"));
		String path = dialogIntent.getStringExtra("versionPath");
		assertEquals("http://127.0.0.1:8765/download/cqsq-1.1.apk", path);

		UpdateSoftDialogActivity dialog = openDialog(dialogIntent);
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		Intent view = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(path, view.getDataString());
		// OK opens a VIEW intent for the download path and cancels the alarm, but leaves the
		// dialog running.
		assertNull(shadowOf(alarmManager(dialog)).getNextScheduledAlarm());
		assertTrue(!dialog.isFinishing());

		// A second dialog, given its own copy of the alarm, tests the cancel button, which both
		// cancels the alarm and finishes the dialog.
		UpdateSoftDialogActivity second = openDialog(dialogIntent);
		second.findViewById(R.id.dialog_button_cancle).performClick();
		assertNull(shadowOf(alarmManager(second)).getNextScheduledAlarm());
		assertTrue(second.isFinishing());
	}

	/** 同一版本不弹对话框；检查完后检查线程结束 */
	@Test
	public void sameVersionOpensNoDialog() throws Exception {
		// Replaces everything between "version|" and the next "|" in meta.txt with 1.0, the
		// installed version name that MoreActivityTest sees in the title.
		restartServerWith("meta.txt", text -> text.replaceAll("version\\|[^|]*\\|", "version|1.0|"));
		assertNull(fireUpdateAlarm());
		// Scans the stack of every live thread. No frame may come from the receiver class or its
		// nested or anonymous classes, whose names share its prefix, so the check thread must
		// already have ended.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				assertFalse(frame.getClassName().startsWith(CheckUpdateSoftWareReceiver.class.getName()));
			}
		}
	}

	/** 版本号按数值比较：已装 1.9，服务器 1.10 是新版本 */
	@Test
	public void versionsCompareAsNumbers() throws Exception {
		restartServerWith("meta.txt", text -> text.replaceAll("version\\|[^|]*\\|", "version|1.10|"));
		// The installed version becomes 1.9. Compared as text, "1.10" sorts below "1.9" because
		// '1' < '9', so the dialog intent shows the parts are compared as numbers (10 > 9).
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
		assertEquals("1.10", fireUpdateAlarm().getStringExtra("newVersionName"));
	}
}
