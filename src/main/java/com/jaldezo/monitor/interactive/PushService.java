/*
 * Keeps one background thread per process that, while a login exists, asks the server for the
 * account's alarm list every 3 seconds. Each returned alarm is turned into an AlarmMessage and
 * handed to the main thread, which appends it to the shared alarm list and posts it on the default
 * EventBus. pushThread being non-null means the loop is running; loginOrStop clears it under the
 * same lock as actionStart when the login disappears, so a later actionStart can start a new loop.
 */
package com.jaldezo.monitor.interactive;

import android.content.Context;
import android.os.Handler;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.util.LogUtil;

import de.greenrobot.event.EventBus;

/**
 * 报警推送：登录后每隔几秒从服务器取回当前帐号的新报警，加入报警列表并发出通知
 */
public class PushService {
	private static final String ALARM_LIST_URL = ProtocolInteractive.SERVER_BASE + "/alarmlist.php";
	private static final long FETCH_INTERVAL = 3000;

	private static PushService instance = null;
	private Thread pushThread = null;
	private Handler mHandler;

	public static synchronized PushService getInstance() {
		if (instance == null)
			instance = new PushService();
		return instance;
	}

	/** 启动取报警的线程，已在运行时不再启动 */
	public synchronized void actionStart(Context context) {
		// A second call while the loop is running changes nothing.
		if (pushThread != null) return;
		mHandler = new Handler(context.getMainLooper());
		pushThread = new Thread() {
			public void run() {
				BeanCollections.LoginBean login;
				// Checks the login before every fetch; a null login ends the loop.
				while ((login = loginOrStop()) != null) {
					fetchAlarms(login);
					try {
						Thread.sleep(FETCH_INTERVAL);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		pushThread.start();
	}

	/** 已退出登录时结束线程 */
	private synchronized BeanCollections.LoginBean loginOrStop() {
		BeanCollections.LoginBean login = MonitorApp.loginInstance;
		if (login == null) pushThread = null;
		return login;
	}

	/**
	 * Sends the login's ua and token as Base64 JSON and reads the "re" code and "alist" array from
	 * the decoded reply.
	 */
	private void fetchAlarms(BeanCollections.LoginBean login) {
		try {
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("ua", login.ua);
			jsonObject.addProperty("token", login.token);
			String content = ProtocolUtil.postOkHttp(ALARM_LIST_URL, ProtocolUtil.encoderJson(jsonObject.toString()));
			JsonObject obj = new JsonParser().parse(ProtocolUtil.decoderJson(content)).getAsJsonObject();
			// A failed request decodes to a "re" of -1, so it ends here silently like any other
			// non-1 code.
			if (obj.get("re").getAsInt() != 1) return;
			for (JsonElement e : obj.get("alist").getAsJsonArray()) {
				JsonObject alarm = e.getAsJsonObject();
				final AlarmMessage msg = new AlarmMessage(alarm.get("alarminfo").getAsString(),
						alarm.get("recordName").getAsString(), alarm.get("channelId").getAsString(),
						alarm.get("alarmTime").getAsString(), alarm.get("gid").getAsString(),
						alarm.get("type").getAsString());
				// The shared list and the event bus are touched only on the main thread.
				mHandler.post(new Runnable() {
					public void run() {
						MonitorApp.mBeanCollections.alarmList.add(msg);
						EventBus.getDefault().post(msg);
					}
				});
			}
		} catch (Exception e) {
			// Any parse problem, such as a missing field, drops the rest of this fetch; the loop
			// tries again after the interval.
			LogUtil.v(MonitorApp.tag, "fetch alarms err = " + e.getMessage());
		}
	}
}
