/*
 * Tests MainActivity's live view page, and holds the shared helpers the other fragment tests
 * import: logIn, idle, pick, rows, text, find and swipe. logIn rebuilds DeviceRegistry and the
 * StandIns server and stores two devices and a favourite for one account. It then logs in through
 * LoginActivity and returns the intent that activity started, which each test passes to
 * Robolectric.buildActivity. Channel picking walks the ExpandableListView's rows after a forced
 * 480×2000 layout. Grid assertions read the PlayItemContainer children of the PagedDragDropGrid
 * and count the connected ones.
 */
package com.jaldezo.monitor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.jaldezo.monitor.Ui.click;
import static com.jaldezo.monitor.Ui.type;
import static com.jaldezo.monitor.Ui.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.activity.ChannelListActivity;
import com.jaldezo.monitor.activity.LoginActivity;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.pagerdraggrid.PagedDragDropGrid;
import com.jaldezo.monitor.ui.component.PageIndicatorsView;
import com.jaldezo.monitor.ui.component.PlayItemContainer;
import com.jaldezo.monitor.ui.component.TouchInterceptLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import glnk.client.DeviceRegistry;
import glnk.media.GlnkPlayer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class FragmentPreviewTest {
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void logInAndOpenLiveView() throws Exception {
		// Push flag "0" turns alarm push off for both devices.
		controller = Robolectric.buildActivity(MainActivity.class, logIn("0")).setup();
		main = controller.get();
	}

	/** An account with the two devices (the first with channel names, both with alarm push `push`) and a favourite camera, logged in. */
	static Intent logIn(String push) throws Exception {
		// DeviceRegistry is static, so it is cleared of devices left by earlier tests.
		DeviceRegistry.clear();
		// The passwords match the ones device() stores, so cells connect;
		// aWrongDevicePasswordShowsTheRefreshIcon changes GID0002's password to make a connection
		// fail.
		DeviceRegistry.add("GID0001", "admin", "111", 4);
		DeviceRegistry.add("GID0002", "admin", "222", 2);
		StandIns.start();
		StandIns.reset();
		StandIns.account("live@example.com", "livepw1");
		// The server has to know each device and its channel count before addDevice accepts it.
		StandIns.knownDevice("GID0001", 4);
		StandIns.knownDevice("GID0002", 2);
		ProtocolInteractive server = ProtocolInteractive.getInstance();
		// Channels 0 and 1 of Shop get the names Door and Yard; the test expects Shop's other
		// channels to show default names such as Camera3.
		server.addDevice(device("GID0001", "Shop", "111", "4", "0:Door;1:Yard", push));
		server.addDevice(device("GID0002", "Home", "222", "2", "", push));
		BeanCollections.FavoriteDeviceBean park = new BeanCollections.FavoriteDeviceBean();
		park.rid = "2";
		park.cname = "Favourite";
		// The favourite's channel names give channel 1 the name Gate.
		park.chaname = "1:Gate";
		server.favoriteDevice("live@example.com", park);
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.user_txt, "live@example.com");
		type(login, R.id.pwd_txt, "livepw1");
		click(login, R.id.btn_login);
		// peek does not take the intent off the queue, so getNextStartedActivity below still
		// returns it; this wait's result is not asserted.
		until(() -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	private static BeanCollections.AddDeviceBean device(String no, String name, String pwd, String channels, String chaname, String push) {
		BeanCollections.AddDeviceBean d = new BeanCollections.AddDeviceBean();
		d.dev = no;
		d.dname = name;
		d.duser = "admin";
		d.dpwd = pwd;
		d.dchanums = channels;
		d.chaname = chaname;
		d.ua = "live@example.com";
		d.gidtype = "1";
		d.pushflag = push;
		return d;
	}

	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	static void idle() {
		// Runs every task that is due on the main looper now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the channel list from the action bar, as the user does. */
	private ChannelListActivity openChannelList() {
		main.getActionBar().getCustomView().findViewById(R.id.action_right_bto).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ChannelListActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ChannelListActivity.class, intent).setup().get();
	}

	/** The rows of the channel list with group `group` expanded, laid out as on screen. */
	static List<View> rows(Activity list, int group) {
		// The list has no id to look up, so the decor view is searched for the first
		// ExpandableListView.
		ExpandableListView view = (ExpandableListView) find(list.getWindow().getDecorView(), ExpandableListView.class);
		view.expandGroup(group);
		idle();
		// A fixed 480×2000 measure and layout make the list create child views for its rows, as it
		// would on a screen.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 2000);
		List<View> rows = new ArrayList<View>();
		// Every laid-out child is returned, including rows without a channel name, for which text
		// gives "".
		for (int i = 0; i < view.getChildCount(); i++) {
			rows.add(view.getChildAt(i));
		}
		return rows;
	}

	static String text(View row) {
		TextView t = (TextView) row.findViewById(R.id.channel_listitem_text_0);
		return t == null ? "" : t.getText().toString();
	}

	/** Taps the channel rows named in group `group`. */
	static void pick(Activity list, int group, String... channels) {
		for (String channel : channels) {
			for (View row : rows(list, group)) {
				// Only rows with a checkbox are tapped. The rows are fetched again for each
				// channel, after the clicks before it have been idled.
				if (row.findViewById(R.id.channel_listitem_state_cbox) != null && text(row).equals(channel)) {
					row.performClick();
					idle();
				}
			}
		}
	}

	private PagedDragDropGrid grid() {
		return (PagedDragDropGrid) main.findViewById(R.id.gridview);
	}

	private PlayItemContainer cell(int i) {
		return (PlayItemContainer) grid().getChildAt(i);
	}

	private int connectedCells() {
		int n = 0;
		for (int i = 0; i < grid().getChildCount(); i++) {
			n += cell(i).isConnected() ? 1 : 0;
		}
		return n;
	}

	private void play(int group, String... channels) {
		ChannelListActivity list = openChannelList();
		pick(list, group, channels);
		// The start button plays the checked channels and closes the list.
		list.findViewById(R.id.start_liveview).performClick();
		idle();
	}

	private void tool(int drawableId) {
		main.findViewById(drawableId).performClick();
		idle();
	}

	static void swipe(View view, float fromX, float toX, float y) {
		// One down event, moves halfway and to the end, and one up event, 10 ms apart, all on the
		// same y.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, toX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, toX, y, 0));
		idle();
	}

	@Test
	public void channelListPlaysTheCheckedChannelsReopensThemCheckedAndGroupsFavourites() {
		ChannelListActivity list = openChannelList();
		List<String> names = new ArrayList<String>();
		for (View row : rows(list, 0)) {
			// Index 0 of names is skipped by the assertions below.
			names.add(text(row));
		}
		// the server's channel names, the default name for the others
		assertEquals(Arrays.asList("Shop", "Door", "Yard", "Camera3", "Camera4", "Home", "Favourite"), names.subList(1, 8));
		// the favourite group holds its channel
		assertEquals("Gate", text(rows(list, 2).get(4)));
		pick(list, 0, "Door", "Yard");
		pick(list, 1, "Camera1");
		TextView start = (TextView) list.findViewById(R.id.start_liveview);
		// The button counts the three checked channels.
		assertEquals("Start live view(3)", start.getText().toString());
		start.performClick();
		idle();
		assertTrue(list.isFinishing());
		// Three channels fill a four-split page, leaving one cell empty.
		assertEquals(4, grid().getChildCount());
		assertEquals(3, connectedCells());

		// reopened, the playing channels are checked and counted: starting at once keeps them playing
		list = openChannelList();
		start = (TextView) list.findViewById(R.id.start_liveview);
		assertEquals("Start live view(3)", start.getText().toString());
		start.performClick();
		idle();
		assertEquals(3, connectedCells());

		list = openChannelList();
		// Adding a favourite opens a dialog that asks for its name.
		list.findViewById(R.id.favorite_add_imageview).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText("Entrances");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		names.clear();
		for (View row : rows(list, 0)) {
			names.add(text(row));
		}
		// After the add, the new favourite Entrances lists the checked channels.
		assertEquals(Arrays.asList("Entrances", "Door", "Yard", "Camera1", "Shop"), names.subList(1, 6));
		// the favourite shares the checked channels: each is counted once
		assertEquals("Start live view(3)", ((TextView) list.findViewById(R.id.start_liveview)).getText().toString());
	}

	static View find(View view, Class<?> type) {
		// Depth-first search that returns the view itself or its first matching descendant, or
		// null if none matches.
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void gridSplitsPagesSelectsStopsAndReplays() {
		play(0, "Door", "Yard", "Camera3");
		play(1, "Camera1", "Camera2");
		// 5 channels on 4-split: 2 pages, two dots
		PageIndicatorsView dots = (PageIndicatorsView) main.findViewById(R.id.liveview_pageindicator);
		// Five channels on four split take two pages, which is 8 cells.
		assertEquals(8, grid().getChildCount());
		assertEquals(2, dots.getChildCount());
		// A swipe left from x 300 to x 20 turns to page 1.
		swipe(grid(), 300, 20, 100);
		assertEquals(1, grid().currentPage());
		// 9-split has one page only: the grid comes back to it
		main.findViewById(R.id.liveview_page_nine_img).performClick();
		assertEquals(0, grid().currentPage());
		assertEquals(9, grid().getChildCount());
		// Nine cells, of which the five playing channels are connected.
		assertEquals(5, connectedCells());
		main.findViewById(R.id.liveview_page_one_img).performClick();
		// One split has one cell per channel: 5.
		assertEquals(5, grid().getChildCount());
		main.findViewById(R.id.liveview_page_sixteen_img).performClick();
		assertEquals(16, grid().getChildCount());

		// tap selects a cell, a double tap shows it alone
		cell(1).performClick();
		assertTrue(((RadioButton) main.findViewById(R.id.liveview_page_sixteen_img)).isChecked());
		cell(1).performClick();
		assertTrue(((RadioButton) main.findViewById(R.id.liveview_page_one_img)).isChecked());
		// Cell 1 is shown alone on page 1 of the one-split grid.
		assertEquals(1, grid().currentPage());

		tool(R.drawable.liveview_stop_selector);
		assertEquals(0, connectedCells());
		// Stop clears the cells' items; pressing it again replays all five channels.
		assertTrue(cell(0).getItem().isEmpty());
		tool(R.drawable.liveview_stop_selector);
		assertEquals(5, connectedCells());

		// an empty cell opens the channel list
		main.findViewById(R.id.liveview_page_nine_img).performClick();
		// On nine split, cell 7 is past the five channels and so is empty.
		cell(7).performClick();
		assertEquals(ChannelListActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void toolbarCapturesRecordsSendsPtzAndQualityToTheDevice() {
		play(0, "Yard");
		// The tools act on the selected cell.
		cell(0).performClick();
		tool(R.drawable.liveview_capturepic_selector);
		tool(R.drawable.liveview_record_selector);
		// The first press of record starts a recording and the second ends it.
		tool(R.drawable.liveview_record_selector);
		String[] files = new File(MonitorApp.LOCAL_MEDIA_PATH).list();
		Arrays.sort(files);
		assertEquals(2, files.length);
		assertTrue(files[0], files[0].matches("GID0001-\\d+\\.jpg"));
		assertTrue(files[1], files[1].matches("GID0001-\\d+\\.mp4"));
		assertTrue(new File(MonitorApp.LOCAL_MEDIA_PATH, files[1]).length() > 0);

		tool(R.drawable.liveview_quality_selector);
		main.findViewById(R.id.quality_high).performClick();
		// The test expects the video mode stored for channel 1, which is Yard, to be 7 after high
		// is chosen.
		assertEquals(Integer.valueOf(7), DeviceRegistry.get("GID0001").videoModes.get(1));

		tool(R.drawable.liveview_ptz_selector);
		main.findViewById(R.id.ptz_auto).performClick();
		// In PTZ mode, a swipe across the grid container sends a move command.
		swipe(main.findViewById(R.id.gridview_container), 20, 200, 100);
		main.findViewById(R.id.ptz_focal_length).performClick();
		main.findViewById(R.id.ptz_pop_focal_length_add).performClick();
		main.findViewById(R.id.ptz_preset_point).performClick();
		View tens = main.findViewById(R.id.ten_picker_view);
		// The tens picker is dragged 64 px upward, from y 80 to y 16.
		tens.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 80, 0));
		tens.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 16, 0));
		tens.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 16, 0));
		main.findViewById(R.id.ptz_pop_preset_get).performClick();
		// One simulated second lets the delayed stop commands be sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		List<String> sent = new ArrayList<String>();
		for (int[] c : DeviceRegistry.get("GID0001").ptzCommands) {
			// Each command is written as its first three fields joined by ':'.
			sent.add(c[0] + ":" + c[1] + ":" + c[2]);
		}
		// right, stop (move mode off), zoom in, preset 20 on channel 1; each is followed by a stop
		assertEquals(Arrays.asList("1:12:4", "1:0:4", "1:6:4", "1:16:20", "1:0:4", "1:0:4", "1:0:4", "1:0:4"), sent);

		tool(R.drawable.liveview_enlarge_selector);
		assertTrue(((TouchInterceptLayout) main.findViewById(R.id.gridview_container)).isInterceptZoom());
		tool(R.drawable.liveview_sound_selector);
		// Toolbar buttons use their drawable resource ids as view ids, which tool() relies on too.
		assertTrue(((CheckBox) main.findViewById(R.drawable.liveview_sound_selector)).isChecked());
	}

	@Test
	public void rotationRebuildsTheScreenAndKeepsTheGrid() {
		play(0, "Door", "Yard", "Camera3");
		main.findViewById(R.id.liveview_page_nine_img).performClick();
		PlayItemContainer first = cell(0);
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(new Configuration(main.getResources().getConfiguration()));
		idle();
		assertTrue(((RadioButton) main.findViewById(R.id.liveview_page_nine_img)).isChecked());
		// Rotation keeps the same cell object in the grid.
		assertEquals(first, cell(0));
		assertEquals(3, connectedCells());
		assertFalse(main.getActionBar().isShowing());
		// cells split the landscape screen evenly; the bars hide after 2 s
		assertTrue(first.getLayoutParams().width > first.getLayoutParams().height);
		// Three simulated seconds are longer than the 2 s after which the bars hide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, main.findViewById(R.id.toolbar_container).getVisibility());
	}

	@Test
	public void aWrongDevicePasswordShowsTheRefreshIcon() {
		// Adding GID0002 again replaces its password, so the connection fails.
		DeviceRegistry.add("GID0002", "admin", "changed", 2);
		play(1, "Camera1");
		assertFalse(cell(0).isConnected());
		assertEquals(View.VISIBLE, cell(0).findViewById(R.id.window_refresh_imageview).getVisibility());
		assertNotNull(cell(0).getItem());
		// refresh: the old player is released, the right password connects
		GlnkPlayer old = ReflectionHelpers.getField(cell(0), "player");
		DeviceRegistry.add("GID0002", "admin", "222", 2);
		// A click on a failed cell refreshes it and connects again.
		cell(0).performClick();
		idle();
		// The released player's data source no longer refers to a player.
		assertNull(ReflectionHelpers.getField(old.getDataSource(), "player"));
		assertTrue(cell(0).isConnected());
	}
}
