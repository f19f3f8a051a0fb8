/*
 * Tests the playback page, opened with intent extra pos 2, after FragmentPreviewTest's login with
 * push off. GID0001 is given recordings on channel 0 from five to three hours before now, and on
 * channel 1 from two hours before now to one hour before now. Tests pick channels in
 * ChannelListPlayBackActivity, drive the time wheels and start button, then check grid cells, the
 * TimeBar, the toolbar tools and files under MonitorApp.LOCAL_MEDIA_PATH. Time is moved on only
 * through the main looper's idle and idleFor, so every position assertion depends on the simulated
 * seconds a test lets pass.
 */
package com.jaldezo.monitor.fragment;

import static com.jaldezo.monitor.fragment.FragmentPreviewTest.idle;
import static com.jaldezo.monitor.fragment.FragmentPreviewTest.pick;
import static com.jaldezo.monitor.fragment.FragmentPreviewTest.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.activity.ChannelListPlayBackActivity;
import com.jaldezo.monitor.pagerdraggrid.PagedDragDropGrid;
import com.jaldezo.monitor.ui.component.PlayItemContainer;
import com.jaldezo.monitor.ui.component.TimeBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import glnk.client.DeviceRegistry;

@RunWith(RobolectricTestRunner.class)
public class FragmentPlaybackTest {
	/**
	 * One hour in milliseconds; the L suffix keeps the product a long.
	 */
	private static final long HOUR = 3600 * 1000L;
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	/**
	 * now is captured when the recordings are registered; position assertions are measured from
	 * it.
	 */
	private long now;

