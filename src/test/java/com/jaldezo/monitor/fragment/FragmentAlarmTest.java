/*
 * Drives MainActivity's alarm page and AlarmSettingActivity for an account logged in through
 * FragmentPreviewTest.logIn("1"), where GID0001 is named Shop and GID0002 is named Home. Each test
 * raises alarms on the StandIns server and checks one of these: the list rows, the jump to live
 * view, the settings switch, or the stored pushflag. The Before method builds the controller and
 * main, and the After method tears them down. A test that replaces the activity must reassign both
 * fields so that close destroys the right one. Rows come from the adapter's getView, so each call
 * inflates a fresh row rather than reading a laid-out child.
 */
package com.jaldezo.monitor.fragment;

import static com.jaldezo.monitor.Ui.click;
import static com.jaldezo.monitor.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.activity.AlarmSettingActivity;
import com.jaldezo.monitor.activity.LoginActivity;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.pagerdraggrid.PagedDragDropGrid;
import com.jaldezo.monitor.pagerdraggrid.example.Child;
import com.jaldezo.monitor.ui.component.PlayItemContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;
import standin.StandIns;

/** The alarm page of MainActivity (pos 4) and the alarm settings, for an account with two devices with push on. */
@RunWith(RobolectricTestRunner.class)
public class FragmentAlarmTest {
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void logInAndOpenAlarms() throws Exception {
		// MonitorApp holds the bean collections statically, so a fresh instance keeps alarms and
		// devices from an earlier test out of this one.
		MonitorApp.mBeanCollections = new BeanCollections();
		// Push flag "1" is stored for both devices, so their alarms reach the page; setup runs
		// create, start and resume.
		controller = Robolectric.buildActivity(MainActivity.class, FragmentPreviewTest.logIn("1")).setup();
		// Clicking item 4 of the left menu switches the resumed activity to the alarm page.
		main = controller.get();
		((ListView) main.findViewById(R.id.left_menu)).performItemClick(null, 4, 4);
	}

	@After
	public void close() {
		// Takes the activity through pause and stop to destroy; the logged-out test also calls
		// this mid-test before it builds a new controller.
		controller.pause().stop().destroy();
	}

	private static View row(ListView list, int i) {
		// A null convertView makes the adapter inflate a new row bound to item i, whether or not
		// the ListView has laid out any children.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private ListView alarms() {
		return (ListView) main.findViewById(R.id.alarm_list);
	}

