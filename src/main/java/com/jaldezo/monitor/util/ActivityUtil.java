/*
 * Sets or clears the window's FLAG_FULLSCREEN, which hides the status bar while set and shows it
 * again once cleared.
 */
package com.jaldezo.monitor.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 界面工具
 */
public class ActivityUtil {
	/** 隐藏或显示状态栏 */
	public static void hideStatusBar(Activity activity, boolean hide) {
		if (hide) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
