/*
 * Checks a server for a newer app version when a broadcast arrives. If one exists and the app is
 * in the foreground, it opens UpdateSoftDialogActivity with the new version name and download
 * path. onReceive builds the request URL from string resources and starts a worker thread that
 * posts to it, but only when CustomerProtocol reports a network. The worker hands the raw response
 * to checkUpdateHandler in a Message, so parsing, the version comparison and the activity launch
 * all run on the handler's looper thread. handleMessage must set newVersionNameStr before
 * isLatestVersionApk reads it.
 */
package com.rensaza.csdb.cqsq.utils;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.rensaza.csdb.cqsq.R;
import com.rensaza.csdb.cqsq.business.UpdateSoftDialogActivity;
import com.rensaza.csdb.cqsq.utils.http.CustomerProtocol;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateSoftWareReceiver extends BroadcastReceiver{
	/**
	 * context and intent are saved in onReceive for the handler, which runs after onReceive has
	 * returned; the received intent is later reused as the launch intent.
	 */
	protected Context context;
	protected Intent intent;
	protected static String YES = "yes";
	protected static String NO = "no";
	protected String url = "";
	protected static final String TAG = "CheckUpdateSoftWareReceiver";
	protected SharedPreferences sp = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context.getApplicationContext();
		this.intent = intent;
		
		// The URL is the base resource, then the check path, then the suffix resource, joined with
		// no separator added.
		url = context.getResources().getString(R.string.online_android_url)+context.getResources().getString(R.string.check_update_soft_url);
		String urlSuffix = context.getResources().getString(R.string.online_suffix);
		url += urlSuffix;
		
		boolean b = CustomerProtocol.checkNet(context);
		//判断是否有网络
		if(b) {
			checkUpdateFromServer();
		}
	}
	
	private void checkUpdateFromServer() {
		Thread thread = new Thread() {
			public void run() {
				String response = null;
				 try {
					 // The looper is told to quit before Looper.loop() at the end, so the loop only
					 // handles what is already queued and the thread then ends.
					 Looper.prepare();
					 response = CustomerProtocol.post(url);
					 Log.e("CheckUpdateSoftWareReceiver", "response====" + response);
				 } catch (Exception e) {
					 Log.w("CheckUpdateSoftWareReceiver", e.getMessage());
				 } finally {
					 Message message = new Message();
					 Bundle data = new Bundle();
					 // response stays null when the post throws, and the handler ignores a null
					 // result, so a failed request ends with no dialog.
					 data.putSerializable("result", response);
					 message.setData(data);
					 checkUpdateHandler.sendMessage(message);
					 Looper.myLooper().quitSafely();
                     Looper.loop();
				 }
			}
		};
		thread.start();
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates this receiver, so
	 * handleMessage never runs on the worker thread.
	 */
	private Handler checkUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			System.out.println("check update return responseStrOfServer=======" + msg.getData().getString("result"));
			if (msg.getData().getString("result") != null) {
				String responseStrOfServer = msg.getData().getString("result");
				if (responseStrOfServer == null || responseStrOfServer.equals("")) {
					return;
				}
				ActivityManager am = null;
				ComponentName cn = null;
				String versionPath = null;
				try {
					am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
					// Reads the top activity of the most recent task, used below so the update
					// dialog is not opened over itself.
					ActivityManager.RunningTaskInfo cinfo = am.getRunningTasks(1).get(0);
					cn = cinfo.topActivity;
					Log.e("currentactivity", cn.getClassName());
					
					JSONObject jsonObj = new JSONObject(responseStrOfServer);
					newVersionNameStr = jsonObj.getString("versionNumber");
					versionPath = jsonObj.getString("versionPath");//新版本下载路径
					Log.e("get version from server.....","newVersionNameStr===" + newVersionNameStr);
				} catch (JSONException e) {
					// Without both version fields there is nothing to compare.
					e.printStackTrace();
					return;
				}
				
				// It goes on only when the installed version is older and a process named like the
				// package_name resource is in the foreground.
				if (!isLatestVersionApk()) {
					String appPakageName = context.getResources().getString(R.string.package_name);
					boolean b = isAppOnForeground(am);
					if (b) {
						// Skips the launch when the update dialog is already on top, so repeated
						// broadcasts do not stack dialogs.
						if(!cn.getClassName().trim().equals(appPakageName + ".business.UpdateSoftDialogActivity")) {
							intent.setClass(context.getApplicationContext(), UpdateSoftDialogActivity.class);
							// NEW_TASK is needed because the activity is started from the
							// application context rather than from an activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Bundle bundle = new Bundle();
							bundle.putString("newVersionName", newVersionNameStr);
							bundle.putString("versionPath", versionPath);//传递下载路径
							intent.putExtras(bundle);
							context.getApplicationContext().startActivity(intent);
							Log.i(TAG, "有更新");
						}
					}
				}
			}
		}
	};
	
	private String newVersionNameStr;
	/**
	 * Versions compare part by part as numbers: "1.10" is newer than "1.9".
	 */
	private boolean isLatestVersionApk() {
		// Example: server "1.2" and installed "1.2.1" are not equal, their shared parts match and
		// compareVersion returns 2 - 3 = -1, so the app counts as latest.
		String nowVersionName = getVisionName();
		//新版本等于或小于当前版本时，视为已是最新版本
		if (newVersionNameStr.equals(nowVersionName)
				|| compareVersion(newVersionNameStr, nowVersionName) < 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/** 按“.”分段比较版本号，数字段位数多者大，位数相同时逐字比较 */
	private static int compareVersion(String a, String b) {
		String[] as = a.split("\\."), bs = b.split("\\.");
		for (int i = 0; i < Math.min(as.length, bs.length); i++) {
			// Example: for "1.10" against "1.9" the second parts differ in length, 2 - 1 = 1, so a
			// is newer; only the sign of the result matters.
			int c = as[i].length() != bs[i].length() ? as[i].length() - bs[i].length() : as[i].compareTo(bs[i]);
			if (c != 0) {
				return c;
			}
		}
		// When all shared parts match, the version with more parts is the larger one.
		return as.length - bs.length;
	}
	
	/** 获取当前版本号 */
	private String getVisionName() {
		PackageManager pm = context.getPackageManager();
		String versionName = null;
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null when the package lookup fails.
		return versionName;
	}

	public boolean isAppOnForeground(ActivityManager activityManager) {
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        
        boolean b = false;
        // Scans every process without stopping early; any matching foreground process makes the
        // result true.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
        	String appPakageName = context.getResources().getString(R.string.package_name);
            if (appProcess.processName.equals(appPakageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            	//当前应用程序处于前台
            	b = true;
            }
        }
        Log.i(TAG, "isAppOnForeground b======" + b);
        return b;
    }
	
}
