/*
 * Tests favouriting a global-show camera from GlobalShowVideoPlayActivity and finding that
 * favourite in the live channel list after logging in again. The global-show list is loaded
 * through ProtocolInteractive, and the player's favourite checkbox is tapped once while logged out
 * and once after login(). The name prompt, FavoriteNameActivity, is then driven and its result
 * handed back to the player. A second login() yields the intent that starts MainActivity, whose
 * right action button leads to ChannelListActivity, where the first group's rows are read.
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

import android.content.Intent;
import android.os.Looper;
import android.view.View.MeasureSpec;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.ProtocolInteractive;

import glnk.client.DeviceRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class FavoriteNameActivityTest {

	/**
	 * Set only in the test's last step, so it is null when the test fails earlier, which close()
	 * checks for.
	 */
	private ActivityController<MainActivity> mainController;

	@After
	public void close() {
		// 注销 EventBus，免得实时预览影响后面的测试
		if (mainController != null) {
			mainController.pause().stop().destroy();
		}
	}

	/** Logs in on the login screen; returns the screen it opens. */
	private Intent login() {
		MonitorApp.loginInstance = null;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.user_txt, "anna@example.com");
		type(login, R.id.pwd_txt, "annapw1");
		click(login, R.id.btn_login);
		// peek leaves the started intent queued so that get can return it; the wait covers a login
		// answer that arrives later.
		assertTrue(until(() -> shadowOf(login).peekNextStartedActivity() != null));
		return shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void aFavouriteNeedsALoginAndANameAndShowsInTheLiveChannelListAfterTheNextLogin() throws Exception {
		StandIns.start();
		StandIns.reset();
		StandIns.account("anna@example.com", "annapw1");
		DeviceRegistry.add("GS10002", "guest", "guest", 2);
		MonitorApp.loginInstance = null;
		// The call must report 1 and fill globalShowList; entry 1 of that list is the camera the
		// player shows.
		assertEquals(1, ProtocolInteractive.getInstance().getGlobalShow());
		Intent show = new Intent().putExtra("global", MonitorApp.mBeanCollections.globalShowList.get(1));
		GlobalShowVideoPlayActivity player = Robolectric.buildActivity(GlobalShowVideoPlayActivity.class, show).setup().get();

		click(player, R.id.cb_collection);
		// While logged out, the tap only shows a toast and starts no prompt.
		assertEquals("Not logged in", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(player).getNextStartedActivity());

		login();
		click(player, R.id.cb_collection);
		Intent ask = shadowOf(player).getNextStartedActivity();
		FavoriteNameActivity prompt = Robolectric.buildActivity(FavoriteNameActivity.class, ask).setup().get();
		// The prompt opens filled with the camera's name; an empty name is refused with a toast
		// and the prompt stays open.
		assertEquals("Park", ((TextView) prompt.findViewById(R.id.favorite_name)).getText().toString());
		type(prompt, R.id.favorite_name, "");
		click(prompt, R.id.commit);
		assertEquals("Favourite name is empty", ShadowToast.getTextOfLatestToast());
		assertFalse(prompt.isFinishing());
		type(prompt, R.id.favorite_name, "My park");
		click(prompt, R.id.commit);
		assertTrue(prompt.isFinishing());
		// The prompt's result goes back to the player, which reports the saved favourite with a
		// toast once the answer arrives.
		shadowOf(player).receiveResult(ask, shadowOf(prompt).getResultCode(), shadowOf(prompt).getResultIntent());
		assertTrue(until(() -> "Added to favourites".equals(ShadowToast.getTextOfLatestToast())));

		// 再次登录后，收藏出现在实时预览的通道列表中
		mainController = Robolectric.buildActivity(MainActivity.class, login()).setup();
		MainActivity main = mainController.get();
		main.getActionBar().getCustomView().findViewById(R.id.action_right_bto).performClick();
		ChannelListActivity channels = Robolectric.buildActivity(ChannelListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ExpandableListView list = (ExpandableListView) channels.findViewById(R.id.channel_expandablelistview);
		// Expanding posts work to the main looper, and a list builds child views only when
		// measured and laid out, so all three steps must come before the rows are read.
		list.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1000);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.channel_listitem_text_0);
			// Rows without the channel text view are skipped, so only channel names are collected.
			if (name != null) {
				rows.add(name.getText().toString());
			}
		}
		// The favourite's chosen name comes first, ahead of two other channel names.
		assertEquals(Arrays.asList("My park", "Pond", "Gate"), rows);
	}
}
