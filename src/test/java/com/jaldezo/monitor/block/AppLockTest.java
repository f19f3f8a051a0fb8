/*
 * Tests the app lock. PasswordConfigActivity and PasswordEditActivity turn the password on, change
 * it and turn it off, keeping the state in BlockPreference. BlockDamonService and BlockService
 * must run in the foreground and stop their timers when destroyed. BlockService must start
 * BlockActivity once one of the app's own activities is the top task, and only the stored password
 * closes BlockActivity. The config screen starts each edit screen by intent; save() replays that
 * intent into a real PasswordEditActivity, so each tap on the config screen needs exactly one
 * save() call after it.
 */
package com.jaldezo.monitor.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.activity.PasswordConfigActivity;
import com.jaldezo.monitor.activity.PasswordEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Opens the edit screen the config screen asked for, types the texts (id, text, ...) and taps save. */
	private PasswordEditActivity save(Activity config, Object... fields) {
		Intent next = shadowOf(config).getNextStartedActivity();
		PasswordEditActivity edit = Robolectric.buildActivity(PasswordEditActivity.class, next).setup().get();
		for (int i = 0; i < fields.length; i += 2) {
			((EditText) edit.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		}
		ShadowToast.reset();
		edit.getActionBar().getCustomView().findViewById(R.id.action_right_bto).performClick();
		return edit;
	}

	@Test
	public void turnsTheLockOnChangesThePasswordAndTurnsItOff() {
		ActivityController<PasswordConfigActivity> controller = Robolectric.buildActivity(PasswordConfigActivity.class).setup();
		PasswordConfigActivity config = controller.get();
		CheckBox lock = config.findViewById(R.id.password_switch);
		View change = config.findViewById(R.id.password_modify_layout);
		// The change-password row is disabled while the lock is off.
		assertFalse(change.isEnabled());

		lock.performClick();
		// The confirmation does not match, so the "Turn password on" screen shows the mismatch
		// toast.
		PasswordEditActivity on = save(config, R.id.password_edittext, "abc1", R.id.confirm_password_edittext, "abc2");
		assertEquals("Turn password on", ((TextView) on.getActionBar().getCustomView().findViewById(R.id.action_title_text)).getText().toString());
		assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());
		// Each save() consumes one started intent, so the switch is tapped again to get a fresh
		// edit screen.
		lock.performClick();
		assertTrue(save(config, R.id.password_edittext, "abc1", R.id.confirm_password_edittext, "abc1").isFinishing());
		// Pausing and resuming makes the config screen show the saved state: switch on, change row
		// enabled.
		controller.pause().resume();
		assertTrue(lock.isChecked());
		assertTrue(change.isEnabled());

		change.performClick();
		// A wrong old password gives a toast and keeps the edit screen open.
		PasswordEditActivity edit = save(config, R.id.old_password_edittext, "abc9", R.id.new_password_edittext, "new1", R.id.confirm_password_edittext, "new1");
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		change.performClick();
		assertTrue(save(config, R.id.old_password_edittext, "abc1", R.id.new_password_edittext, "new1", R.id.confirm_password_edittext, "new1").isFinishing());

		// Turning the lock off asks for the current password: "abc1" is refused after the change,
		// and "new1" is accepted.
		lock.performClick();
		assertFalse(save(config, R.id.password_edittext, "abc1").isFinishing());
		lock.performClick();
		assertTrue(save(config, R.id.password_edittext, "new1").isFinishing());
		controller.pause().resume();
		assertFalse(lock.isChecked());
		assertFalse(new BlockPreference(app).isBlock());
	}

	/** Destroys the service and checks that its timer starts nothing afterwards. */
	private void destroyStopsTheTimer(ServiceController<?> service) throws InterruptedException {
		service.destroy();
		// The sleeps give a timer that is still running time to start another service. The empty
		// loop drains any starts queued before destroy, and the final check expects nothing new.
		Thread.sleep(200);
		while (shadowOf(app).getNextStartedService() != null) {
		}
		Thread.sleep(300);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void guardServiceIsForegroundAndStopsItsTimerWhenDestroyed() throws Exception {
		ServiceController<BlockDamonService> service = Robolectric.buildService(BlockDamonService.class).create();
		assertNotEquals(0, shadowOf(service.get()).getLastForegroundNotificationId());
		destroyStopsTheTimer(service);
	}

	@Test
	public void lockScreenComesUpWithTheAppAndOpensOnlyWithThePassword() throws Exception {
		// Starting the application has already requested BlockService.
		assertEquals(BlockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		BlockPreference pref = new BlockPreference(app);
		// The lock is enabled with a password before the service starts watching, so showing the
		// app must bring up the lock screen.
		pref.setBlock(true);
		pref.setBlockPassword("abc1");

		// No task is visible when the lock service starts, then the home screen; then the user opens the app.
		ServiceController<BlockService> service = Robolectric.buildService(BlockService.class).create();
		assertNotEquals(0, shadowOf(service.get()).getLastForegroundNotificationId());
		Thread.sleep(300);
		ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
		front.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Home");
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(front));
		Thread.sleep(300);
		// With the launcher on top, the service starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
		front.topActivity = new ComponentName(BlockActivity.BLOCK_PACKAGE_NAME, "com.jaldezo.monitor.MainActivity");
		Intent shown = null;
		// Polls up to 100 times at 50 ms, about five seconds, for the service to react to the app
		// being on top.
		for (int i = 0; i < 100 && shown == null; i++) {
			Thread.sleep(50);
			shown = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(BlockActivity.class.getName(), shown.getComponent().getClassName());
		// The service is destroyed before the lock screen is used, so its timer cannot start
		// another lock screen meanwhile.
		destroyStopsTheTimer(service);

		BlockActivity block = Robolectric.buildActivity(BlockActivity.class, shown).setup().get();
		EditText password = block.findViewById(R.id.userpass);
		password.setText("abc2");
		block.findViewById(R.id.loginbutton).performClick();
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		((ViewGroup) block.findViewById(R.id.loginbutton).getParent()).getChildAt(0).performClick();
		assertTrue(shadowOf(block).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertFalse(block.isFinishing());
		password.setText("abc1");
		block.findViewById(R.id.loginbutton).performClick();
		// Runs posted work so the finish that follows the right password has happened.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(block.isFinishing());
	}
}
