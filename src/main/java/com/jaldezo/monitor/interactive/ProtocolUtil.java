/*
 * Encodes request JSON as Base64 text, decodes Base64 replies back to JSON, and sends POST
 * requests through one shared OkHttp client. execute is the single network path; it returns the
 * response body, or null on any failure. decoderJson turns that null into a reply whose "re" is
 * -1, so callers can treat a failed request like an error code from the server. postInThread
 * blocks its caller until a worker thread finishes the request.
 */
package com.jaldezo.monitor.interactive;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 协议数据的编码和网络请求
 */
public class ProtocolUtil {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
	private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");
	/**
	 * One client is shared by all requests, with 10-second connect and read timeouts.
	 */
	private static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();

	/** JSON 转为 Base64 */
	public static String encoderJson(String json) {
		// NO_WRAP keeps the output on one line with no line breaks.
		return Base64.encodeToString(json.getBytes(UTF8), Base64.NO_WRAP);
	}

	/** Base64 还原为 JSON；请求失败（null）时返回 re 为 -1 */
	public static String decoderJson(String base64) {
		if (base64 == null) return "{\"re\":-1}";
		// Whitespace around the reply is trimmed before decoding.
		return new String(Base64.decode(base64.trim(), Base64.DEFAULT), UTF8);
	}

	public static String postOkHttp(String url, String body) {
		return execute(url, RequestBody.create(TEXT, body));
	}

	public static String post(String url, String body) {
		return postOkHttp(url, body);
	}

	/** 表单请求，失败时返回空串 */
	public static String requestData(String url, String formBody) {
		String result = execute(url, RequestBody.create(FORM, formBody));
		// A failed request is reported as "" rather than null.
		return result == null ? "" : result;
	}

	/** 在新线程中请求并等待结果，可在 UI 线程调用 */
	public static String postInThread(final String url, final String body) {
		final String[] result = new String[1];
		Thread thread = new Thread() {
			public void run() {
				result[0] = postOkHttp(url, body);
			}
		};
		thread.start();
		try {
			// Waits for the worker thread; if interrupted, the interrupt flag is restored and
			// whatever result exists, possibly null, is returned.
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return result[0];
	}

	private static String execute(String url, RequestBody body) {
		Request request = new Request.Builder().url(url).post(body).build();
		// The response is closed by try-with-resources; any exception, including a timeout, yields
		// null.
		try (Response response = client.newCall(request).execute()) {
			return response.body().string();
		} catch (Exception e) {
			return null;
		}
	}
}
