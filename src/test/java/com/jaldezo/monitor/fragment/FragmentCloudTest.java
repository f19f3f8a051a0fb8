/*
 * Tests MainActivity's cloud login page, opened with intent extra pos 6, and the alarms that
 * arrive after a login. Setup starts and resets the StandIns server and creates one account. It
 * also clears the static login and bean collections and registers an Alarms subscriber on the
 * default EventBus; close unregisters it and destroys whatever controller open built. Tests add
 * devices through ProtocolInteractive, log in from the page or directly, raise alarms, and compare
 * the bus events with MonitorApp's alarmList. The last test posts the event that RegisterActivity
 * posts and confirms the dialog to log in.
 */
package com.jaldezo.monitor.fragment;

import static com.jaldezo.monitor.Ui.click;
import static com.jaldezo.monitor.Ui.type;
import static com.jaldezo.monitor.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.activity.RegisterActivity;
import com.jaldezo.monitor.interactive.AlarmMessage;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import standin.StandIns;

/** The cloud page of MainActivity (pos 6), and the alarms PushService fetches after a login. */
@RunWith(RobolectricTestRunner.class)
public class FragmentCloudTest {
	private ActivityController<MainActivity> controller;
	/**
	 * The same instance is registered in Before and unregistered in After.
	 */
	private final Alarms alarms = new Alarms();

	/**
	 * Greenrobot EventBus finds public onEventMainThread methods by name and calls them on the
	 * main thread.
	 */
	public static class Alarms {
		/**
		 * Alarms are kept in arrival order.
		 */
		public final List<AlarmMessage> got = new ArrayList<>();

		public void onEventMainThread(AlarmMessage alarm) {
			got.add(alarm);
		}
	}

	@Before
	public void startStandIns() throws Exception {
		StandIns.start();
		StandIns.reset();
		StandIns.account("anna@example.com", "annapw1");
		// With no static login, the page shows its login form.
		MonitorApp.loginInstance = null;
		MonitorApp.mBeanCollections = new BeanCollections();
		// The subscriber is registered before any page opens, so every alarm posted during the
		// test is caught.
		EventBus.getDefault().register(alarms);
	}

	@After
	public void close() {
		EventBus.getDefault().unregister(alarms);
		// The controller is still null if a test failed before it called open.
		if (controller != null) controller.destroy();
	}

