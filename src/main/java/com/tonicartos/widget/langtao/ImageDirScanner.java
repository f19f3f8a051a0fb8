/*
 * Lists a directory's picture and video files on a fresh thread per call and posts the result
 * through a main-looper Handler, so scanComplete runs on the UI thread. Items are ordered oldest
 * first by modification time and carry that time as yyyy-MM-dd text; their section is left at 0.
 */
package com.tonicartos.widget.langtao;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * 在后台线程扫描目录中的图片和录像，在主线程回调结果
 */
public class ImageDirScanner {

	public interface ScanDirCompleteCallBack {
		void scanComplete(ArrayList<GridItem> gridList);
	}

	private File mDir;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageDirScanner(Context context, File dir) {
		mDir = dir;
	}

	public void scanImages(final ScanDirCompleteCallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<GridItem> list = scan();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						callBack.scanComplete(list);
					}
				});
			}
		}).start();
	}

	/** 按修改时间从旧到新列出，日期用作分组 */
	private ArrayList<GridItem> scan() {
		ArrayList<GridItem> list = new ArrayList<GridItem>();
		File[] files = mDir.listFiles();
		// listFiles gives null when the directory is missing or unreadable; the callback then gets
		// an empty list.
		if (files == null) {
			return list;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				return Long.compare(lhs.lastModified(), rhs.lastModified());
			}
		});
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		for (File file : files) {
			String path = file.getAbsolutePath();
			// Subdirectories and files with other extensions are skipped.
			if (file.isFile() && (FileUtil.isPicture(path) || FileUtil.isVideo(path))) {
				list.add(new GridItem(path, format.format(new Date(file.lastModified()))));
			}
		}
		return list;
	}
}
