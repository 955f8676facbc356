/*
 * A TabHost that, once animation is switched on, slides the old page out and the new page in when
 * the tab changes. The direction comes from comparing the new index with the current one.
 */
package com.rensaza.csdb.cqsq.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import com.rensaza.csdb.cqsq.R;

/**
 * 切换标签时可带滑动动画的TabHost：向后切换时旧页向左滑出、新页从右滑入，向前切换相反
 */
public class CustomerTabHost extends TabHost {
	
	private boolean openAnimation = false;
	
	public CustomerTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/** 打开或关闭切换动画 */
	public void setOpenAnimation(boolean openAnimation) {
		this.openAnimation = openAnimation;
	}
	
	@Override
	public void setCurrentTab(int index) {
		int current = getCurrentTab();
		// Selecting the tab already shown never animates. Moving from tab 1 to tab 3 gives forward
		// true, so pages slide left; moving from 3 to 1 slides them right.
		boolean animate = openAnimation && current != index;
		boolean forward = index > current;
		if (animate) {
			// getCurrentView still returns the old page here and the new page after
			// super.setCurrentTab, so the out animation must start before the switch and the in
			// animation after it.
			startAnimation(getCurrentView(), forward ? R.anim.slide_left_out : R.anim.slide_right_out);
		}
		super.setCurrentTab(index);
		if (animate) {
			startAnimation(getCurrentView(), forward ? R.anim.slide_left_in : R.anim.slide_right_in);
		}
	}
	
	private void startAnimation(View view, int animId) {
		if (view != null) {
			view.startAnimation(AnimationUtils.loadAnimation(getContext(), animId));
		}
	}
}
