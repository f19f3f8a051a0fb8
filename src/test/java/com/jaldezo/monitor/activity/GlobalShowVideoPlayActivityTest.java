package com.jaldezo.monitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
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

@RunWith(RobolectricTestRunner.class)
public class GlobalShowVideoPlayActivityTest {

	private int videoHeight(GlobalShowVideoPlayActivity activity) {
		return ((ViewGroup) activity.findViewById(R.id.video_container)).getChildAt(0).getLayoutParams().height;
	}

	@Test
	public void playsCapturesRecordsAndAsksForALoginToAddAFavourite() {
		DeviceRegistry.add("GSHOW01", "guest", "", 1);
		GlobalShowBean bean = new GlobalShowBean();
		bean.devno = "GSHOW01";
		bean.devuser = "guest";
		bean.devpwd = "";
		bean.gidtype = "1";
		bean.devname = "Harbour";
		ActivityController<GlobalShowVideoPlayActivity> controller = Robolectric.buildActivity(
				GlobalShowVideoPlayActivity.class, new Intent().putExtra("global", bean)).setup();
		GlobalShowVideoPlayActivity activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.mPlayer.isPlaying());
		assertEquals("Harbour", ((TextView) activity.findViewById(R.id.textview_title)).getText().toString());
		assertEquals(videoHeight(activity) * 2, activity.getResources().getDisplayMetrics().heightPixels, 1);
		// 横屏：视频占满整屏
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(activity.getResources().getConfiguration());
		assertNull(activity.findViewById(R.id.textview_title));
		assertEquals(activity.getResources().getDisplayMetrics().heightPixels, videoHeight(activity));

		activity.findViewById(R.id.cb_capture).performClick();
		assertEquals("Picture saved", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.cb_record).performClick();
		activity.findViewById(R.id.cb_record).performClick();
		assertEquals("Recording saved", ShadowToast.getTextOfLatestToast());
		File[] files = new File(MonitorApp.LOCAL_MEDIA_PATH).listFiles();
		assertEquals(2, files.length);
		for (File f : files) {
			assertTrue(f.getName().matches("GSHOW01-\\d+\\.(jpg|mp4)") && f.length() > 0);
		}

		MonitorApp.loginInstance = null;
		activity.findViewById(R.id.cb_collection).performClick();
		assertEquals("Not logged in", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
