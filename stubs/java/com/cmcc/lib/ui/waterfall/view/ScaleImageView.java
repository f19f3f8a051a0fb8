/*
 * Stand-in for the waterfall-list library's picture view (com.cmcc.lib.ui.waterfall.view.ScaleImageView),
 * written for this project from the app's callers; not the library's code. An ImageView that keeps
 * the width it is given and takes the height of the picture size set with setImageWidth/Height.
 */
package com.cmcc.lib.ui.waterfall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScaleImageView extends ImageView {
	private int imageWidth;
	private int imageHeight;

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageWidth(int width) {
		imageWidth = width;
	}

	public void setImageHeight(int height) {
		imageHeight = height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		if (imageWidth > 0 && imageHeight > 0) {
			setMeasuredDimension(width, width * imageHeight / imageWidth);
		}
	}
}
