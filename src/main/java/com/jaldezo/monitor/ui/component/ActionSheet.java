/*
 * Shows a full-width dialog at the bottom of the screen with two buttons, reporting 0 for the
 * content button and 1 for the cancel button. Either button reports its index and then dismisses
 * the dialog. A touch outside cancels it and goes only to the optional cancel listener.
 */
package com.jaldezo.monitor.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jaldezo.XVR.R;

/**
 * 底部弹出的操作菜单：第 0 项确认，第 1 项取消
 */
public class ActionSheet {

	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}

	public static Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected, OnCancelListener cancelListener) {
		final Dialog dlg = new Dialog(context, R.style.ActionSheet);
		View layout = LayoutInflater.from(context).inflate(R.layout.actionsheet, null);
		final int[] buttons = { R.id.content, R.id.cancel };
		for (int i = 0; i < buttons.length; i++) {
			// Copies the loop index into a final local so each click handler reports its own
			// button.
			final int which = i;
			layout.findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					actionSheetSelected.onClick(which);
					dlg.dismiss();
				}
			});
		}
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		w.setAttributes(lp);
		dlg.setCanceledOnTouchOutside(true);
		if (cancelListener != null) dlg.setOnCancelListener(cancelListener);
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}
}
