/*
 * Writes a bitmap as a JPEG at quality 90, creating missing parent folders first; a null bitmap or
 * any exception while writing gives false.
 */
package com.jaldezo.monitor.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片保存
 */
public class BitmapUtil {
	/** 保存为 JPEG 文件 */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null) return false;
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
