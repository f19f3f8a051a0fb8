/*
 * Stand-in for the waterfall-list library's image loader (com.cmcc.lib.ui.waterfall.util.ImageFetcher),
 * written for this project from the app's callers; not the library's code. It downloads a picture
 * over HTTP on a worker thread (HttpURLConnection, so the JVM proxy settings route it), scales it
 * down to about imageSize pixels, keeps it in a memory cache and sets it on the main thread.
 */
package com.cmcc.lib.ui.waterfall.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageFetcher {
	private final Context mContext;
	private final int mImageSize;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The url each view is waiting for; a recycled view takes the last one asked. */
	private final Map<ImageView, String> mWanted = new WeakHashMap<ImageView, String>();
	private Bitmap mLoadingBitmap;
	private volatile boolean mExitTasksEarly = false;

	public ImageFetcher(Context context, int imageSize) {
		mContext = context;
		mImageSize = imageSize;
	}

	public void setLoadingImage(int resId) {
		mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
	}

	/** While true, pictures still downloading are not set on their views. */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	public void loadImage(Object data, final ImageView imageView) {
		final String url = String.valueOf(data);
		mWanted.put(imageView, url);
		Bitmap bitmap = mCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageBitmap(mLoadingBitmap);
		mExecutor.execute(new Runnable() {
			public void run() {
				final Bitmap fetched = mExitTasksEarly ? null : download(url);
				mHandler.post(new Runnable() {
					public void run() {
						if (fetched != null) {
							mCache.put(url, fetched);
							if (!mExitTasksEarly && url.equals(mWanted.get(imageView))) {
								imageView.setImageBitmap(fetched);
							}
						}
					}
				});
			}
		});
	}

	private Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			byte[] bytes = out.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			int sample = 1;
			while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= mImageSize) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
