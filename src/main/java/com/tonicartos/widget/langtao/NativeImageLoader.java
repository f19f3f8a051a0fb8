/*
 * A process-wide loader that returns a cached bitmap at once, or returns null and decodes on a
 * two-thread pool, storing the result in an LRU cache and posting it to the callback on the main
 * thread. Pictures are decoded with power-of-two subsampling toward the requested size; videos
 * give one frame, centre-cropped to that size.
 */
package com.tonicartos.widget.langtao;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片和录像缩略图加载：后台线程解码，内存缓存，主线程回调
 */
public class NativeImageLoader {

	public interface NativeImageCallBack {
		void onImageLoader(Bitmap bitmap, String path);
	}

	private static NativeImageLoader mInstance = new NativeImageLoader();

	private LruCache<String, Bitmap> mMemoryCache;
	private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(2);
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private NativeImageLoader() {
		// 用最大内存的 1/8 作缓存
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public static NativeImageLoader getInstance() {
		return mInstance;
	}

	/** 原图（不缩放） */
	public Bitmap loadNativeImageOriginal(String path, NativeImageCallBack callBack) {
		return loadNativeImage(path, null, callBack);
	}

	/** 图片，mPoint 为空时不缩放；缓存中有则直接返回，否则返回 null 并在加载后回调 */
	public Bitmap loadNativeImage(String path, Point mPoint, NativeImageCallBack callBack) {
		return load(path, mPoint, false, callBack);
	}

	/** 录像的一帧作缩略图 */
	public Bitmap loadNativeVideo(String path, Point mPoint, NativeImageCallBack callBack) {
		return load(path, mPoint, true, callBack);
	}

	private Bitmap load(final String path, final Point mPoint, final boolean video,
			final NativeImageCallBack callBack) {
		// Each requested size is cached separately: a.jpg at 200x200 uses the key a.jpg#200x200,
		// while the unscaled image uses the bare path.
		final String key = mPoint == null ? path : path + "#" + mPoint.x + "x" + mPoint.y;
		Bitmap bitmap = mMemoryCache.get(key);
		if (bitmap != null) {
			return bitmap;
		}
		mImageThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = video ? decodeVideo(path, mPoint) : decodeImage(path, mPoint);
				if (bitmap != null) {
					mMemoryCache.put(key, bitmap);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The callback also runs when decoding failed, then with a null bitmap.
						callBack.onImageLoader(bitmap, path);
					}
				});
			}
		});
		return null;
	}

	private Bitmap decodeImage(String path, Point mPoint) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (mPoint != null) {
			// The bounds-only pass fills outWidth and outHeight without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = computeScale(options, mPoint.x, mPoint.y);
			options.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeFile(path, options);
	}

	private Bitmap decodeVideo(String path, Point mPoint) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			Bitmap bitmap = retriever.getFrameAtTime();
			if (bitmap != null && mPoint != null) {
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, mPoint.x, mPoint.y);
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// An exception from release is only logged, so it cannot replace the frame already
			// being returned.
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 按目标宽高算缩小倍数 */
	private int computeScale(BitmapFactory.Options options, int viewWidth, int viewHeight) {
		int inSampleSize = 1;
		if (viewWidth <= 0 || viewHeight <= 0) {
			return inSampleSize;
		}
		// Doubles while both halved sides still reach the target: 400x300 toward 100x100 stops at
		// 2, because 4 would make the height 75.
		while (options.outWidth / (inSampleSize * 2) >= viewWidth
				&& options.outHeight / (inSampleSize * 2) >= viewHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
