/*
 * Shows the device list held in MonitorApp.mBeanCollections.dlist, opens a details screen when a
 * row is tapped, and deletes a device after a confirmed long press. The adapter reads that shared
 * list directly by position, so the rows only match the list after notifyDataSetChanged is called.
 * Deletion runs on a background thread that posts its integer result through EventBus, and
 * onEventMainThread receives it on the main thread. onCreateView must run before onResume, because
 * onResume uses the adapter and the empty-state layout that initView creates.
 */
package com.jaldezo.monitor.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.activity.EquipmentInfoActivity;
import com.jaldezo.monitor.interactive.BeanCollections.DeviceBean;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.interactive.ResultCollections;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FragmentEquipment extends FragmentWithListener implements OnItemClickListener, OnItemLongClickListener {

	ListView listView;

	private DialogUtil mPdWait;
	ArrayList<DeviceBean> deviceList;
	private EquipmentListAdapter equipmentAdapter;
	LinearLayout no_info_layout;

	private Thread processThread;
	private int delPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The field refers to the application-wide list itself, so changes made to it elsewhere
		// show up here after the next notifyDataSetChanged.
		deviceList = MonitorApp.mBeanCollections.dlist;
		View rootView = inflater.inflate(R.layout.fragment_equipment, container, false);

		initView(rootView);
		mPdWait = new DialogUtil(getActivity());

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration lasts only from onResume to onPause, so a delete result posted while the
		// fragment is paused never reaches onEventMainThread.
		EventBus.getDefault().register(this);

		// A null list and an empty list both show the empty-state layout.
		if (deviceList == null || deviceList.size() == 0) {
			no_info_layout.setVisibility(View.VISIBLE);
		}
		else {
			no_info_layout.setVisibility(View.GONE);
		}
		equipmentAdapter.notifyDataSetChanged();
		LogUtil.v(MonitorApp.tag, "onResume");
	}

	private void initView(View rootView) {

		equipmentAdapter = new EquipmentListAdapter();
		listView = (ListView) rootView.findViewById(R.id.list_view_equipment);
		listView.setAdapter(equipmentAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		no_info_layout = (LinearLayout) rootView.findViewById(R.id.no_info_layout);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Receives the return code posted by the deletion thread. The wait dialog closes for every
	 * code, but the list is redrawn only when the code equals ResultCollections.DelDevice.SUCCESS.
	 */
	public void onEventMainThread(Integer event) {
		mPdWait.dismiss();
		if (event == ResultCollections.DelDevice.SUCCESS)
			equipmentAdapter.notifyDataSetChanged();

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(), EquipmentInfoActivity.class);
		startActivity(intent);
		LogUtil.v(MonitorApp.tag, "onClick");
	}

	class EquipmentListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list counts as zero rows, so the list stays blank instead of failing.
			return deviceList != null ? deviceList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Row lookups do not use this method; onItemClick and onItemLongClick index deviceList
			// directly.
			return null;
		}

		public void remove(int position) {
			if (deviceList != null) {
				deviceList.remove(position);
			}

		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// 控制标签对应
			if (convertView == null) {
				// 取得view
				convertView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.localdevice_listview_item, null);
				holder = new ViewHolder();
				/* 得到各个控件的对象 */
				holder.devName = (TextView) convertView.findViewById(R.id.devicemanager_device_name);
				holder.devInfo = (TextView) convertView.findViewById(R.id.devicemanager_device_info);
				convertView.setTag(holder);// 绑定ViewHolder对象
			}
			else {
				holder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
			}

			/* 设置TextView显示的内容，即我们存放在动态数组中的数据 */
			if (deviceList != null) {

				LogUtil.v(MonitorApp.tag,
						"deviceList size = " + deviceList.size() + " postion = " + position + " devname="
								+ deviceList.get(position).devname);
				holder.devName.setText(deviceList.get(position).devname);

				DeviceBean devBean = deviceList.get(position);
				// Builds the second line as device number, channel label and channel count. For
				// example, devno "A1" with chanums 4 becomes "A1,<kChannelNum text>:4".
				String devInfo = devBean.devno + "," + getString(R.string.kChannelNum) + ":" + devBean.chanums;
				holder.devInfo.setText(devInfo);

			}
			return convertView;
		}

		private class ViewHolder {

			TextView devName;
			TextView devInfo;
		}

	}

	private void delDevice(final DeviceBean bean) {

		// Only one deletion runs at a time. A request made while the previous thread is alive is
		// dropped, and no wait dialog is shown for it.
		if (processThread == null || !processThread.isAlive()) {
			processThread = new Thread() {
				@Override
				public void run() {

					// The thread hands the raw return code to EventBus, which delivers it to
					// onEventMainThread on the main thread.
					int ret = ProtocolInteractive.getInstance().delDevice(MonitorApp.loginInstance.ua, bean.devno);
					EventBus.getDefault().post(ret);
				}
			};
			processThread.start();
			// The dialog is shown after the thread starts, and onEventMainThread dismisses it.
			mPdWait.showDialog();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id) {

		new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.kWarning))
				.setIcon(android.R.drawable.ic_lock_power_off).setMessage(getString(R.string.kConformDelete))
				.setPositiveButton(getString(R.string.kConfirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						delPosition = which;

						String gid = deviceList.get(pos).devno;
						// A device that is currently open in preview or playback cannot be
						// deleted; the user sees a message and no request is sent.
						if (FragmentPreview.isDevicePlaying(gid) || FragmentPlayback.isDevicePlaying(gid)) {
							MonitorApp.showMessage(getString(R.string.kDeviceIsPlaying_prevent_delete));
						}
						else {
							delDevice(deviceList.get(pos));
						}

					}
				}).setNegativeButton(getString(R.string.kCancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

		// Returning true consumes the long press, so onItemClick does not also fire for the same
		// touch.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DeviceBean bean = deviceList.get(position);

		Intent intent = new Intent(getActivity(), EquipmentInfoActivity.class);
		// Passes the selected DeviceBean to EquipmentInfoActivity under the key "dev".
		intent.putExtra("dev", bean);
		startActivity(intent);
		LogUtil.v(MonitorApp.tag, "onItemClick  position =" + position + " id=" + id);
	}

}
