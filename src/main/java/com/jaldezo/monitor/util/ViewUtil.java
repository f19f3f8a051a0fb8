/*
 * Typed shortcuts around findViewById plus a dp-to-pixel conversion. Each finder casts without
 * checking, so an id of another view type throws ClassCastException and a missing id yields null.
 */
package com.jaldezo.monitor.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 查找控件和尺寸换算
 */
public class ViewUtil {
	public static ImageView getImageViewById(View parent, int id) {
		return (ImageView) parent.findViewById(id);
	}

	public static TextView getTextViewById(View parent, int id) {
		return (TextView) parent.findViewById(id);
	}

	public static Button getButtonById(View parent, int id) {
		return (Button) parent.findViewById(id);
	}

	public static TextView getTextViewById(Activity activity, int id) {
		return (TextView) activity.findViewById(id);
	}

	public static ImageButton getImageButtonById(Activity activity, int id) {
		return (ImageButton) activity.findViewById(id);
	}

	public static CheckBox getCheckBoxById(Activity activity, int id) {
		return (CheckBox) activity.findViewById(id);
	}

	/** dp 转为像素 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 33 dp at density 1.5 is 49.5,
		// which becomes 50.
		return (int) (dpValue * scale + 0.5f);
	}
}
