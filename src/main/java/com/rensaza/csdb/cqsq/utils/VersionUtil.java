/*
 * Reads this app's version name from the package manager and returns an empty string if the
 * package lookup throws NameNotFoundException.
 */
package com.rensaza.csdb.cqsq.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 版本信息
 */
public class VersionUtil {
	
	/** 获取本应用的版本名称 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
