package com.jaldezo.monitor.activity;

import static com.jaldezo.monitor.Ui.click;
import static com.jaldezo.monitor.Ui.type;
import static com.jaldezo.monitor.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.BeanCollections.FavoriteDeviceBean;
import com.jaldezo.monitor.interactive.ProtocolInteractive;

import glnk.client.DeviceRegistry;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class FavoriteNameActivityTest {

	private void login() {
		MonitorApp.loginInstance = null;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.user_txt, "anna@example.com");
		type(login, R.id.pwd_txt, "annapw1");
		click(login, R.id.btn_login);
		assertTrue(until(() -> MonitorApp.loginInstance != null));
	}

	@Test
	public void aFavouriteNeedsALoginAndANameAndComesBackWithTheNextLogin() throws Exception {
		StandIns.start();
		StandIns.reset();
		StandIns.account("anna@example.com", "annapw1");
		DeviceRegistry.add("GS10002", "guest", "guest", 2);
		MonitorApp.loginInstance = null;
		assertEquals(1, ProtocolInteractive.getInstance().getGlobalShow());
		Intent show = new Intent().putExtra("global", MonitorApp.mBeanCollections.globalShowList.get(1));
		GlobalShowVideoPlayActivity player = Robolectric.buildActivity(GlobalShowVideoPlayActivity.class, show).setup().get();

		click(player, R.id.cb_collection);
		assertEquals("Not logged in", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(player).getNextStartedActivity());

		login();
		click(player, R.id.cb_collection);
		Intent ask = shadowOf(player).getNextStartedActivity();
		FavoriteNameActivity prompt = Robolectric.buildActivity(FavoriteNameActivity.class, ask).setup().get();
		assertEquals("Park", ((TextView) prompt.findViewById(R.id.favorite_name)).getText().toString());
		type(prompt, R.id.favorite_name, "");
		click(prompt, R.id.commit);
		assertEquals("Favourite name is empty", ShadowToast.getTextOfLatestToast());
		assertFalse(prompt.isFinishing());
		type(prompt, R.id.favorite_name, "Pond");
		click(prompt, R.id.commit);
		assertTrue(prompt.isFinishing());
		shadowOf(player).receiveResult(ask, shadowOf(prompt).getResultCode(), shadowOf(prompt).getResultIntent());
		assertTrue(until(() -> "Added to favourites".equals(ShadowToast.getTextOfLatestToast())));

		// 下次登录时收藏出现在 clist 中
		MonitorApp.mBeanCollections.clist = new ArrayList<FavoriteDeviceBean>();
		login();
		assertEquals(1, MonitorApp.mBeanCollections.clist.size());
		FavoriteDeviceBean favourite = MonitorApp.mBeanCollections.clist.get(0);
		assertEquals("Pond", favourite.cname);
		assertEquals("GS10002", favourite.devno);
	}
}
