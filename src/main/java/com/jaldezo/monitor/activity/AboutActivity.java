/*
 * Shows the app name and the installed package's version name and version code under a custom
 * title bar. The left title-bar button closes the screen and the right one is hidden.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaldezo.XVR.R;

/**
 * 关于：应用名称和版本号
 */
public class AboutActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.kAbout);
		setContentView(R.layout.about_layout);
		getActionBar().setCustomView(R.layout.frame_action_bar);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		initActionBar();

		((TextView) findViewById(R.id.about_app_name)).setText(R.string.app_name);
		// If the package cannot be looked up, the version text is simply not set and the stack
		// trace is printed.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			((TextView) findViewById(R.id.about_version_code)).setText("V" + info.versionName + " (" + info.versionCode + ")");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void initActionBar() {
		// The title-bar views exist only after setCustomView in onCreate, so this must run after
		// that call.
		ImageButton btn_action_left = (ImageButton) getActionBar().getCustomView().findViewById(R.id.action_left_bto);
		btn_action_left.setImageResource(R.drawable.back_selector);
		btn_action_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton btn_action_right = (ImageButton) getActionBar().getCustomView().findViewById(R.id.action_right_bto);
		btn_action_right.setVisibility(View.GONE);
		TextView tv_title = (TextView) getActionBar().getCustomView().findViewById(R.id.action_title_text);
		// getTitle returns the string given to setTitle in onCreate.
		tv_title.setText(getTitle());
	}
}
