/*
 * Plays a public camera on GlobalShowVideoPlayActivity, which is opened with a GlobalShowBean in
 * the "global" extra and connects through DeviceRegistry. The first test registers the device and
 * checks the upright half-height layout and the landscape full-screen layout. It then checks the
 * picture and recording files and that the player is released on destroy. The second test opens a
 * number that was never registered and expects a failure toast and no media files. open() idles
 * the main looper after setup so that posted connection work has run before any assertion.
 */
package com.jaldezo.monitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.BeanCollections.GlobalShowBean;

import glnk.client.DeviceRegistry;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GlobalShowVideoPlayActivityTest {

	/**
	 * Height in pixels of the first child of the video container, which is the player view placed
	 * there by the activity.
	 */
	private int videoHeight(GlobalShowVideoPlayActivity activity) {
		return ((ViewGroup) activity.findViewById(R.id.video_container)).getChildAt(0).getLayoutParams().height;
	}

	/**
	 * The guest user, empty password and gidtype "1" match the credentials the first test
	 * registers, so only the device number decides whether the connection succeeds.
	 */
	private ActivityController<GlobalShowVideoPlayActivity> open(String devno) {
		GlobalShowBean bean = new GlobalShowBean();
		bean.devno = devno;
		bean.devuser = "guest";
		bean.devpwd = "";
		bean.gidtype = "1";
		bean.devname = "Harbour";
		ActivityController<GlobalShowVideoPlayActivity> controller = Robolectric.buildActivity(
				GlobalShowVideoPlayActivity.class, new Intent().putExtra("global", bean)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	@Test
	public void playsHalfScreenUprightAndFullScreenSidewaysCapturesAndRecords() {
		DeviceRegistry.add("GSHOW01", "guest", "", 1);
		ActivityController<GlobalShowVideoPlayActivity> controller = open("GSHOW01");
		GlobalShowVideoPlayActivity activity = controller.get();
		assertTrue(activity.mPlayer.isPlaying());
		assertEquals("Harbour", ((TextView) activity.findViewById(R.id.textview_title)).getText().toString());
		// Upright, the video takes half the screen height; the one-pixel delta allows for
		// rounding, e.g. a 1921 px screen gives 960, doubled to 1920.
		assertEquals(videoHeight(activity) * 2, activity.getResources().getDisplayMetrics().heightPixels, 1);
		// 横屏：视频占满整屏
		RuntimeEnvironment.setQualifiers("+land");
		// Applies the landscape qualifier to the running activity; the landscape layout has no
		// title view, so the lookup returns null.
		controller.configurationChange(activity.getResources().getConfiguration());
		assertNull(activity.findViewById(R.id.textview_title));
		assertEquals(activity.getResources().getDisplayMetrics().heightPixels, videoHeight(activity));

		activity.findViewById(R.id.cb_capture).performClick();
		assertEquals("Picture saved", ShadowToast.getTextOfLatestToast());
		// Two clicks start and then stop recording; the "saved" toast comes with the stop.
		activity.findViewById(R.id.cb_record).performClick();
		activity.findViewById(R.id.cb_record).performClick();
		assertEquals("Recording saved", ShadowToast.getTextOfLatestToast());
		// Exactly two files are expected, one jpg from the capture and one mp4 from the recording,
		// each named after the device number followed by digits and holding data.
		File[] files = new File(MonitorApp.LOCAL_MEDIA_PATH).listFiles();
		assertEquals(2, files.length);
		for (File f : files) {
			assertTrue(f.getName().matches("GSHOW01-\\d+\\.(jpg|mp4)") && f.length() > 0);
		}
		// leaving releases the player
		controller.pause().stop().destroy();
		// Reads the private "player" field of the activity's source by reflection; null there
		// means the player was released when the activity was torn down.
		assertNull(ReflectionHelpers.getField(activity.source, "player"));
	}

	@Test
	public void aCameraThatCannotBeReachedSaysSoAndNeitherCapturesNorRecords() {
		// GSHOW99 was never added to DeviceRegistry, so the connection fails during setup.
		GlobalShowVideoPlayActivity activity = open("GSHOW99").get();
		assertEquals("Connect server failed", ShadowToast.getTextOfLatestToast());
		CheckBox record = (CheckBox) activity.findViewById(R.id.cb_record);
		record.performClick();
		activity.findViewById(R.id.cb_capture).performClick();
		// A click on record while unconnected leaves the box unchecked, and the empty media folder
		// shows that capture wrote nothing either.
		assertFalse(record.isChecked());
		assertEquals(0, new File(MonitorApp.LOCAL_MEDIA_PATH).listFiles().length);
	}
}
