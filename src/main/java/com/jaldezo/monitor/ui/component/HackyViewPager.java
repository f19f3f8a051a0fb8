/*
 * A ViewPager that catches IllegalArgumentException thrown while deciding whether to intercept a
 * touch, logs it and declines the event.
 */
package com.jaldezo.monitor.ui.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放着可缩放图片（PhotoView）的 ViewPager：多指缩放时 ViewPager 拦截触摸会抛
 * IllegalArgumentException（pointerIndex out of range），这里忽略它
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// Returning false leaves this event with the child view, as if the pager had not
			// intercepted it.
			return false;
		}
	}
}
