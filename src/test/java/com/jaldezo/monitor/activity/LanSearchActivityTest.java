/*
 * Logs in through LoginActivity and binds GID0001 to the account with ProtocolInteractive. Only
 * then does it open LanSearchActivity, because the list colours rows by the account's bound
 * devices. The list must show only devices that report a LAN address. A bound device is red and
 * does nothing when tapped; a new device is black, and tapping it finishes the screen with its gid
 * as the result.
 */
package com.jaldezo.monitor.activity;

import static com.jaldezo.monitor.Ui.click;
import static com.jaldezo.monitor.Ui.type;
import static com.jaldezo.monitor.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;

import glnk.client.DeviceRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class LanSearchActivityTest {

	@Test
	public void listsTheLanDevicesRedWhenAddedAndReturnsANewOnesGid() throws Exception {
		StandIns.start();
		StandIns.reset();
		DeviceRegistry.clear();
		StandIns.account("dora@example.com", "dorapw1");
		for (String gid : new String[] { "GID0001", "GID0002" }) {
			StandIns.knownDevice(gid, 4);
			DeviceRegistry.add(gid, "admin", "123456", 4).onLan("192.168.1.2" + gid.charAt(6));
		}
		// Registered but given no LAN address; the row count of two below shows that it is left
		// out.
		DeviceRegistry.add("GID0003", "admin", "123456", 4); // not on the LAN
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.user_txt, "dora@example.com");
		type(login, R.id.pwd_txt, "dorapw1");
		click(login, R.id.btn_login);
		// addDevice below needs a logged-in session, so the test waits for the login to set
		// MonitorApp.loginInstance.
		assertTrue(until(() -> MonitorApp.loginInstance != null));
		BeanCollections.AddDeviceBean dev = new BeanCollections.AddDeviceBean();
		dev.ua = "dora@example.com";
		dev.dev = "GID0001";
		dev.dname = "Door";
		// A return value of 1 is taken as a successful bind.
		assertEquals(1, ProtocolInteractive.getInstance().addDevice(dev));

		LanSearchActivity lan = Robolectric.buildActivity(LanSearchActivity.class).setup().get();
		ListView list = (ListView) lan.findViewById(R.id.lv_result);
		assertTrue(until(() -> list.getChildCount() == 2));
		TextView added = (TextView) list.getChildAt(0).findViewById(R.id.tv_name);
		TextView found = (TextView) list.getChildAt(1).findViewById(R.id.tv_name);
		assertEquals("GID0001", added.getText().toString());
		assertEquals(Color.RED, added.getCurrentTextColor());
		assertEquals("GID0002", found.getText().toString());
		assertEquals(Color.BLACK, found.getCurrentTextColor());
		// Tapping the red, already bound row leaves the screen open.
		shadowOf(list).performItemClick(0);
		assertFalse(lan.isFinishing());
		// Tapping the new device finishes the screen with RESULT_OK and the device's gid in the
		// "gid" extra.
		shadowOf(list).performItemClick(1);
		assertTrue(lan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lan).getResultCode());
		assertEquals("GID0002", shadowOf(lan).getResultIntent().getStringExtra("gid"));
	}
}
