/*
 * A VideoView subclass that adds no behaviour; its constructor only forwards context and
 * attributes for layout inflation.
 */
package com.jaldezo.monitor.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 本地录像播放用的 VideoView
 */
public class CustomVideoView extends VideoView {

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
