/*
 * A list view that passes every touch event to an optional gesture detector before the normal list
 * handling, so horizontal flings can be spotted while scrolling and item clicks keep working.
 */
package com.rensaza.csdb.cqsq.business;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 最新发布列表：触摸事件先交给手势检测器（横向滑动切换区县），再照常交给列表
 */
public class ZxfbListView extends ListView {
	
	private GestureDetector gestureDetector;
	
	public ZxfbListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null) {
			// The detector's return value is ignored, so a recognised fling never stops the list
			// from getting the same event.
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
