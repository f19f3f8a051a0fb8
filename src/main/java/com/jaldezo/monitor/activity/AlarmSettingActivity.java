/*
 * Lets the user switch alarm push on or off for each device in the shared device list and commit
 * all switches in one request. On creation it copies each device's identifiers, name and flag into
 * a separate list, so toggling in the list changes only the copies. Committing sends the copies
 * from a background thread and, back on the UI thread, writes the flags into the shared list only
 * when the server answers 1. Whatever the result, the message matching the code is shown.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.ViewUtil;

import java.util.ArrayList;

/**
 * 报警设置：列出帐号下的设备和各自的报警推送开关，提交后保存到服务器
 */
public class AlarmSettingActivity extends BaseActivity implements OnClickListener {
	ListView alarm_setting_list;
	/**
	 * Refers to the shared device list itself, so writes into it are seen by every other screen.
	 */
	ArrayList<BeanCollections.DeviceBean> dlist;
	// 界面上的开关状态，提交成功后才写回 dlist
	ArrayList<BeanCollections.DeviceBean> beans = new ArrayList<BeanCollections.DeviceBean>();
	DialogUtil mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.kAlarmPushSet);
		setContentView(R.layout.alarm_setting_layout);

		getActionBar().setCustomView(R.layout.frame_action_bar);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		initActionBar();

		dlist = MonitorApp.mBeanCollections.dlist;
		// With no device list the copy stays empty and the list shows no rows.
		if (dlist != null) {
			for (BeanCollections.DeviceBean dv : dlist) {
				BeanCollections.DeviceBean bean = new BeanCollections.DeviceBean();
				bean.comid = dv.comid;
				bean.devno = dv.devno;
				bean.devname = dv.devname;
				bean.pushflag = dv.pushflag;
				beans.add(bean);
			}
		}
		mDialog = new DialogUtil(this);
		alarm_setting_list = (ListView) findViewById(R.id.alarm_setting_list);
		alarm_setting_list.setAdapter(new DeviceAdapter());
	}

	private void initActionBar() {
		ImageButton btn_action_left = (ImageButton) getActionBar().getCustomView().findViewById(R.id.action_left_bto);
		btn_action_left.setImageResource(R.drawable.back_selector);
		btn_action_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton btn_action_right = (ImageButton) getActionBar().getCustomView().findViewById(R.id.action_right_bto);
		btn_action_right.setImageResource(R.drawable.device_save_s);
		btn_action_right.setOnClickListener(this);

		TextView tv_title = (TextView) getActionBar().getCustomView().findViewById(R.id.action_title_text);
		tv_title.setText(getTitle());
	}

	/** 提交开关设置 */
	@Override
	public void onClick(View v) {
		if (MonitorApp.loginInstance == null) {
			MonitorApp.showMessage(getString(R.string.no_login));
			return;
		}
		// The login values are read once on the UI thread before the background request starts.
		final String ua = MonitorApp.loginInstance.ua;
		final String pem = MonitorApp.loginInstance.token;
		mDialog.showDialog();
		new Thread() {
			public void run() {
				// The network request runs off the UI thread; its result code picks the message
				// below.
				final int re = ProtocolInteractive.getInstance().alarmSetting(ua, pem, beans);
				runOnUiThread(new Runnable() {
					public void run() {
						mDialog.dismiss();
						if (re == 1) {
							// Copies flags back by index, which relies on beans having been built
							// from dlist in the same order.
							for (int i = 0; i < beans.size(); i++) {
								dlist.get(i).pushflag = beans.get(i).pushflag;
							}
						}
						// Any code without a matching entry in the message array, such as -1,
						// shows its first entry.
						MonitorApp.showMessage(R.array.commit_alarm_set, re);
					}
				});
			}
		}.start();
	}

	/**
	 * Binds each copied device to a row; tapping the switch image flips only that copy's flag and
	 * redraws the list.
	 */
	class DeviceAdapter extends BaseAdapter {
		public int getCount() {
			return beans.size();
		}

		public Object getItem(int position) {
			return beans.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(AlarmSettingActivity.this).inflate(R.layout.alarm_setting_list_item, parent, false);
			}
			final BeanCollections.DeviceBean bean = beans.get(position);
			ViewUtil.getTextViewById(convertView, R.id.alarm_setting_device_name_textview).setText(bean.devname);
			ImageView switchImage = ViewUtil.getImageViewById(convertView, R.id.alarm_setting_imageview);
			// Only "1" shows as on; any other value, including null, shows as off.
			switchImage.setImageResource("1".equals(bean.pushflag) ? R.drawable.switch_on_btn : R.drawable.switch_off_btn);
			switchImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips "1" to "0" and any other value to "1".
					bean.pushflag = "1".equals(bean.pushflag) ? "0" : "1";
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
}
