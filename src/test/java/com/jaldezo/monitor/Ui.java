package com.jaldezo.monitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

/** Drives screens in tests: typing, clicking, and waiting for results that worker threads post. */
public class Ui {
	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/**
	 * Idling runs what the click posted to the main looper before the caller checks.
	 */
	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds or 10 s passed. */
	public static boolean until(BooleanSupplier condition) {
		// 500 rounds of 20 ms give the 10 s bound. An interrupt ends the wait early.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		// One last run and check, so a result posted during the final sleep still counts.
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}
}
