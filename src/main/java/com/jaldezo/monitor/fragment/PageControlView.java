/*
 * Draws a row of page-dot images for a ScrollLayout and redraws it on every screen change.
 * bindScrollViewGroup reads the page count once and registers a listener that calls
 * generatePageControl with the new index. Pages are shown in windows of six dots, with left and
 * right arrow images when earlier or later windows exist. The count is never re-read after
 * binding.
 */
package com.jaldezo.monitor.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaldezo.XVR.R;

public class PageControlView extends LinearLayout {

	/**
	 * Call after the ScrollLayout holds all its pages, since the child count is read only here and
	 * kept for later redraws.
	 */
	public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {
		this.count = scrollViewGroup.getChildCount();
		Log.e(TAG, "count="+count);
		generatePageControl(scrollViewGroup.getCurrentScreenIndex());
		scrollViewGroup.setOnScreenChangeListener(new ScrollLayout.OnScreenChangeListener() {
			@Override
			public void onScreenChange(int currentIndex) {
				generatePageControl(currentIndex);
			}
		});
	}

	/** 打印标记 **/
	public static final String TAG = "PageControlView";
	/** 页面数量 **/
	private int count ;
	/** 上下文 **/
	private Context context;

	/**
	 * 通过代码创建的构造方法
	 * @param context
	 */
	public PageControlView(Context context) {
		super(context);
		init(context);
	}

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 初始化操作
	 */
	private void init(Context context) {
		this.context = context;
	}
	
	/**
	 * 动态生成分页
	 */
	private void generatePageControl(int currentIndex){
		// Clears the previous dots and arrows so each call rebuilds the row from scratch.
		this.removeAllViews();
		int pageNum = 6;//每页最多显示pageNum个分页
		int pageNo = currentIndex + 1;
		int pageSum = count;//总分页数
		// With zero or one page no indicator is shown, and the row stays empty after the clear
		// above.
		if(pageSum <= 1){
			return;
		}
		// Finds the zero-based window holding the page, then turns it into the window's first
		// offset. Example: currentIndex 7 gives pageNo 8, 8/6 = 1, so currentNum = 6 and the
		// window covers pages 7 to 12. pageNo 6 gives 6%6 == 0, so it takes window 0 rather than
		// 1.
		int currentNum = pageNo % pageNum == 0 ? (pageNo/pageNum) - 1 : (pageNo/pageNum);
		currentNum *= pageNum;
		if(currentNum < 0){
			currentNum = 0;
		}
		// The left arrow appears only outside the first window, for pages 7 and up.
		if(pageNo > pageNum){
			ImageView leftImg = new ImageView(context);
			leftImg.setImageResource(R.drawable.left);
			this.addView(leftImg);
		}
		
		for(int i = 0; i < pageNum; i++){
			// Skips slots past the last page. With count 10 and pageNo 8, only pages 7 to 10 get
			// dots.
			if(currentNum + i + 1 > pageSum || pageSum < 2){
				continue;
			} else {
				ImageView pageImg = new ImageView(context);
				if(currentNum + i + 1 == pageNo){
					pageImg.setImageResource(R.drawable.page_indicator_focused);
				} else {
					pageImg.setImageResource(R.drawable.page_indicator);
				}
				this.addView(pageImg);
			}
		}
		// The right arrow appears only when pages exist beyond this window. With count 13 and
		// pageNo 8, 13 > 12, so it is added.
		if(pageSum > currentNum + pageNum){
			ImageView rightImg = new ImageView(context);
			rightImg.setImageResource(R.drawable.right);
			this.addView(rightImg);
		}
	}
}
