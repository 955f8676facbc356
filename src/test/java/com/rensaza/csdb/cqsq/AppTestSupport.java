/*
 * Common base for the Robolectric tests. Before each test it gives the activity thread a system
 * context and starts a StatServer on the port taken from the app's online URL, serving
 * stubs/server/data; after the test it stops that server. Its shadows restore the real TabHost and
 * TabSpec behaviour and answer the sandbox package name query. Helpers open the tab activity,
 * reach its current child page, read TextView text, and pump the main looper while worker threads
 * finish.
 */
package com.rensaza.csdb.cqsq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.rensaza.csdb.cqsq.business.TabHostActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.function.UnaryOperator;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import server.StatServer;

/**
 * 测试的共同准备：服务器替身运行在应用设置的端口上，TabHost 用真实实现，
 * 让标签页里的各个页面真正启动（Robolectric 宿主上的几处状态由这里补上）。
 */
@Config(shadows = {AppTestSupport.RealTabHost.class, AppTestSupport.RealTabSpec.class,
		AppTestSupport.SandboxPackageManager.class})
public abstract class AppTestSupport {

	/** 不声明方法的影子类：TabHost 恢复真实行为 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// Like RealTabHost, this shadow declares no methods, so the real TabSpec code runs.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(className = "android.app.ApplicationPackageManager")
	public static class SandboxPackageManager extends ShadowApplicationPackageManager {
		/**
		 * Returns a fixed package name for the SDK sandbox query.
		 */
		@Implementation
		protected String getSdkSandboxPackageName() {
			return "com.android.sdksandbox";
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected StatServer server;
	protected Application app;

	@Before
	public void startHostAndServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Set by reflection because mSystemContext is a private field of the activity thread.
		ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext", app.getBaseContext());
		String base = app.getString(R.string.online_android_url);
		int port = Integer.parseInt(base.replaceAll(".*:(\\d+)/.*", "$1"));
		server = StatServer.start(port, new File("stubs/server/data"));
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** 换用改过一个文件的数据目录，在同一端口上重启服务器 */
	protected void restartServerWith(String fileName, UnaryOperator<String> edit) throws Exception {
		File dir = tmp.newFolder();
		// Copies every data file into a new temporary folder. Only the file named fileName goes
		// through edit; the rest are copied unchanged.
		for (File f : new File("stubs/server/data").listFiles()) {
			String text = Files.readString(f.toPath());
			Files.writeString(new File(dir, f.getName()).toPath(), f.getName().equals(fileName) ? edit.apply(text) : text);
		}
		// The port is read before stopping, so the restarted server listens where the app's fixed
		// URL still points.
		int port = server.getPort();
		server.stop();
		server = StatServer.start(port, dir);
	}

	/** 像启动页那样打开标签页，等最新发布页的下载做完 */
	protected TabHostActivity startTabs(Intent intent) {
		TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class, intent).setup().get();
		settle();
		return tabs;
	}

	/** 标签页当前显示的页面（Robolectric 的 getParent 只答测试设给它的父页面） */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T current(TabHostActivity tabs) {
		Activity child = tabs.getLocalActivityManager().getCurrentActivity();
		shadowOf(child).setParent(tabs);
		return (T) child;
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 等工作线程的下载做完：隔一会儿让主线程处理一次消息 */
	protected void settle() {
		// Twenty rounds of a 50 ms sleep give worker threads about one second of real time. Each
		// idle runs whatever they have posted to the main looper, and an interrupt fails the test.
		for (int i = 0; i < 20; i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}
}
