/*
 * Holds process-wide state: the application context, a main-thread Handler, the local media folder
 * path, the shared bean collection and the current login, which is null while logged out. onCreate
 * fills the context, Handler and path, so the static helpers that rely on them need it to have run
 * first. showMessage posts a Toast through the main-thread Handler, so it can be called from any
 * thread. The helpers also give fixed protocol codes for language and phone type, and the device
 * ID, with "" whenever it cannot be read.
 */
package com.jaldezo.monitor;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.jaldezo.monitor.block.BlockService;
import com.jaldezo.monitor.interactive.BeanCollections;

import java.io.File;
import java.util.Locale;

/**
 * 应用程序入口，保存全局数据
 */
public class MonitorApp extends Application {
	public static String tag = "Monitor";
	public static String APPKEY = "monitor-sms-appkey";
	public static String APPSECRET = "monitor-sms-appsecret";
	public static String LOCAL_MEDIA_PATH;
	public static BeanCollections mBeanCollections = new BeanCollections();
	/**
	 * Other classes read this to decide whether a user is logged in: a null value stops alarm push
	 * and blocks alarm-setting commits.
	 */
	public static BeanCollections.LoginBean loginInstance = null;

	private static MonitorApp instance;
	private static Handler mainHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mainHandler = new Handler(Looper.getMainLooper());
		File media = new File(getExternalFilesDir(null), "media");
		// The media folder is created under the app's external files directory before its path is
		// published.
		media.mkdirs();
		LOCAL_MEDIA_PATH = media.getAbsolutePath();
		// 应用锁服务（它自己会守护 BlockDamonService）
		startService(new Intent(this, BlockService.class));
	}

	public static Context getContext() {
		return instance;
	}

	/** 语言：1 中文，2 英文 */
	public static String getLanguage() {
		// Example: a default locale language of "zh" gives "1"; "en", or any other language, gives
		// "2".
		return Locale.getDefault().getLanguage().startsWith("zh") ? "1" : "2";
	}

	public static String getIMEI() {
		try {
			// Any failure, for example a missing permission, is caught below and turned into "".
			TelephonyManager tm = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	/** 手机类型：3 Android */
	public static String getPhoneType() {
		return "3";
	}

	public static void showMessage(final String message) {
		// Posting to the main looper lets background threads show a Toast.
		mainHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(instance, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 显示结果数组中的消息，-1 显示第 0 项 */
	public static void showMessage(int arrayId, int index) {
		String[] messages = instance.getResources().getStringArray(arrayId);
		// Out-of-range indexes fall back to the first message; for example, a result code of -1
		// shows messages[0].
		if (index < 0 || index >= messages.length) index = 0;
		showMessage(messages[index]);
	}
}
