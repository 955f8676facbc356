/*
 * 替身：ShareSDK 一键分享的简单替身（该库在这里取不到）。show 把文字和图片文件交给
 * Android 的分享选择器（ACTION_SEND）。
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class OnekeyShare {
	
	private String title;
	private String text;
	private String imagePath;
	
	/** 通知栏图标与标题；这里只用标题作选择器的标题 */
	public void setNotification(int icon, String title) {
		this.title = title;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	
	/** 静默分享：选择器之外没有编辑页面，这里无需处理 */
	public void setSilent(boolean silent) {
	}
	
	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.putExtra(Intent.EXTRA_TEXT, text);
		if (imagePath != null && new File(imagePath).exists()) {
			send.setType("image/*");
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		} else {
			send.setType("text/plain");
		}
		Intent chooser = Intent.createChooser(send, title);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
