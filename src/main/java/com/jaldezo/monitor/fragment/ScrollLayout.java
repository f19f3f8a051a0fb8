/*
 * Lays its children side by side, each one view width wide, and scrolls so that exactly one child
 * fills the view. A horizontal swipe of more than a quarter of the width moves one screen left or
 * right. The listener is told the new index only when the screen actually changes.
 */
package com.jaldezo.monitor.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 横向分屏容器：每个子 View 占一屏，左右滑动切换，切换后通知监听者
 */
public class ScrollLayout extends ViewGroup {

	public interface OnScreenChangeListener {
		void onScreenChange(int currentIndex);
	}

	private int mCurScreen = 0;
	private float mDownX;
	private OnScreenChangeListener onScreenChangeListener;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getCurrentScreenIndex() {
		return mCurScreen;
	}

	public void setOnScreenChangeListener(OnScreenChangeListener listener) {
		this.onScreenChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child gets the same specs as this layout, so each can be as large as the layout
			// itself.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans i*width to (i+1)*width; example: with width 400, child 2 sits at
			// 800..1200.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Re-applies the scroll after every layout, so the current screen stays in view after a
		// size change.
		scrollTo(mCurScreen * width, 0);
	}

	/** 切换到指定屏 */
	private void snapToScreen(int whichScreen) {
		// Clamps the target; example: with 3 children, 5 becomes 2 and -1 becomes 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		boolean changed = whichScreen != mCurScreen;
		mCurScreen = whichScreen;
		scrollTo(mCurScreen * getWidth(), 0);
		if (changed && onScreenChangeListener != null) {
			onScreenChangeListener.onScreenChange(mCurScreen);
		}
	}

	// 横向滑动超过四分之一屏时翻到相邻的一屏
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - mDownX;
			// getWidth() / 4 is integer division; example: at width 400, a left swipe of 150 px
			// (dx -150 < -100) shows the next screen, and a 50 px swipe changes nothing.
			if (dx < -getWidth() / 4) {
				snapToScreen(mCurScreen + 1);
			} else if (dx > getWidth() / 4) {
				snapToScreen(mCurScreen - 1);
			}
			break;
		}
		// Always consuming the event keeps the later move and up events coming to this view.
		return true;
	}
}
