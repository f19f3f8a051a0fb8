/*
 * Owns one ProgressDialog that the user cannot cancel; both calls check isShowing first, so
 * repeated calls do nothing.
 */
package com.jaldezo.monitor.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待进度框
 */
public class DialogUtil {
	private ProgressDialog dialog;

	public DialogUtil(Context context) {
		dialog = new ProgressDialog(context);
		dialog.setCancelable(false);
	}

	public void showDialog() {
		if (!dialog.isShowing()) dialog.show();
	}

	public void dismiss() {
		if (dialog.isShowing()) dialog.dismiss();
	}
}
