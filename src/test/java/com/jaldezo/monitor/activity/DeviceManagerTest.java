/*
 * Tests the device list and the device form, EquipmentInfoActivity, by driving real screens
 * through Ui while StandIns and DeviceRegistry answer as server and devices. Before each test,
 * logIn() resets both, registers one account and three devices, and logs in through LoginActivity,
 * waiting until MonitorApp.loginInstance names that account. Every screen is opened through
 * start(), which records its controller in the static opened list so close() can tear it down
 * after the test. Results that arrive later are awaited with until(), which idles the main looper,
 * and toasts and alert dialogs are read through Robolectric shadows.
 */
package com.jaldezo.monitor.activity;

import static com.jaldezo.monitor.Ui.click;
import static com.jaldezo.monitor.Ui.type;
import static com.jaldezo.monitor.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.qr_codescan.MipcaActivityCapture;
import com.jaldezo.XVR.R;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.BeanCollections.DeviceBean;
import com.jaldezo.monitor.fragment.FragmentPlayback;
import com.jaldezo.monitor.fragment.FragmentPreview;

import glnk.client.DeviceRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** The device manager, logged in against the account server stand-in, with simulated devices. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
	/**
	 * Static so the static helpers can reach it; close() empties it after every test, so it never
	 * carries screens into the next one.
	 */
	private static final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void logIn() throws Exception {
		// StandIns is started before it is reset, and both stores are wiped before the account and
		// devices are added, so each test begins with exactly these three devices.
		StandIns.start();
		StandIns.reset();
		DeviceRegistry.clear();
		// Cleared so the wait at the end of logIn can only succeed on the login made here.
		MonitorApp.loginInstance = null;
		new FragmentPreview(); // nothing plays: no live view or playback left from an earlier test
		new FragmentPlayback();
		StandIns.account("dora@example.com", "dorapw1");
		device("GID0001", 4).onLan("192.168.1.21");
		device("GID0002", 8).onLan("192.168.1.22");
		// The third device is named by IP and port and gets no onLan address; it is the one the
		// first test adds by IP.
		device("10.0.0.5:8000", 1);
		logIn("dora@example.com", "dorapw1");
	}

	@After
	public void close() {
		// Pause, stop and destroy run in that order, the order Android uses to tear an activity
		// down.
		for (ActivityController<?> screen : opened) screen.pause().stop().destroy();
		opened.clear();
	}

	/** Opens a screen; close() shuts it, so its EventBus registration ends with the test. */
	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		opened.add(screen);
		return screen.get();
	}

	private static void logIn(String ua, String pwd) {
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.user_txt, ua);
		type(login, R.id.pwd_txt, pwd);
		click(login, R.id.btn_login);
		// Checking ua as well as non-null matters when one login follows another: loginInstance is
		// then already set, and only the account name shows that the new login has finished.
		assertTrue(until(() -> MonitorApp.loginInstance != null && MonitorApp.loginInstance.ua.equals(ua)));
	}

	/** A device that exists for the account server and answers as a simulated device. */
	private static DeviceRegistry.Device device(String id, int channels) {
		StandIns.knownDevice(id, channels);
		return DeviceRegistry.add(id, "admin", "123456", channels);
	}

	private static EquipmentInfoActivity open(DeviceBean dev) {
		Intent intent = new Intent(MonitorApp.getContext(), EquipmentInfoActivity.class);
		// Without a "dev" extra the form opens empty for adding; with one it shows that device,
		// with its fields disabled until the right button is tapped.
		if (dev != null) intent.putExtra("dev", dev);
		return start(EquipmentInfoActivity.class, intent);
	}

	private static void clickRight(Activity a) {
		// As the tests use it, this button saves on the form, switches an existing device into
		// edit mode, and starts adding on the device list.
		a.getActionBar().getCustomView().findViewById(R.id.action_right_bto).performClick();
	}

	/** Taps save and waits for the server's answer. */
	private static void save(EquipmentInfoActivity a) {
		// Reset first, so the wait cannot be satisfied by a toast left over from an earlier step;
		// the wait's result is ignored because callers assert on the toast.
		ShadowToast.reset();
		clickRight(a);
		until(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	private static void fill(EquipmentInfoActivity a, String name, String user) {
		type(a, R.id.deviceedit_device_name_editview, name);
		type(a, R.id.deviceedit_username_editview, user);
		// The password matches the one device() registers, so only the fields a test changes
		// afterwards can make a save fail.
		type(a, R.id.deviceedit_password_editview, "123456");
	}

	/** Picks entry `which` of the single-choice dialog the view opens. */
	private static void choose(Activity a, int viewId, int which) {
		click(a, viewId);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		// The condition is already true, so the loop is skipped and this becomes a single idle
		// that runs what the item click posted.
		until(() -> true);
	}

	private static String addByGid(String gid, String name) {
		EquipmentInfoActivity a = open(null);
		fill(a, name, "admin");
		type(a, R.id.deviceedit_uid_editview, gid);
		save(a);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps save; the form refuses it with a message. */
	private static String alertAfterSave(EquipmentInfoActivity a) {
		// No wait follows the click, so the alert must be shown during the click itself; the reset
		// keeps an older dialog from being read instead.
		ShadowAlertDialog.reset();
		clickRight(a);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String latestToast() {
		// One idle, so a toast posted by the tap is shown before it is read.
		until(() -> true);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The device list: MainActivity at position 3. */
	private static ListView equipmentList() {
		Intent at3 = new Intent(MonitorApp.getContext(), MainActivity.class).putExtra("pos", 3);
		MainActivity main = start(MainActivity.class, at3);
		ListView list = (ListView) main.findViewById(R.id.list_view_equipment);
		// Rows appear only after the list loads, so the wait ends when the number of visible rows
		// matches the number of devices the app holds.
		until(() -> list.getChildCount() == MonitorApp.mBeanCollections.dlist.size());
		return list;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void addsByGidAndByIpAndPortAndShowsTheServersRefusals() {
		EquipmentInfoActivity a = open(null);
		fill(a, "Door", "admin");
		type(a, R.id.deviceedit_uid_editview, "GID0001");
		// Entry 0 of the alarm dialog later shows as pushflag "1"; entry 0 of the
		// registration-type dialog below switches the form to IP and port and shows as gidtype
		// "2".
		choose(a, R.id.deviceedit_device_alarm_textview, 0);
		save(a);
		assertEquals("Device added", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());

		a = open(null);
		choose(a, R.id.deviceedit_deviceregtype_textview, 0);
		fill(a, "Yard", "admin");
		type(a, R.id.deviceedit_ipdomain_address_editview, "10.0.0.5");
		type(a, R.id.deviceedit_ipdomain_port_editview, "8000");
		save(a);
		assertEquals("Device added", ShadowToast.getTextOfLatestToast());

		List<DeviceBean> dlist = MonitorApp.mBeanCollections.dlist;
		assertEquals(2, dlist.size());
		assertEquals("GID0001", dlist.get(0).devno);
		assertEquals("1", dlist.get(0).pushflag);
		assertEquals("10.0.0.5:8000", dlist.get(1).devno);
		assertEquals("2", dlist.get(1).gidtype);

		// All of these refusals come from the server: the same GID twice, a GID it does not know,
		// and a GID that a second account has just claimed.
		assertEquals("The device is already added", addByGid("GID0001", "Door again"));
		assertEquals("The device does not exist", addByGid("GID9999", "Nowhere"));
		StandIns.account("eve@example.com", "evepw12");
		logIn("eve@example.com", "evepw12");
		assertEquals("Device added", addByGid("GID0002", "Eve's"));
		// Logging back in reloads the first account's list, which still holds the two devices it
		// added.
		logIn("dora@example.com", "dorapw1");
		assertEquals(2, MonitorApp.mBeanCollections.dlist.size());
		assertEquals("The device belongs to another user", addByGid("GID0002", "Mine"));
	}

	@Test
	public void refusesEachEmptyField() {
		EquipmentInfoActivity a = open(null);
		type(a, R.id.deviceedit_uid_editview, "GID0001");
		fill(a, "", "admin");
		assertEquals("Device name is empty", alertAfterSave(a));
		fill(a, "Door", "");
		assertEquals("User name is empty", alertAfterSave(a));
		type(a, R.id.deviceedit_username_editview, "admin");
		type(a, R.id.deviceedit_uid_editview, "");
		assertEquals("GID is empty", alertAfterSave(a));
		choose(a, R.id.deviceedit_deviceregtype_textview, 0);
		assertEquals("IP address is empty", alertAfterSave(a));
		type(a, R.id.deviceedit_ipdomain_address_editview, "10.0.0.5");
		assertEquals("Port is empty", alertAfterSave(a));
		type(a, R.id.deviceedit_ipdomain_port_editview, "8000");
		type(a, R.id.deviceedit_channel_num_editview, "");
		assertEquals("Channel count is empty", alertAfterSave(a));
		// 65 is one above the allowed range of 1 to 64.
		type(a, R.id.deviceedit_channel_num_editview, "65");
		assertEquals("Channel count must be 1 to 64", alertAfterSave(a));
		assertTrue(MonitorApp.mBeanCollections.dlist.isEmpty());
	}

	@Test
	public void autoChannelCountAsksTheDevice() {
		EquipmentInfoActivity a = open(null);
		fill(a, "Door", "admin");
		type(a, R.id.deviceedit_uid_editview, "GID0002");
		// Entry 6 makes the form ask the device; GID0002 is registered with 8 channels, so the
		// field must end up as "8", and the dialog shown meanwhile must close.
		choose(a, R.id.deviceedit_channel_num_editview, 6);
		assertTrue(until(() -> text(a, R.id.deviceedit_channel_num_editview).equals("8")));
		assertTrue(until(() -> !ShadowDialog.getLatestDialog().isShowing()));

		// With a wrong password the device refuses the login, so the query fails and the field
		// stays empty.
		type(a, R.id.deviceedit_password_editview, "wrong");
		ShadowToast.reset();
		choose(a, R.id.deviceedit_channel_num_editview, 6);
		// the app gives the device 10 s to log in
		assertTrue(until(() -> ShadowToast.getTextOfLatestToast() != null) || until(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("Could not read the channel count from the device", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(a, R.id.deviceedit_channel_num_editview));
	}

	@Test
	public void lanSearchAndQrScanFillTheGid() {
		EquipmentInfoActivity a = open(null);
		click(a, R.id.device_wifi_btn);
		Intent search = shadowOf(a).getNextStartedActivity();
		LanSearchActivity lan = Robolectric.buildActivity(LanSearchActivity.class, search).setup().get();
		ListView list = (ListView) lan.findViewById(R.id.lv_result);
		// Two rows are expected, matching the two devices given onLan addresses; tapping row 1
		// sets GID0002.
		assertTrue(until(() -> list.getChildCount() == 2));
		shadowOf(list).performItemClick(1);
		shadowOf(a).receiveResult(search, shadowOf(lan).getResultCode(), shadowOf(lan).getResultIntent());
		assertEquals("GID0002", text(a, R.id.deviceedit_uid_editview));

		click(a, R.id.device_barcode_btn);
		Intent scan = shadowOf(a).getNextStartedActivity();
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		MipcaActivityCapture qr = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
		// The code is typed into the viewfinder view and the return button is tapped, giving a
		// result without a camera.
		type(qr, R.id.viewfinder_view, "GID0042");
		click(qr, R.id.return_scan_result);
		shadowOf(a).receiveResult(scan, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
		assertEquals("GID0042", text(a, R.id.deviceedit_uid_editview));
	}

	@Test
	public void editsANameAndStartsLive() {
		assertEquals("Device added", addByGid("GID0001", "Door"));
		assertEquals("Device added", addByGid("GID0002", "Hall"));
		EquipmentInfoActivity a = open(MonitorApp.mBeanCollections.dlist.get(0));
		assertEquals("GID0001", text(a, R.id.deviceedit_uid_editview));
		assertFalse(a.findViewById(R.id.deviceedit_device_name_editview).isEnabled());
		// The first tap switches the existing device into edit mode and enables its fields; later
		// taps save.
		clickRight(a); // edit mode
		assertTrue(a.findViewById(R.id.deviceedit_device_name_editview).isEnabled());
		// GID0002 already belongs to the second device in the list, so the save is refused until
		// the GID is set back.
		type(a, R.id.deviceedit_uid_editview, "GID0002");
		save(a);
		assertEquals("The GID or IP is already used", ShadowToast.getTextOfLatestToast());
		type(a, R.id.deviceedit_uid_editview, "GID0001");
		type(a, R.id.deviceedit_device_name_editview, "Front door");
		save(a);
		assertEquals("Device saved", ShadowToast.getTextOfLatestToast());
		assertEquals("Front door", MonitorApp.mBeanCollections.dlist.get(0).devname);

		Intent at1 = new Intent(MonitorApp.getContext(), MainActivity.class).putExtra("pos", 1);
		start(MainActivity.class, at1); // live view, as after login
		a = open(MonitorApp.mBeanCollections.dlist.get(0));
		click(a, R.id.deviceedit_startlive_button);
		Intent live = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), live.getComponent().getClassName());
		assertEquals(1, live.getIntExtra("pos", -1));
		// the device's channel 0 is posted and plays
		assertTrue(until(() -> FragmentPreview.isDevicePlaying("GID0001")));
		// Only the chosen device plays, not the other one in the list.
		assertFalse(FragmentPreview.isDevicePlaying("GID0002"));

		a = open(MonitorApp.mBeanCollections.dlist.get(0));
		clickRight(a);
		assertEquals("The device is playing; stop it before editing", latestToast());
		ShadowToast.reset();
		clickRight(a); // refused again, not saved
		assertEquals("The device is playing; stop it before editing", latestToast());
		ListView list = equipmentList();
		// The long-press listener is called directly for row 0, then the confirm dialog's positive
		// button is tapped; the delete is refused as well, so both devices stay.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("The device is playing; stop it before deleting", latestToast());
		assertEquals(2, MonitorApp.mBeanCollections.dlist.size());
	}

	@Test
	public void theListOpensAddAndEditAndDeletesOnALongPress() {
		assertEquals("Device added", addByGid("GID0001", "Door"));
		assertEquals("Device added", addByGid("GID0002", "Hall"));
		ListView list = equipmentList();
		MainActivity main = (MainActivity) list.getContext();
		assertEquals("Hall", ((TextView) list.getChildAt(1).findViewById(R.id.devicemanager_device_name)).getText());
		// addByGid never sets the channel field, and the row shows 1 channel even though
		// DeviceRegistry has GID0002 with 8.
		assertEquals("GID0002,Channels:1",
				((TextView) list.getChildAt(1).findViewById(R.id.devicemanager_device_info)).getText().toString());

		clickRight(main);
		Intent add = shadowOf(main).getNextStartedActivity();
		assertEquals(EquipmentInfoActivity.class.getName(), add.getComponent().getClassName());
		assertNull(add.getExtras());
		shadowOf(list).performItemClick(1);
		// A tap passes the row's DeviceBean under "dev", the same key open() uses.
		assertEquals("GID0002", ((DeviceBean) shadowOf(main).getNextStartedActivity().getSerializableExtra("dev")).devno);

		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete completes later, so the wait ends when one row is left, and that row is the
		// second device.
		assertTrue(until(() -> list.getChildCount() == 1));
		assertEquals("Hall", ((TextView) list.getChildAt(0).findViewById(R.id.devicemanager_device_name)).getText());
		assertEquals("GID0002", MonitorApp.mBeanCollections.dlist.get(0).devno);
	}
}
