/*
 * Forwards to android.util.Log; String.valueOf turns a null message into "null".
 */
package com.jaldezo.monitor.util;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtil {
	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
