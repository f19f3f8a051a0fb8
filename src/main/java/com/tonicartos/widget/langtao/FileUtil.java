/*
 * Classifies a path by its lower-cased extension only: .jpg, .jpeg and .png count as pictures and
 * .mp4 as video.
 */
package com.tonicartos.widget.langtao;

import java.util.Locale;

/**
 * 按扩展名区分图片和录像
 */
public class FileUtil {
	public static boolean isPicture(String path) {
		String p = path.toLowerCase(Locale.US);
		return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png");
	}

	public static boolean isVideo(String path) {
		return path.toLowerCase(Locale.US).endsWith(".mp4");
	}
}
