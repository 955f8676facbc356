/*
 * Inflates the zbjs layout into this LinearLayout and exposes its close layout and its TextView
 * for callers to fill and wire up. Closing goes through the hosting Context, which must implement
 * ZbjsViewListener. A touch listener on the TextView remembers the x position of each press and
 * calls hideZbjsView once a drag moves more than MOVE_DIS pixels to the right.
 */
package com.rensaza.csdb.cqsq.utils;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensaza.csdb.cqsq.R;

/**
 * 指标解释view
 * 
 * 
 * 主要功能：
 * 1、管理指标解释view
 * 2、获取关闭指标解释布局
 * 3、获取指标解释TextView
 * 
 * */
public class ZbjsView extends LinearLayout{
	private Context context;
	private LayoutInflater inflater;
	private LinearLayout zbjsLayout;
	private TextView zbjsTv;
	private float startPositionY;
	private ZbjsViewListener zbjsViewListener;
	
	public ZbjsView(Context context) {
		super(context);
		init(context);
	}
	
	public ZbjsView(Context context,AttributeSet attr){
		super(context, attr);
		init(context);
	}

	public void init(Context context){
		this.context = context;
		// The cast throws ClassCastException unless the view is created with a Context, such as an
		// activity, that implements ZbjsViewListener.
		this.zbjsViewListener=(ZbjsViewListener) context;
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.zbjs, this);
		zbjsLayout = (LinearLayout) findViewById(R.id.close_zbjs_layout);
		zbjsTv = (TextView) findViewById(R.id.zbdesc_textView);
		// Lets long explanation text scroll inside the TextView. The touch listener below must not
		// consume events, or this scrolling would stop working.
		zbjsTv.setMovementMethod(ScrollingMovementMethod.getInstance());
		zbjsTv.setOnTouchListener(onTouchEvent);
	}
	
	
	/**
	 * 滑动可关闭移动距离
	 * */
	private static final int MOVE_DIS = 50;
	/**
	 * 指标界面监听事件，向右滑动超过MOVE_DIS时关闭
	 * */
	OnTouchListener onTouchEvent = new OnTouchListener(){
		float startPositionX;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN :
				startPositionX = event.getX();
				break;
			case MotionEvent.ACTION_MOVE : 
				float currentPositionX = event.getX();
				// The check runs on every move event past the threshold, so one swipe can call
				// hideZbjsView several times. A press at x=100 followed by a move to x=151 gives
				// 51 > 50 and triggers it.
				if(currentPositionX-startPositionX > MOVE_DIS){
					zbjsViewListener.hideZbjsView();
				}
				break;
			}

			// Returning false passes the event on to the TextView, so scrolling still works
			// alongside the swipe detection.
			return false;
		}
		
	};

	
	/**
	 * 获取关闭指标解释布局按钮
	 * */
	public LinearLayout getZbjsBackLayout(){
		return zbjsLayout;
	}
	
	/**
	 * 获取指标解释Tv
	 * */
	public TextView getZbjsTv(){
		return zbjsTv;
	}
}
