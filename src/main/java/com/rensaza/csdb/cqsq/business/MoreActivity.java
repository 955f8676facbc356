/*
 * Shows a two-page "more" screen. Page one is the title area, whose image, text and layout each
 * open page two, the description detail; its title text carries the app's version name. SHOWPAGE
 * records which page is visible and drives both the Back key and the header back button, and every
 * onResume returns to page one. A broadcast receiver, registered in onCreate and removed in
 * onDestroy, finishes the activity when the "ExitApp" action arrives. This screen sends that
 * action itself after the user confirms leaving.
 */
package com.rensaza.csdb.cqsq.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensaza.csdb.cqsq.R;
import com.rensaza.csdb.cqsq.utils.MyRelativeLayout;
import com.rensaza.csdb.cqsq.utils.MySharedPreferences;
import com.rensaza.csdb.cqsq.utils.SjqxglHeadListener;
import com.rensaza.csdb.cqsq.utils.VersionUtil;

/**
 * @ClassName: MoreActivity.java
 * @Description: 更多Activity
 *
 */
public class MoreActivity extends Activity implements SjqxglHeadListener {
    // 日志Tag标签
    private static final String TAG = "MoreActivity";

    // 自定以导航条 headLayout
    private MyRelativeLayout myRelativeLayout;
    // 第一页的头部布局
    private RelativeLayout moreTitleLayout;
    // 软件说明的图片
    private ImageView softwareImg;
    // 更多的文字
    private TextView moreSoftDescTv;
    // 软件描述的线性布局
    private LinearLayout softwareDescLayout;
    // 软件描述详情的线性布局
    private LinearLayout softwareDescDetailLayout;
    // 当前显示的页面
    private int SHOWPAGE = 1;
    // 版本说明Tv
    private TextView versionTv;
    // 本地化存储
    private MySharedPreferences mySharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);

        // 初始化数据
        initView();

        IntentFilter filter = new IntentFilter();
        filter.addAction("ExitApp");
        // Listens for the app-wide exit action. onDestroy unregisters this same receiver object,
        // so the two calls stay paired.
        this.registerReceiver(broadcastReceiver, filter);
    }

    protected void onResume() {
        // Coming back to this screen always lands on page one, even if page two was open when the
        // user left.
        super.onResume();
        // 展示第一页
        showFirstPage();
    }

    private void initView() {
        // 添加头布局
        myRelativeLayout = (MyRelativeLayout) findViewById(R.id.myRelativeLayout);
        // 版本描述
        versionTv = (TextView) findViewById(R.id.more_software_desc_title);
        // 头部布局
        moreTitleLayout = (RelativeLayout) findViewById(R.id.more_title_layout);
        // 软件说明的图片
        softwareImg = (ImageView) findViewById(R.id.more_soft_desc_img);
        // 更多的文字
        moreSoftDescTv = (TextView) findViewById(R.id.more_soft_desc_tv);
        // 软件描述的布局
        softwareDescLayout = (LinearLayout) findViewById(R.id.more_title_layout2);
        // 版本说明相关
        softwareDescDetailLayout = (LinearLayout) findViewById(R.id.desc_detail_layout1);
        // 设置跳转到第二页的按钮监听
        softwareImg.setOnClickListener(onClickListener);
        // All three views share one listener, so a tap on any of them switches to page two.
        moreSoftDescTv.setOnClickListener(onClickListener);
        softwareDescLayout.setOnClickListener(onClickListener);
        // 设置文本
        versionTv.setText(getString(R.string.vesion_desc_str) + "("
                + VersionUtil.getVersionName(this) + ")");
    }

    /**
     * 
	 * 
	 * @Description: 展示第一页
	 */
	private void showFirstPage() {
		// 设置为第一个页面
		SHOWPAGE = 1;
		// 顶部文字
		myRelativeLayout.showTitleForMore();
		// 设置第一页 显示第一页
		moreTitleLayout.setVisibility(View.VISIBLE);
		// 设置第二页不显示
		softwareDescDetailLayout.setVisibility(View.GONE);

	}

    /**
     * 
	 * 
	 * @Description: 展示第二页
	 */
	private void showSecondPage() {
		// 设置为第二个页面
		SHOWPAGE = 2;
		// 显示前一级按钮
		myRelativeLayout.getButtonHeadBack().setVisibility(View.VISIBLE);
		// 设置第一页 不显示
		moreTitleLayout.setVisibility(View.GONE);
		// 设置第二页 显示
		softwareDescDetailLayout.setVisibility(View.VISIBLE);
	}

    /**
     * 监听全局按钮点击事件
     * 
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Handles only the first press of Back; repeats and key-up events go to super.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)
                && (event.getRepeatCount() == 0)) {
            // On page one, Back asks whether to quit. super is not called, so the default Back
            // handling does not close the activity before the user answers.
            if (SHOWPAGE == 1) { // 第一页的时候
                new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.alert_title))
                        .setMessage(getResources().getString(R.string.confirm_exit))
                        .setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent();
                                intent.setAction("ExitApp");
                                // Tells every screen registered for "ExitApp" to finish, including
                                // this one through its own receiver, before finishing directly.
                                sendBroadcast(intent);

                                MoreActivity.super.finish();
                            }
                        }).setNegativeButton(getResources().getString(R.string.cancle_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
                return false;
            } else {// 第二页的时候
                // 展示第一页
                showFirstPage();
            }
            // On page two, Back only returns to page one and the event counts as handled.
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * 设置监听按钮点击事件
     * 
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            showSecondPage();
        }
    };

    @Override
    public void resetTitleMc(String titleMc) {

    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any "ExitApp" broadcast closes this screen, whichever screen sent it.
            MoreActivity.this.finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registerReceiver call made in onCreate.
        this.unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onSjqxglBack() {

    }

    @Override
    public void onHeadBack() {
        // The header back button only acts on page two; on page one it does nothing.
        if (SHOWPAGE == 2) {
            showFirstPage();
        }
    }

    @Override
    public void onHeadAdd() {

    }

    @Override
    public void onHeadComplete() {

    }

    @Override
    public void showZtPage() {

    }
}
