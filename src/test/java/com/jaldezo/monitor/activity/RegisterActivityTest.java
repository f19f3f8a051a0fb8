/*
 * Registers accounts on RegisterActivity against the StandIns server. The first test registers an
 * e-mail account with the code recorded as mailed to it, then is refused when it asks for a code
 * for the same address again. The second test registers a phone number: a wrong SMS code is
 * rejected, then the received code succeeds. A successful registration is recognised by the screen
 * finishing.
 */
package com.jaldezo.monitor.activity;

import static com.jaldezo.monitor.Ui.click;
import static com.jaldezo.monitor.Ui.type;
import static com.jaldezo.monitor.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.jaldezo.XVR.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Before
	public void startStandIns() throws Exception {
		StandIns.start();
		StandIns.reset();
	}

	/**
	 * Types the same password into both password fields so the confirmation check passes and only
	 * the code decides the outcome.
	 */
	private void fill(RegisterActivity activity, String code, String pwd) {
		type(activity, R.id.et_verify, code);
		type(activity, R.id.et_password, pwd);
		type(activity, R.id.et_password_confirm, pwd);
	}

	@Test
	public void registersAnEmailAccountWithTheMailedCodeAndOnlyOnce() {
		ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
		RegisterActivity activity = controller.get();
		// Switches the account type to e-mail; the hint confirms the switch.
		click(activity, R.id.tv_region_modify);
		assertEquals("E-mail address", ((EditText) activity.findViewById(R.id.et_user_name)).getHint().toString());
		type(activity, R.id.et_user_name, "anna@example.com");
		click(activity, R.id.btn_reg_reget);
		// The mailed code is read right after the click, with no wait.
		fill(activity, StandIns.mail("anna@example.com"), "annapw1");
		click(activity, R.id.bto_regist);
		assertTrue(until(activity::isFinishing));
		controller.destroy();

		controller = Robolectric.buildActivity(RegisterActivity.class).setup();
		activity = controller.get();
		click(activity, R.id.tv_region_modify);
		type(activity, R.id.et_user_name, "anna@example.com");
		// Asking for a code for an address that is already registered gives the refusal toast.
		click(activity, R.id.btn_reg_reget);
		assertEquals("The account already exists", ShadowToast.getTextOfLatestToast());
		controller.destroy();
	}

	@Test
	public void registersAPhoneNumberWithTheSmsCodeAndRefusesAWrongOne() {
		ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
		RegisterActivity activity = controller.get();
		type(activity, R.id.et_user_name, "13912345678");
		click(activity, R.id.btn_reg_reget);
		assertTrue(until(() -> StandIns.sms("13912345678") != null));
		String code = StandIns.sms("13912345678");

		// Picks a code that cannot match the real one: "1111" if the SMS code is "0000", otherwise
		// "0000".
		fill(activity, code.equals("0000") ? "1111" : "0000", "phonepw");
		click(activity, R.id.bto_regist);
		assertTrue(until(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast())));
		// After the wrong code the screen stays open, so the same activity then takes the right
		// code.
		assertFalse(activity.isFinishing());

		fill(activity, code, "phonepw");
		click(activity, R.id.bto_regist);
		assertTrue(until(activity::isFinishing));
		controller.destroy();
	}
}