	private MainActivity open(int pos) {
		// The pos extra selects the page MainActivity shows first.
		controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(MonitorApp.getContext(), MainActivity.class).putExtra("pos", pos)).setup();
		return controller.get();
	}

	private void addDevice(String devno, String pushflag) {
		// The server has to know the device number and its 4 channels before addDevice accepts it.
		StandIns.knownDevice(devno, 4);
		BeanCollections.AddDeviceBean dev = new BeanCollections.AddDeviceBean();
		dev.dev = devno;
		dev.dname = "Gate";
		dev.dchanums = "4";
		dev.ua = "anna@example.com";
		dev.gidtype = "1";
		dev.pushflag = pushflag;
		// The test requires addDevice to answer 1 for the device to count as added.
		assertEquals(1, ProtocolInteractive.getInstance().addDevice(dev));
	}

	@Test
	public void logsInWithAutoSaveShowsLiveViewAndFetchesAlarms() {
		addDevice("GID0001", "1");
		MainActivity main = open(6);
		type(main, R.id.ce_ezviz_login_account, "anna@example.com");
		type(main, R.id.ce_ezviz_login_pwd, "annapw1");
		// Auto-save is switched on before logging in, so the page stores the password.
		click(main, R.id.iv_ezviz_login_auto);
		click(main, R.id.btn_ezviz_login_login);
		// The login answers asynchronously; the test waits until the static login is set.
		assertTrue(until(() -> MonitorApp.loginInstance != null));
		TextView title = (TextView) main.getActionBar().getCustomView().findViewById(R.id.action_title_text);
		assertEquals("Live view", title.getText().toString());
		AppPreferences settings = AppPreferences.getPreferences(main, "Settings");
		assertEquals("anna@example.com", settings.getStringPreferences("user", ""));
		// The auto-save choice is kept in the "Settings" preferences along with the user.
		assertTrue(settings.getBooleanPreferences("autoSave", false));

		StandIns.raiseAlarm("GID0001", 2, "Motion");
		assertTrue(until(() -> alarms.got.size() == 1));
		AlarmMessage alarm = MonitorApp.mBeanCollections.alarmList.get(0);
		// The event on the bus and the entry in alarmList are equal objects.
		assertEquals(alarm, alarms.got.get(0));
		assertEquals("GID0001", alarm.gid());
		assertEquals("2", alarm.channelId());
		assertEquals("Motion", alarm.type());
		// 19 characters is the length of a yyyy-MM-dd HH:mm:ss timestamp: 4+1+2+1+2+1+2+1+2+1+2.
		assertEquals(19, alarm.alarmTime().length());
	}

	@Test
	public void withoutAutoSaveKeepsNoPasswordAndAnAnswerAfterLeavingThePageIsDropped() throws Exception {
		MainActivity main = open(6);
		type(main, R.id.ce_ezviz_login_account, "anna@example.com");
		type(main, R.id.ce_ezviz_login_pwd, "annapw1");
		click(main, R.id.btn_ezviz_login_login);
		assertTrue(until(() -> MonitorApp.loginInstance != null));
		AppPreferences settings = AppPreferences.getPreferences(main, "Settings");
		assertEquals("anna@example.com", settings.getStringPreferences("user", ""));
		// The default "x" tells a stored empty password apart from a missing key: without
		// auto-save the password is written as "".
		assertEquals("", settings.getStringPreferences("pwd", "x"));

		MonitorApp.loginInstance = null;
		// The test logs out and re-enters page 6 on the same activity through newIntent.
		controller.newIntent(new Intent().putExtra("pos", 6));
		// With 200 ms latency, the answer to the next login comes after the page has been left.
		StandIns.latency(200);
		type(main, R.id.ce_ezviz_login_account, "anna@example.com");
		type(main, R.id.ce_ezviz_login_pwd, "annapw1");
		click(main, R.id.btn_ezviz_login_login);
		controller.newIntent(new Intent().putExtra("pos", 7)); // e.g. a notification opens another page
		// Leaving the page dismisses the progress dialog.
		assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		// A real 1500 ms sleep is longer than the 200 ms latency, so the answer has come back;
		// idle then runs its callbacks, and the login must stay null.
		Thread.sleep(1500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(null, MonitorApp.loginInstance);
	}

	@Test
	public void mainActivityFetchesAlarmsOfPushEnabledDevicesForALoggedInAccount() {
		// GID0001 has push off, so only GID0002's alarm should be fetched.
		addDevice("GID0001", "0");
		addDevice("GID0002", "1");
		BeanCollections.LoginBean login = new BeanCollections.LoginBean();
		login.ua = "anna@example.com";
		login.up = "annapw1";
		login.token = "anna@example.com";
		// The test requires login to answer 5.
		assertEquals(5, ProtocolInteractive.getInstance().login(login));
		// The static login is set directly, skipping the page, so MainActivity itself must start
		// fetching alarms.
		MonitorApp.loginInstance = login;
		open(6);

		StandIns.raiseAlarm("GID0001", 0, "Motion");
		StandIns.raiseAlarm("GID0002", 1, "Video loss");
		// The test waits for the first alarm and then requires exactly one, from GID0002.
		assertTrue(until(() -> alarms.got.size() > 0));
		assertEquals(1, MonitorApp.mBeanCollections.alarmList.size());
		assertEquals("GID0002", MonitorApp.mBeanCollections.alarmList.get(0).gid());
	}

	@Test
	public void afterARegistrationStartedHereItLogsInWithTheNewAccount() {
		MainActivity main = open(6);
		click(main, R.id.ll_ezviz_login_reg);
		// Only the started intent is checked; RegisterActivity is never built.
		assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		StandIns.account("13912345678", "phonepw"); // registered there, which then posts:
		RegisterActivity.RegisterSucc registered = new RegisterActivity.RegisterSucc();
		registered.user = "13912345678";
		registered.pwd = "phonepw";
		// Posting RegisterSucc here does what RegisterActivity would do after a successful
		// registration.
		EventBus.getDefault().post(registered);

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The positive button accepts logging in with the new account.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(until(() -> MonitorApp.loginInstance != null));
		assertEquals("13912345678", MonitorApp.loginInstance.ua);
	}
}
