/*
 * Runs the app under Robolectric and prints the visible text of each screen in turn: first the
 * splash activity, then the tab activity that the splash starts once five seconds of main-looper
 * time have passed.
 */
package com.rensaza.csdb.cqsq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensaza.csdb.cqsq.business.TabHostActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 启动应用（README 的启动命令）：启动页 → 标签页 → 最新发布，打印各屏显示的文字 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestSupport {

	@Test
	public void start() {
		MegatronCQActivity splash = Robolectric.buildActivity(MegatronCQActivity.class).setup().get();
		print("启动页", splash);
		// Five seconds of looper time lets the splash's delayed start run. getNextStartedActivity
		// then returns that intent, which startTabs opens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent next = shadowOf(splash).getNextStartedActivity();
		TabHostActivity tabs = startTabs(next);
		print("标签页", tabs);
	}

	static void print(String title, Activity activity) {
		System.out.println("==== " + title + "：" + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "");
	}

	/**
	 * Walks the view tree depth first. A view that is not VISIBLE is skipped together with its
	 * whole subtree, and non-empty TextView text is printed with one extra space of indent per
	 * level.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + " ");
			}
		}
	}
}
