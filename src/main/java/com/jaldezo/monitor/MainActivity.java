/*
 * Hosts the app's main screen: a left menu list whose rows come from resource arrays, and one
 * content area showing the page chosen from that menu. Each menu position maps to one lazily
 * created page object, which is kept for reuse, and to one entry in RIGHT_ICONS. showFragment is
 * the single switching path, used by the menu, the launching or new intent's "pos" extra and
 * switchLiveShow. It updates the current position, the title, the right title-bar button and the
 * checked menu row together. Clicks on the right title-bar button are forwarded to whichever page
 * is current, and alarm push is started whenever a login exists.
 */
package com.jaldezo.monitor;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.FragmentActivity;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.fragment.FragmentAlarm;
import com.jaldezo.monitor.fragment.FragmentCloud;
import com.jaldezo.monitor.fragment.FragmentEquipment;
import com.jaldezo.monitor.fragment.FragmentGlobal;
import com.jaldezo.monitor.fragment.FragmentImageMgr;
import com.jaldezo.monitor.fragment.FragmentPlayback;
import com.jaldezo.monitor.fragment.FragmentPreview;
import com.jaldezo.monitor.fragment.FragmentSet;
import com.jaldezo.monitor.fragment.FragmentWithListener;
import com.jaldezo.monitor.interactive.PushService;

/**
 * 主界面：左侧菜单列表，右侧显示选中的页面
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Menu positions follow the order of the switch in getFragment and of RIGHT_ICONS, so position
	 * 1 is always the live preview page.
	 */
	public static final int POS_GLOBAL = 0;
	public static final int POS_PREVIEW = 1;

	private String[] menuTitles;
	private TypedArray menuIcons;
	/**
	 * Holds one cached page per menu position; the length of 8 also bounds which positions
	 * showFragment accepts.
	 */
	private FragmentWithListener[] fragments = new FragmentWithListener[8];
	/**
	 * Starts at -1 so that the first showFragment call, even for position 0, is not mistaken for a
	 * repeat of the current page.
	 */
	private int currentPos = -1;
	private ListView menuList;
	private TextView titleText;
	private ImageButton rightButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_content);
		menuTitles = getResources().getStringArray(R.array.nav_drawer_items);
		menuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);

		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.frame_action_bar);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View bar = actionBar.getCustomView();
		bar.findViewById(R.id.action_left_bto).setOnClickListener(this);
		rightButton = (ImageButton) bar.findViewById(R.id.action_right_bto);
		rightButton.setOnClickListener(this);
		titleText = (TextView) bar.findViewById(R.id.action_title_text);

		menuList = (ListView) findViewById(R.id.left_menu);
		menuList.setAdapter(new MenuAdapter());
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showFragment(position);
				menuList.setVisibility(View.GONE);
			}
		});
		// A launch intent without a "pos" extra opens position 0.
		showFragment(getIntent().getIntExtra("pos", POS_GLOBAL));
		startPush();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Falling back to currentPos makes an intent without "pos" a no-op, because showFragment
		// ignores the position that is already shown.
		showFragment(intent.getIntExtra("pos", currentPos));
		startPush();
	}

	/** 已登录时启动报警推送 */
	private void startPush() {
		if (MonitorApp.loginInstance != null) PushService.getInstance().actionStart(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.action_left_bto) {
			// The left title-bar button toggles the menu between shown and hidden.
			menuList.setVisibility(menuList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else if (currentPos >= 0) {
			// Any other click, in practice the right title-bar button, is handed to the current
			// page; before any page is shown it is dropped.
			fragments[currentPos].onClick(v);
		}
	}

	/** 横屏时隐藏标题栏，画面全屏显示 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getActionBar().hide();
		} else {
			getActionBar().show();
		}
	}

	/** 切换到实时预览页面：等调用者处理完当前消息再切换，因为 FragmentCloud 切换后还要用到自己的界面 */
	public void switchLiveShow() {
		// The Handler is bound to the calling thread's looper, so the switch runs only after the
		// current message has finished.
		new Handler().post(new Runnable() {
			public void run() {
				showFragment(POS_PREVIEW);
			}
		});
	}

	/**
	 * Creates the page for a position on first use and caches it, so switching back returns the
	 * same instance. A position outside 0..7 would leave the slot null.
	 */
	private FragmentWithListener getFragment(int pos) {
		if (fragments[pos] == null) {
			switch (pos) {
			case 0: fragments[pos] = new FragmentGlobal(); break;
			case 1: fragments[pos] = new FragmentPreview(); break;
			case 2: fragments[pos] = new FragmentPlayback(); break;
			case 3: fragments[pos] = new FragmentEquipment(); break;
			case 4: fragments[pos] = new FragmentAlarm(); break;
			case 5: fragments[pos] = new FragmentImageMgr(); break;
			case 6: fragments[pos] = new FragmentCloud(); break;
			case 7: fragments[pos] = new FragmentSet(); break;
			}
		}
		return fragments[pos];
	}

	private void showFragment(int pos) {
		// Rejects the current position and anything outside 0..7, so repeated or stray requests
		// never rebuild the page.
		if (pos == currentPos || pos < 0 || pos >= fragments.length) return;
		currentPos = pos;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, getFragment(pos)).commitAllowingStateLoss();
		// Runs the replace at once instead of later, so the new page is attached before this
		// method updates the title bar and returns.
		getSupportFragmentManager().executePendingTransactions();
		titleText.setText(menuTitles[pos]);
		// Example: position 1 picks liveview_channel_btn and shows the button; position 0 holds 0,
		// so the button is hidden and its image left alone.
		int icon = RIGHT_ICONS[pos];
		rightButton.setVisibility(icon == 0 ? View.GONE : View.VISIBLE);
		if (icon != 0) rightButton.setImageResource(icon);
		menuList.setItemChecked(pos, true);
	}

	/** 各页面标题栏右侧按钮的图标，0 表示不显示 */
	private static final int[] RIGHT_ICONS = { 0, R.drawable.liveview_channel_btn,
			R.drawable.playback_channel_list_timebar_s, R.drawable.device_add_selector, 0,
			R.drawable.device_edit_s, 0, 0 };

	/**
	 * Builds one row per menu title, pairing each title with the icon at the same index of the
	 * icon array.
	 */
	private class MenuAdapter extends BaseAdapter {
		public int getCount() {
			return menuTitles.length;
		}

		public Object getItem(int position) {
			return menuTitles[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated only when no recycled row is offered; recycled rows are
				// refilled below.
				convertView = LayoutInflater.from(MainActivity.this).inflate(R.layout.drawer_list_item, parent, false);
			}
			((ImageView) convertView.findViewById(R.id.icon)).setImageResource(menuIcons.getResourceId(position, 0));
			((TextView) convertView.findViewById(R.id.title)).setText(menuTitles[position]);
			return convertView;
		}
	}
}