	/** The live view's account and devices; channels Door and Yard of GID0001 recorded in the last hours. */
	@Before
	public void logInAndOpenPlayback() throws Exception {
		Intent login = FragmentPreviewTest.logIn("0");
		now = System.currentTimeMillis();
		// Channels 0 and 1 are Door and Yard, per the "0:Door;1:Yard" channel names that logIn
		// stores.
		DeviceRegistry.get("GID0001").addRecording(0, now - 5 * HOUR, now - 3 * HOUR)
				.addRecording(1, now - 2 * HOUR, now - HOUR);
		controller = Robolectric.buildActivity(MainActivity.class, login.putExtra("pos", 2)).setup();
		main = controller.get();
	}

	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	private ChannelListPlayBackActivity openChannelList() {
		// The action bar's right button starts the channel list; Robolectric only records the
		// intent.
		main.getActionBar().getCustomView().findViewById(R.id.action_right_bto).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ChannelListPlayBackActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ChannelListPlayBackActivity.class, intent).setup().get();
	}

	private static String text(ChannelListPlayBackActivity list, int id) {
		return ((TextView) list.findViewById(id)).getText().toString();
	}

	/** Checks the time box, then drags the picker's `wheel` by `steps` items (one item is 32 dp). */
	private static void pickTime(ChannelListPlayBackActivity list, int box, int wheel, int steps) {
		// Checking a time box shows the picker for that time.
		list.findViewById(box).performClick();
		View view = list.findViewById(wheel);
		// The drag starts at y 100 and moves by 32 * steps; with steps -1 it ends at y 132, which
		// the test expects to set the year one back.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 100 - 32 * steps, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 100 - 32 * steps, 0));
		idle();
	}

	private PagedDragDropGrid grid() {
		return (PagedDragDropGrid) main.findViewById(R.id.gridview);
	}

	private PlayItemContainer cell(int i) {
		return (PlayItemContainer) grid().getChildAt(i);
	}

	private void tool(int drawableId) {
		main.findViewById(drawableId).performClick();
		idle();
	}

	private static void wait(int seconds) {
		// idleFor advances the looper's clock and runs the tasks that fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private void playDoorAndYard() {
		ChannelListPlayBackActivity list = openChannelList();
		pick(list, 0, "Door", "Yard");
		list.findViewById(R.id.playback_start_btn).performClick();
		idle();
	}

	@Test
	public void channelListTakesARangeRefusesAReversedOneAndReopensWithThePlayingChannelsCounted() {
		ChannelListPlayBackActivity list = openChannelList();
		Calendar time = Calendar.getInstance();
		SimpleDateFormat hour = new SimpleDateFormat("yyyy-MM-dd HH", Locale.getDefault());
		// The label has two spaces after the colon; by default the range is the 24 hours up to the
		// current hour.
		assertEquals("End time:  " + hour.format(time.getTime()), text(list, R.id.cbox_time_end));
		time.add(Calendar.HOUR_OF_DAY, -24);
		assertEquals("Start time:  " + hour.format(time.getTime()), text(list, R.id.cbox_time_start));
		pick(list, 0, "Door", "Yard");
		// The button counts the checked channels.
		assertEquals("Start playback(2)", text(list, R.id.playback_start_btn));

		// the end a year back: before the start, refused
		pickTime(list, R.id.cbox_time_end, R.id.year, -1);
		assertEquals(View.VISIBLE, list.findViewById(R.id.date_time_picker_layout).getVisibility());
		// Undoing the earlier -24 hours and then taking a year off gives the expected end: one
		// year before now.
		time.add(Calendar.HOUR_OF_DAY, 24);
		time.add(Calendar.YEAR, -1);
		assertEquals("End time:  " + hour.format(time.getTime()), text(list, R.id.cbox_time_end));
		list.findViewById(R.id.playback_start_btn).performClick();
		// A start after the end is refused with a toast, and the list stays open.
		assertEquals(list.getString(R.string.kStartDateMoreThanEndDate), ShadowToast.getTextOfLatestToast());
		assertFalse(list.isFinishing());

		// the start a year back too: a range without recordings plays nothing
		pickTime(list, R.id.cbox_time_start, R.id.year, -1);
		// Checking the start box unchecks the end box.
		assertFalse(((CheckBox) list.findViewById(R.id.cbox_time_end)).isChecked());
		list.findViewById(R.id.playback_start_btn).performClick();
		idle();
		// A range a year back has no recordings, but starting still closes the list; cell 0 gets
		// no files and cell 1 shows its refresh icon.
		assertTrue(list.isFinishing());
		assertTrue(cell(0).getRemoteFiles().isEmpty());
		assertFalse(cell(1).isRemoteFilePlaying());
		assertEquals(View.VISIBLE, cell(1).findViewById(R.id.window_refresh_imageview).getVisibility());

		// reopened, the playing channels are checked and counted: Start at once keeps them
		list = openChannelList();
		assertEquals("Start playback(2)", text(list, R.id.playback_start_btn));
		list.findViewById(R.id.playback_start_btn).performClick();
		idle();
		// The static check finds GID0001 playing again after the unchanged restart.
		assertTrue(FragmentPlayback.isDevicePlaying("GID0001"));
	}

	@Test
	public void cellsPlayTheRecordingsAndTheToolbarSeeksPausesSpeedsAndCaptures() {
		playDoorAndYard();
		assertTrue(cell(0).isRemoteFilePlaying());
		assertTrue(cell(1).isRemoteFilePlaying());
		cell(0).performClick();
		wait(1);
		TimeBar bar = (TimeBar) main.findViewById(R.id.playback_timebar);
		// Selecting cell 0 binds its single recording, on channel 0, to the bar.
		assertEquals(1, bar.getRemoteFiles().size());
		// The bar centres on the recording's start plus about one second of play, with 1.5 s of
		// tolerance.
		assertEquals((double) (now - 5 * HOUR + 1000), bar.getCenterTime(), 1500);

		// drawn once, as on screen, a quarter of the bar to the left is an hour on
		bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
		// A swipe from 3/4 to 1/2 of the width moves a quarter of the bar: start plus one hour
		// gives now - 4 h, checked within one minute.
		swipe(bar, bar.getWidth() * 3 / 4f, bar.getWidth() / 2f, 20);
		wait(1);
		assertEquals((double) (now - 4 * HOUR), cell(0).getCurrentRemotePosition(), 60 * 1000);

		tool(R.drawable.playback_playpause_s);
		long paused = cell(0).getCurrentRemotePosition();
		wait(5);
		// While paused, five seconds pass without any change in position.
		assertEquals(paused, cell(0).getCurrentRemotePosition());
		tool(R.drawable.playback_playpause_s);
		assertTrue(cell(0).isRemoteFilePlaying());

		tool(R.drawable.playback_speed_one_s);
		main.findViewById(R.id.playback_speed_double).performClick();
		long before = cell(0).getCurrentRemotePosition();
		wait(10);
		// Ten seconds at double speed add 20 s of position, within 1 s.
		assertEquals((double) (before + 20 * 1000), cell(0).getCurrentRemotePosition(), 1000);
		// another cell and back: the selector shows the cell's speed again
		cell(1).performClick();
		// Cell 1 was never changed, so selecting it shows normal speed.
		assertTrue(((RadioButton) main.findViewById(R.id.playback_speed_one)).isChecked());
		cell(0).performClick();
		assertTrue(((RadioButton) main.findViewById(R.id.playback_speed_double)).isChecked());

		tool(R.drawable.liveview_capturepic_selector);
		tool(R.drawable.playback_cut_s);
		// The first cut starts a clip and the second ends it.
		tool(R.drawable.playback_cut_s);
		String[] files = new File(MonitorApp.LOCAL_MEDIA_PATH).list();
		Arrays.sort(files);
		// Each assertion's message shows the file name if the match fails.
		assertTrue(files[0], files[0].matches("GID0001-\\d+\\.jpg"));
		assertTrue(files[1], files[1].matches("GID0001-\\d+\\.mp4"));
	}

	@Test
	public void doubleTapSwitchesOneAndFourSplitARotationKeepsTheSplitAndStopAllReplays() {
		playDoorAndYard();
		cell(1).performClick();
		// Two clicks on the same cell act as a double tap and switch to one split.
		cell(1).performClick();
		assertTrue(((RadioButton) main.findViewById(R.id.liveview_page_one_img)).isChecked());
		// In one split there is one cell per playing channel.
		assertEquals(2, grid().getChildCount());
		RuntimeEnvironment.setQualifiers("+land");
		// The landscape qualifier is set first, then configurationChange passes the new
		// configuration to the activity.
		controller.configurationChange(new Configuration(main.getResources().getConfiguration()));
		idle();
		assertTrue(((RadioButton) main.findViewById(R.id.liveview_page_one_img)).isChecked());
		cell(0).performClick();
		cell(1).performClick();
		// Selecting cell 0 and then double-tapping cell 1 returns to four split.
		cell(1).performClick();
		assertTrue(((RadioButton) main.findViewById(R.id.liveview_page_four_img)).isChecked());
		assertEquals(4, grid().getChildCount());

		tool(R.drawable.liveview_stop_selector);
		assertFalse(FragmentPlayback.isDevicePlaying("GID0001"));
		// A second press of stop replays both channels.
		tool(R.drawable.liveview_stop_selector);
		assertTrue(cell(0).isRemoteFilePlaying());
		assertTrue(cell(1).isRemoteFilePlaying());
	}
}
