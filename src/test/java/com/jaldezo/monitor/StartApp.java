/*
 * Boots the app under Robolectric with StandIns and DeviceRegistry prepared, then shows what the
 * login screen holds. start() calls setUp() first, which starts and resets StandIns, registers one
 * account and two devices both there and in DeviceRegistry, and loads more devices from a JSON
 * file. start() then stores the account in the "Settings" preferences, builds LoginActivity,
 * prints its visible texts through printTexts, and draws the window into a 480 by 800 PNG.
 */
package com.jaldezo.monitor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldezo.monitor.activity.LoginActivity;
import com.jaldezo.monitor.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileOutputStream;
import java.io.FileReader;

import glnk.client.DeviceRegistry;

import standin.StandIns;

/**
 * The start example: the host's part only. It starts the stand-ins, points the app at them,
 * launches the launcher activity, prints the texts on screen and writes target/screen.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		setUp();
		System.out.println("Account server and SMS service stand-ins running; sample account: "
				+ SAMPLE_USER + " / " + SAMPLE_PWD + " (remembered by the app, so filled in on the login screen)."
				+ " Sample device GID " + SAMPLE_DEVICE + " (admin / 123456, 4 channels, on the LAN, recordings of the last hours)"
				+ " can be added; GID0002 (admin / 123456, 2 channels) is on the LAN too.");
		// The credentials are saved before the activity is built, so the login screen finds them
		// while it is being created.
		AppPreferences settings = AppPreferences.getPreferences(MonitorApp.getContext(), "Settings");
		settings.saveStringPreferences("user", SAMPLE_USER);
		settings.saveStringPreferences("pwd", SAMPLE_PWD);
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName());
		printTexts(root);
		// A window has no size until it is measured and laid out, so both steps must come before
		// draw; the bitmap uses the same 480 by 800 pixels.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target folder must already exist
		// or the stream throws.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote target/screen.png");
	}

	public static final String SAMPLE_USER = "13000000000", SAMPLE_PWD = "123456", SAMPLE_DEVICE = "GID0001";

	/** Starts the stand-ins, routes the app to them and registers the sample account and device. */
	public static void setUp() throws Exception {
		StandIns.start();
		StandIns.reset();
		StandIns.account(SAMPLE_USER, SAMPLE_PWD);
		StandIns.knownDevice(SAMPLE_DEVICE, 4);
		StandIns.knownDevice("GID0002", 2);
		// Worked example: hour is 3,600,000 ms, so the first recording spans five to three hours
		// before now and the second spans two hours to one hour before now.
		long now = System.currentTimeMillis(), hour = 3600000L;
		// Clearing first leaves the registry holding only what this method adds.
		DeviceRegistry.clear();
		DeviceRegistry.add(SAMPLE_DEVICE, "admin", "123456", 4).onLan("192.168.1.20")
				.addRecording(0, now - 5 * hour, now - 3 * hour).addRecording(1, now - 2 * hour, now - hour);
		DeviceRegistry.add("GID0002", "admin", "123456", 2).onLan("192.168.1.21");
		// the public cameras of the global-show list
		try (FileReader list = new FileReader("stubs/server/data/globalshow.json")) {
			// Each array entry must carry devno, devuser, devpwd and chanums; for a missing key,
			// Gson's get returns null and the chained call throws.
			for (JsonElement e : JsonParser.parseReader(list).getAsJsonArray()) {
				JsonObject cam = e.getAsJsonObject();
				DeviceRegistry.add(cam.get("devno").getAsString(), cam.get("devuser").getAsString(),
						cam.get("devpwd").getAsString(), cam.get("chanums").getAsInt());
			}
		}
	}

	static void printTexts(View view) {
		// An invisible or gone view returns here, so none of its descendants are printed either.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String hint = text.getHint() == null ? "" : "  (hint: " + text.getHint() + ")";
			System.out.println("  " + text.getText() + hint);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
		}
	}
}
