package com.jaldezo.monitor.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private String loginWith(LoginActivity activity, String user, String pwd) {
		((EditText) activity.findViewById(R.id.user_txt)).setText(user);
		((EditText) activity.findViewById(R.id.pwd_txt)).setText(pwd);
		activity.findViewById(R.id.btn_login).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void checksTheAccountAndPasswordAndOpensTheOtherScreens() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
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
		assertEquals(0, global.getIntExtra("pos", -1));
	}
}