	@Test
	public void alarmsOfBothDevicesShowAtOnce() {
		// The empty-state layout shows while no alarm has arrived.
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_info_layout).getVisibility());
		// Shop is expected in row 0 and Home in row 1, so the list keeps the order in which the
		// alarms were raised.
		StandIns.raiseAlarm("GID0001", 1, "Motion");
		StandIns.raiseAlarm("GID0002", 0, "Video loss");
		assertTrue(until(() -> alarms().getCount() == 2));
		assertEquals(View.GONE, main.findViewById(R.id.no_info_layout).getVisibility());
		View first = row(alarms(), 0);
		assertEquals("Shop", text(first, R.id.tv_come_from));
		assertEquals("Motion", text(first, R.id.tv_name));
		// The pattern expects 19 characters in the form yyyy-MM-dd HH:mm:ss.
		assertTrue(text(first, R.id.tv_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("Home", text(row(alarms(), 1), R.id.tv_come_from));
	}

	@Test
	public void theViewButtonPlaysTheAlarmsChannelInLiveView() {
		StandIns.raiseAlarm("GID0002", 1, "Motion");
		assertTrue(until(() -> alarms().getCount() == 1));
		// Robolectric's SystemClock.sleep does not wait: hold the bus until live view is shown, as the
		// second's delay before the post does on a phone
		synchronized (EventBus.getDefault()) {
			row(alarms(), 0).findViewById(R.id.btn_view).performClick();
			// The main looper's queued tasks run while the lock on the default bus is held.
			FragmentPreviewTest.idle();
		}
		// The first cell connects only once live view has opened the alarm's device and channel.
		assertTrue(until(() -> firstCell().isConnected()));
		Child played = firstCell().getItem();
		assertEquals("GID0002", played.getDevno());
		// This matches channel 1 from the raised alarm.
		assertEquals(1, played.getChannel());
	}

	private PlayItemContainer firstCell() {
		return (PlayItemContainer) ((PagedDragDropGrid) main.findViewById(R.id.gridview)).getChildAt(0);
	}

	private AlarmSettingActivity openSettings() {
		click(main, R.id.show_alarm_setting_list_textview);
		// Robolectric only records the started intent, so the settings activity is built from it
		// by hand.
		return Robolectric.buildActivity(AlarmSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Switches the first device off and commits; returns the first row as the list shows it afterwards. */
	private View switchFirstOffAndCommit(AlarmSettingActivity settings) {
		ListView list = (ListView) settings.findViewById(R.id.alarm_setting_list);
		// Tapping the switch image changes the row; the action bar's right button then commits the
		// change to the server.
		row(list, 0).findViewById(R.id.alarm_setting_imageview).performClick();
		settings.getActionBar().getCustomView().findViewById(R.id.action_right_bto).performClick();
		// The row is inflated again after the commit, so it shows the adapter's current state.
		return row(list, 0);
	}

	private static int switchImage(View row) {
		// getCreatedFromResId returns the drawable resource the switch image was loaded from, so
		// on and off compare against R.drawable ids.
		return shadowOf(((ImageView) row.findViewById(R.id.alarm_setting_imageview)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aDeviceSwitchedOffInAlarmSettingsGetsNoMoreAlarms() {
		AlarmSettingActivity settings = openSettings();
		ListView list = (ListView) settings.findViewById(R.id.alarm_setting_list);
		assertEquals(2, list.getCount());
		assertEquals("Shop", text(row(list, 0), R.id.alarm_setting_device_name_textview));
		assertEquals(R.drawable.switch_on_btn, switchImage(row(list, 0)));
		View shop = switchFirstOffAndCommit(settings);
		assertEquals(R.drawable.switch_off_btn, switchImage(shop));
		assertTrue(until(() -> "Alarm settings saved".equals(ShadowToast.getTextOfLatestToast())));
		// Once the saved toast shows, the app's own device list also holds pushflag "0" for Shop.
		assertEquals("0", MonitorApp.mBeanCollections.dlist.get(0).pushflag);

		StandIns.raiseAlarm("GID0001", 0, "Motion");
		StandIns.raiseAlarm("GID0002", 0, "Motion");
		// The test waits until at least one alarm is listed and then requires exactly one, the
		// alarm from GID0002.
		assertTrue(until(() -> alarms().getCount() > 0));
		assertEquals(1, alarms().getCount());
		assertEquals("GID0002", MonitorApp.mBeanCollections.alarmList.get(0).gid());
	}

	@Test
	public void loggedOutTheSettingsOpenEmptyAndSavingAsksForALogin() {
		// The logged-in activity is closed first; clearing loginInstance then leaves the app
		// logged out.
		close();
		MonitorApp.loginInstance = null;
		MonitorApp.mBeanCollections = new BeanCollections();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The global show button enters MainActivity without any login.
		login.findViewById(R.id.btn_global_show).performClick();
		controller = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		main = controller.get();
		((ListView) main.findViewById(R.id.left_menu)).performItemClick(null, 4, 4);
		AlarmSettingActivity settings = openSettings();
		// With no login, the settings list has no devices.
		assertEquals(0, ((ListView) settings.findViewById(R.id.alarm_setting_list)).getCount());
		settings.getActionBar().getCustomView().findViewById(R.id.action_right_bto).performClick();
		// Committing while logged out shows the no_login string as a toast.
		assertTrue(until(() -> settings.getString(R.string.no_login).equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void aRefusedCommitKeepsTheAppsPushFlags() {
		AlarmSettingActivity settings = openSettings();
		StandIns.reset(); // the server no longer knows the account
		switchFirstOffAndCommit(settings);
		assertTrue(until(() -> "Saving alarm settings failed".equals(ShadowToast.getTextOfLatestToast())));
		// The flag stays at the "1" that logIn stored, because the server refused the commit.
		assertEquals("1", MonitorApp.mBeanCollections.dlist.get(0).pushflag);
	}
}
