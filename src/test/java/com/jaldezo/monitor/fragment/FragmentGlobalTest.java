/*
 * Tests the global show list, which LoginActivity opens without an account, and how that list
 * behaves across a pause. The first test registers four cameras and opens MainActivity from the
 * login screen's button with server latency. It then checks row names and picture widths,
 * load-more from the footer, pull-to-refresh through a synthetic drag, and playing a row in
 * GlobalShowVideoPlayActivity. The second test pauses MainActivity before the delayed answer comes
 * and expects the list once it resumes. The row helpers read laid-out children, so they give null
 * or 0 for rows that are scrolled off screen.
 */
package com.jaldezo.monitor.fragment;

import static com.jaldezo.monitor.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.lib.ui.waterfall.view.XListView;
import com.jaldezo.XVR.R;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.activity.GlobalShowVideoPlayActivity;
import com.jaldezo.monitor.activity.LoginActivity;
import com.jaldezo.monitor.interactive.BeanCollections.GlobalShowBean;

import glnk.client.DeviceRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class FragmentGlobalTest {

	private ActivityController<MainActivity> mainController;

	@After
	public void close() {
		// 注销 EventBus，免得影响后面的测试
		if (mainController != null) {
			// Destroying the activity ends the lifecycle that each test started.
			mainController.pause().stop().destroy();
		}
	}

	/** The name shown at the list position, or null while that row is off screen. */
	private static String name(XListView list, int position) {
		// Children are indexed from the first visible position: list position 4 with first visible
		// position 2 is child 2.
		View item = list.getChildAt(position - list.getFirstVisiblePosition());
		return item == null ? null : ((TextView) item.findViewById(R.id.news_content)).getText().toString();
	}

	private static int pictureWidth(XListView list, int position) {
		View item = list.getChildAt(position - list.getFirstVisiblePosition());
		ImageView picture = item == null ? null : (ImageView) item.findViewById(R.id.news_pic);
		// Gives 0 when the row or its picture view is not on screen; otherwise the loaded bitmap's
		// width, which the test expects to be 160.
		return picture == null ? 0 : ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth();
	}

	private static void drag(View view, float fromY, float toY) {
		// Event times are based on the current uptime so they stay in order with the looper's
		// clock.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		// Ten moves of a tenth of the distance each: a drag from 10 to 400 passes y 49, 88 and so
		// on up to 400.
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, toY, 0));
		// Running the looper lets the list handle the release and start its refresh.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theLoginScreensGlobalShowListsTheCamerasWithPicturesRefreshesLoadsMoreAndPlaysOne() throws Exception {
		StandIns.start();
		StandIns.reset();
		for (String devno : new String[] { "GS10001", "GS10002", "GS10003", "GS10004" }) {
			// The four cameras are registered with the guest user on one channel each.
			DeviceRegistry.add(devno, "guest", "guest", 1);
		}
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_global_show).performClick();
		// 页面在 onResume 才开始接收结果，服务器像真实网络一样稍后才回答
		StandIns.latency(300);
		mainController = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		MainActivity main = mainController.get();
		final XListView list = (XListView) main.findViewById(R.id.list);
		// 头部 + 4 个摄像头 + 底部
		assertTrue(until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6));
		// Later requests are answered without delay.
		StandIns.latency(0);
		assertEquals("Loaded", ShadowToast.getTextOfLatestToast());
		// Position 1 is the first camera, because the header takes position 0.
		assertTrue(until(() -> "Bridge".equals(name(list, 1)) && pictureWidth(list, 1) == 160));

		// 底部加载更多：服务器列表中尚未显示的摄像头接在后面
		GlobalShowBean more = new GlobalShowBean();
		more.devname = "Tower";
		more.imgurl = "http://api.camcloud.example/img/gs1.png";
		// The shared list now holds one camera more than the adapter shows, so the footer click
		// appends it.
		MonitorApp.mBeanCollections.globalShowList.add(more);
		// With 6 items, position 5 is the footer.
		list.getAdapter().getView(5, null, list).performClick();
		assertTrue(until(() -> list.getAdapter().getCount() == 7));
		// setSelection brings the row into view, because name and pictureWidth only read laid-out
		// children.
		list.setSelection(4);
		assertTrue(until(() -> "Harbour".equals(name(list, 4)) && pictureWidth(list, 4) == 160));
		list.setSelection(5);
		assertTrue(until(() -> "Tower".equals(name(list, 5))));

		// 下拉刷新：整个列表重新排列
		list.setSelection(0);
		// Unlike the others, this wait's result is not asserted.
		until(() -> list.getFirstVisiblePosition() == 0);
		// Dragging down from near the top pulls to refresh; afterwards Tower is the first camera.
		drag(list, 10, 400);
		assertTrue(until(() -> "Tower".equals(name(list, 1))));

		// After the refresh, position 2 holds Bridge.
		list.performItemClick(list.getChildAt(2), 2, 0);
		Intent play = shadowOf(main).getNextStartedActivity();
		GlobalShowBean bean = (GlobalShowBean) play.getSerializableExtra("global");
		assertEquals("Bridge", bean.devname);
		GlobalShowVideoPlayActivity player = Robolectric.buildActivity(GlobalShowVideoPlayActivity.class, play).setup().get();
		// Running the looper lets the player set its title.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Bridge", ((TextView) player.findViewById(R.id.textview_title)).getText().toString());
		player.findViewById(R.id.cb_capture).performClick();
		assertEquals("Picture saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aListThatArrivesWhileThePageIsPausedIsShownWhenItResumes() throws Exception {
		StandIns.start();
		StandIns.reset();
		StandIns.latency(300);
		// The activity is set up and then paused at once; with 300 ms latency, the answer arrives
		// during the 1500 ms sleep while the page is paused.
		mainController = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("pos", 0)).setup().pause();
		Thread.sleep(1500); // 暂停期间服务器已回答
		StandIns.latency(0);
		mainController.resume();
		XListView list = (XListView) mainController.get().findViewById(R.id.list);
		assertTrue(until(() -> list.getAdapter() != null));
		// No progress dialog is left open after the resume.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
