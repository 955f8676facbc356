/*
 * Builds a loading dialog from the waiting_dialog layout, showing a title, an image running
 * waiting_dialog_animation and a message line that setMessage can replace later.
 */
package com.rensaza.csdb.cqsq.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensaza.csdb.cqsq.R;

public class CustomerWaitDialog extends Dialog {

	public CustomerWaitDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomerWaitDialog(Context context) {
		super(context);
	}
	
	/**重新 setMessage*/
	public void setMessage(String msg) {
		tipTextView.setText(msg);
	}

	/**得到自定义的progressDialog（每个对话框有自己的提示文字）*/
	private TextView tipTextView;
	public static CustomerWaitDialog createLoadingDialog(Context context, String titleStr, String msg) {
		// 首先得到整个View
		View v = LayoutInflater.from(context).inflate(R.layout.waiting_dialog, null);
		// 获取整个布局
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		// 页面中的LoadingView
		TextView titleTextView = (TextView) v.findViewById(R.id.waite_dialog_title);
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		// 提示文字
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		
		titleTextView.setText(titleStr);
		
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.waiting_dialog_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);// 设置加载信息

		CustomerWaitDialog waitingDialog = new CustomerWaitDialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		// Keeps the message view on the dialog, so later setMessage calls change the text shown.
		waitingDialog.tipTextView = tipTextView;
		// 设置是否可以按键退出
		waitingDialog.setCancelable(false);
		waitingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		return waitingDialog;
	}

}
