/*
 * Shows a modal dialog that offers a software update. OK cancels the pending CHECK_UPDATE_SOFT
 * alarm broadcast and opens the versionPath URL from the launching intent in a VIEW intent; Cancel
 * cancels the same alarm and closes. The back key is swallowed, so one of the two buttons must be
 * used.
 */
package com.rensaza.csdb.cqsq.business;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.rensaza.csdb.cqsq.R;
import com.rensaza.csdb.cqsq.utils.CustomerWaitDialog;

public class UpdateSoftDialogActivity extends Activity implements
		android.view.View.OnClickListener {
	protected CustomerWaitDialog waitDialog;
	private Button ok_bt, cancle_bt;
	protected String url, responseStrOfServer;
	
	protected String resultMessage = "";
	protected String requestType = "cType=A";

	
	/**
	 * The alarm broadcast's action; the PendingIntent built from it must match the one scheduled
	 * for cancel to find it.
	 */
	private String CHECKCM_UPDATEMC = "CHECK_UPDATE_SOFT";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updatesoftdialog);

		initButton();
	}



	public void initButton() {
		ok_bt = (Button) findViewById(R.id.dialog_button_ok);
		ok_bt.setOnClickListener(this);
		cancle_bt = (Button) findViewById(R.id.dialog_button_cancle);
		cancle_bt.setOnClickListener(this);
	}
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
	@Override
	public void onClick(View view) {
		if (view == ok_bt) {
			// The launching intent must carry extras with versionPath; the dialog stays open after
			// the URL is opened.
			url = getIntent().getExtras().getString("versionPath");
			//取消监听事件
			Intent amIntent = new Intent(CHECKCM_UPDATEMC);
			// Request code 0 and this action make the PendingIntent equal to the one scheduled,
			// which is what AlarmManager.cancel matches on.
			PendingIntent pi = PendingIntent.getBroadcast(this, 0, amIntent, 0);
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			am.cancel(pi);
			Intent intent = new Intent();  
            
			 intent.setAction("android.intent.action.VIEW");  
			   Uri content_url = Uri.parse(url);  
			   intent.setData(content_url);  
			UpdateSoftDialogActivity.this.startActivity(intent); 
			
		}
		else if (view == cancle_bt) {
			//取消监听事件
			Intent amIntent = new Intent(CHECKCM_UPDATEMC);
			PendingIntent pi = PendingIntent.getBroadcast(this, 0, amIntent, 0);
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			am.cancel(pi);
			finish();
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning true consumes back, so the dialog cannot be dismissed without a button.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
