/*
 * Exercises the password-recovery screen against the StandIns server on one activity. First the
 * region toggle is switched to e-mail and the password is requested by mail. Then the toggle is
 * switched back to phone, an SMS code is requested, and the received code is typed in. The toggle
 * state carries over between the two halves. The first half checks the mailed text; the second
 * checks that the toast ends with the phone account's password.
 */
package com.jaldezo.monitor.activity;

import static com.jaldezo.monitor.Ui.click;
import static com.jaldezo.monitor.Ui.type;
import static com.jaldezo.monitor.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaldezo.XVR.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class GetPwdActivityTest {

	@Test
	public void mailsThePasswordOrShowsItAfterTheSmsCode() throws Exception {
		StandIns.start();
		StandIns.reset();
		StandIns.account("anna@example.com", "annapw1");
		StandIns.account("13912345678", "phonepw");
		GetPwdActivity activity = Robolectric.buildActivity(GetPwdActivity.class).setup().get();

		click(activity, R.id.tv_region_modify); // e-mail
		type(activity, R.id.et_user_name, "anna@example.com");
		click(activity, R.id.btn_get_pwd);
		// The first toast is the sign that the server has answered, so the mail is only read after
		// it appears.
		assertTrue(until(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("annapw1", StandIns.mail("anna@example.com"));

		click(activity, R.id.tv_region_modify); // phone
		type(activity, R.id.et_user_name, "13912345678");
		click(activity, R.id.txt_get_verify);
		assertTrue(until(() -> StandIns.sms("13912345678") != null));
		type(activity, R.id.et_verify, StandIns.sms("13912345678"));
		// Clears the e-mail half's toast so the wait below returns only once the phone request has
		// produced a toast of its own.
		ShadowToast.reset();
		click(activity, R.id.btn_get_pwd);
		assertTrue(until(() -> ShadowToast.getTextOfLatestToast() != null));
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("Password:phonepw"));
	}
}
