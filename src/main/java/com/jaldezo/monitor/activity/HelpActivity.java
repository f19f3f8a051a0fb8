/*
 * Shows a help page bundled in the app's assets in a WebView: the Chinese page for a Chinese
 * (China) locale, the English page for any other. The custom action bar's left button and the
 * hardware back key both step back through the WebView's history first and close the activity only
 * when there is nothing left to go back to.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaldezo.XVR.R;

import java.util.Locale;

public class HelpActivity extends BaseActivity {

	private WebView contentWebView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	this.setTitle(R.string.kHelp);
		setContentView(R.layout.help_layout);
		// The custom bar view must be set before initActionBar, which looks up its buttons and
		// title by id.
		this.getActionBar().setCustomView(R.layout.frame_action_bar);
		this.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		this.getActionBar().setDisplayShowCustomEnabled(true);
		initActionBar();
		initWebView();
	}


	private void initActionBar() {
		ImageButton btn_action_left = (ImageButton) getActionBar().getCustomView().findViewById(R.id.action_left_bto);
		btn_action_left.setImageResource(R.drawable.back_selector);
		btn_action_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(contentWebView.canGoBack()) {
					contentWebView.goBack();
				} else {
					finish();
				}
			}
		});

		ImageButton btn_action_right = (ImageButton) getActionBar().getCustomView().findViewById(R.id.action_right_bto);
		btn_action_right.setVisibility(View.GONE);
		TextView tv_title = (TextView) getActionBar().getCustomView().findViewById(R.id.action_title_text);
		// Reuses the title set from R.string.kHelp at the start of onCreate.
		tv_title.setText(this.getTitle());
	}

	private void initWebView()
	{
		contentWebView = (WebView) findViewById(R.id.version_info_webview);
		contentWebView.setBackgroundColor(Color.TRANSPARENT);

		if(isCN()) {
			contentWebView.loadUrl("file:///android_asset/help_cn.html");
		} else {
			contentWebView.loadUrl("file:///android_asset/help_en.html");
		}


		// Returning false lets the WebView load clicked links itself, so they build the history
		// that canGoBack checks.
		contentWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});
	}

	/**
	 * 判断当前系统的语言是否为中文（中国）
	 */
	private boolean isCN()
	{
		// Needs both language "zh" and country "cn" (any case); for example zh_TW gets the English
		// page.
		Locale locale = getResources().getConfiguration().locale;
		if(locale.getLanguage().endsWith("zh")) {
			String country = locale.getCountry().toLowerCase();
			if("cn".equals(country)) {
				return true;
			}
		}
		return false;
	}
	
	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBackCaptured = false;
		// Other keys, and back when there is no WebView history, go to the default handling, which
		// for back closes the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK && contentWebView.canGoBack()) {
			contentWebView.goBack();
			isBackCaptured = true;
		} else {
			isBackCaptured = super.onKeyDown(keyCode, event);
		}
		return isBackCaptured;
	}
}
