/*
 * 替身：ShareSDK 社交分享库的简单替身（该库在这里取不到）。只有应用调用的成员；
 * 初始化与停止不需要做任何事。
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	
	public static void initSDK(Context context) {
	}
	
	public static void stopSDK(Context context) {
	}
}
