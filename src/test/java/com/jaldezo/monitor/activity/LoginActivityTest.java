/*
 * Covers LoginActivity in four areas: input checks done on the screen itself, the buttons that
 * open registration, password recovery and public view, server logins with a wrong and a right
 * password, and storing credentials in the "Settings" preferences. It also covers a second login
 * that the server answers as already online. Each test resets the StandIns server, creates one
 * account and clears MonitorApp.loginInstance. A successful login sets that static field, and the
 * assertions read it.
 */
package com.jaldezo.monitor.activity;

import static com.jaldezo.monitor.Ui.click;
import static com.jaldezo.monitor.Ui.type;
import static com.jaldezo.monitor.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void startStandIns() throws Exception {
		StandIns.start();
		StandIns.reset();
		// Cleared so a value left by an earlier login cannot satisfy the waits and null checks
		// below.
		MonitorApp.loginInstance = null;
		StandIns.account("anna@example.com", "annapw1");
	}

	/** Logs in on a new login screen and waits for the screen it opens or the toast it shows. */
	private Intent loginAndWait(String user, String pwd) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Clears old toasts so the wait cannot return on a toast from before this login.
		ShadowToast.reset();
		type(activity, R.id.user_txt, user);
		type(activity, R.id.pwd_txt, pwd);
		click(activity, R.id.btn_login);
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
		// still take it; that call returns null when the login produced only a toast.
		until(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Sets the fields and clicks without waiting, so it reads only a toast that is shown at once;
	 * it suits the input checks, not server replies.
	 */
	private String loginWith(LoginActivity activity, String user, String pwd) {
		((EditText) activity.findViewById(R.id.user_txt)).setText(user);
		((EditText) activity.findViewById(R.id.pwd_txt)).setText(pwd);
		activity.findViewById(R.id.btn_login).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void checksTheAccountAndPasswordAndOpensTheOtherScreens() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The three cases are an empty account, an account that is neither a phone number nor an
		// e-mail address, and a three-character password; each gives its own toast.
		assertEquals("请输入手机号码或邮箱！", loginWith(activity, "", "123456"));
		assertEquals("账号格式错误！", loginWith(activity, "abc", "123456"));
		assertEquals("请输入有效密码！", loginWith(activity, "13912345678", "123"));

		activity.findViewById(R.id.btn_login_regist).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.btn_find_psw).performClick();
		assertEquals(GetPwdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.btn_global_show).performClick();
		Intent global = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), global.getComponent().getClassName());
		// The public-view button opens MainActivity with "pos" 0, while a login opens it with 1
		// (checked in the next test).
		assertEquals(0, global.getIntExtra("pos", -1));
	}

	@Test
	public void aWrongPasswordShowsTheServersAnswerAndTheRightOneOpensLiveView() {
		// A wrong password starts no screen, shows the server's text in a toast and leaves
		// loginInstance unset.
		assertNull(loginAndWait("anna@example.com", "wrongpw"));
		assertEquals("Login failed: wrong account or password", ShadowToast.getTextOfLatestToast());
		assertNull(MonitorApp.loginInstance);

		Intent main = loginAndWait("anna@example.com", "annapw1");
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(1, main.getIntExtra("pos", -1));
		assertEquals("anna@example.com", MonitorApp.loginInstance.ua);
		// With the remember box left in its default state, the user and password are both stored.
		AppPreferences settings = AppPreferences.getPreferences(MonitorApp.getContext(), "Settings");
		assertEquals("anna@example.com", settings.getStringPreferences("user", ""));
		assertEquals("annapw1", settings.getStringPreferences("pwd", ""));
	}

	@Test
	public void fillsInTheRememberedAccountAndThePasswordOnlyWhenAskedToRememberIt() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("", ((EditText) activity.findViewById(R.id.user_txt)).getText().toString());
		assertEquals("", ((EditText) activity.findViewById(R.id.pwd_txt)).getText().toString());
		loginAndWait("anna@example.com", "annapw1");
		// A new login screen fills its fields from the stored values.
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("anna@example.com", ((EditText) activity.findViewById(R.id.user_txt)).getText().toString());
		assertEquals("annapw1", ((EditText) activity.findViewById(R.id.pwd_txt)).getText().toString());

		// Cleared so the wait below reflects this login and not the previous one.
		MonitorApp.loginInstance = null;
		((CheckBox) activity.findViewById(R.id.remember_pwd)).setChecked(false);
		click(activity, R.id.btn_login);
		until(() -> MonitorApp.loginInstance != null);
		// After a login with the remember box unchecked, the stored password is empty; the default
		// "x" tells an empty value apart from a missing key.
		assertEquals("", AppPreferences.getPreferences(MonitorApp.getContext(), "Settings").getStringPreferences("pwd", "x"));
	}

	@Test
	public void anAccountAlreadyOnlineIsLoggedOutAndLoggedInAgain() {
		assertTrue(loginAndWait("anna@example.com", "annapw1") != null);
		// Clearing the static makes the app start a new session while the server still holds the
		// first one.
		MonitorApp.loginInstance = null;
		// the server answers 4 (already online) to this second session: the screen quits and logs in again
		Intent main = loginAndWait("anna@example.com", "annapw1");
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("anna@example.com", MonitorApp.loginInstance.ua);
	}
}
