/*
 * Turns the translucent status-bar window flag on or off for an activity; below KitKat it does
 * nothing.
 */
package com.jaldezo.monitor;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * 状态栏透明设置
 */
public class SystemStatusBarManager {
	public static void setTranslucentStatus(Activity activity, boolean on) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;
		if (on) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
