/*
 * Stand-in for the SMS verification SDK (cn.smssdk.SMSSDK), written for this project from its
 * callers; not the vendor's code. getVerificationCode asks the SMS service (api.sms.mob.com, the
 * same host the app verifies codes with) to send a code to the phone, then tells each registered
 * EventHandler how that went.
 */
package cn.smssdk;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class SMSSDK {
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;
	static final String SEND_URL = "https://api.sms.mob.com/sms/sendmsg";

	private static String appKey;
	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();

	public static void initSDK(Object context, String key, String secret) {
		appKey = key;
	}

	public static synchronized void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static synchronized void unregisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}

	public static void getVerificationCode(final String zone, final String phone, final Object callback) {
		new Thread() {
			public void run() {
				int result = RESULT_ERROR;
				String data = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(SEND_URL).openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					String form = "appkey=" + URLEncoder.encode(appKey, "UTF-8") + "&phone=" + URLEncoder.encode(phone, "UTF-8")
							+ "&zone=" + URLEncoder.encode(zone, "UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(form.getBytes("UTF-8"));
					out.close();
					Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
					data = in.hasNext() ? in.next() : "";
					in.close();
					if (data.contains("\"status\":200")) result = RESULT_COMPLETE;
				} catch (Exception e) {
					data = e.toString();
				}
				List<EventHandler> copy;
				synchronized (SMSSDK.class) {
					copy = new ArrayList<EventHandler>(handlers);
				}
				for (EventHandler h : copy) {
					h.afterEvent(EVENT_GET_VERIFICATION_CODE, result, data);
				}
			}
		}.start();
	}
}
