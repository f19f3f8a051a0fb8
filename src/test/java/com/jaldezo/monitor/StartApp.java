package com.jaldezo.monitor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldezo.monitor.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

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
				+ SAMPLE_USER + " / " + SAMPLE_PWD + " (filled in on the login screen)."
				+ " Sample device GID " + SAMPLE_DEVICE + " (4 channels) can be added.");
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName());
		printTexts(root);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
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
	}

	static void printTexts(View view) {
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
