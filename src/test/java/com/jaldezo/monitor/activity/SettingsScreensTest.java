/*
 * Opens MainActivity at position 7 and checks that five settings rows each start their own screen.
 * It then checks that HelpActivity loads the English help page and that its back button steps back
 * through the page history before closing. For the Wi-Fi config and About screens it checks the
 * title and the back button. bar() looks up views in the action bar's custom view, where these
 * screens keep their title and buttons.
 */
package com.jaldezo.monitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	private static View bar(Activity a, int id) {
		return a.getActionBar().getCustomView().findViewById(id);
	}

	/**
	 * The "\A" delimiter makes Scanner return the whole stream as one token; try-with-resources
	 * closes the stream.
	 */
	private static String asset(Activity a, String name) throws Exception {
		try (InputStream in = a.getAssets().open(name)) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	@Test
	public void settingsMenuOpensHelpWifiConfigAndAbout() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("pos", 7)).setup().get();
		int[] rows = { R.id.password_config_layout, R.id.data_statistics_layout, R.id.wifi_qr_generate_layout, R.id.help_layout, R.id.about_layout };
		Class<?>[] screens = { PasswordConfigActivity.class, DataStatisticsActivity.class, WifiConfigActivity.class, HelpActivity.class, AboutActivity.class };
		// Rows and screens are paired by index; getNextStartedActivity removes each intent, so
		// each check sees only the intent from its own click.
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		WebView page = help.findViewById(R.id.version_info_webview);
		assertEquals("file:///android_asset/help_en.html", page.getUrl());
		// Both language files must exist and contain their live-view section.
		assertTrue(asset(help, "help_en.html").contains("Live view"));
		assertTrue(asset(help, "help_cn.html").contains("实时预览"));
		// The page's history once the user has followed a link on it.
		shadowOf(page).pushEntryToHistory("file:///android_asset/help_en.html");
		shadowOf(page).pushEntryToHistory("file:///android_asset/help_en.html#devices");
		// With two history entries, back returns to the earlier page and keeps the screen open;
		// the second press, with no history left, finishes it.
		bar(help, R.id.action_left_bto).performClick();
		assertEquals("file:///android_asset/help_en.html", page.getUrl());
		assertFalse(help.isFinishing());
		bar(help, R.id.action_left_bto).performClick();
		assertTrue(help.isFinishing());

		WifiConfigActivity wifi = Robolectric.buildActivity(WifiConfigActivity.class).setup().get();
		assertEquals("Wi-Fi config tool", ((TextView) bar(wifi, R.id.action_title_text)).getText().toString());
		bar(wifi, R.id.action_left_bto).performClick();
		assertTrue(wifi.isFinishing());

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("About", ((TextView) bar(about, R.id.action_title_text)).getText().toString());
		assertEquals("XVR", ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
		assertEquals("V1.0 (1)", ((TextView) about.findViewById(R.id.about_version_code)).getText().toString());
		bar(about, R.id.action_left_bto).performClick();
		assertTrue(about.isFinishing());
	}
}
