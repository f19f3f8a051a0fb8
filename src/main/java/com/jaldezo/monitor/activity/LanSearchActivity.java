/*
 * Searches the local network for devices, lists each device id it finds, and returns the one the
 * user picks to the caller as the "gid" extra. initData collects the device numbers already held
 * in MonitorApp's bean collections, binds the adapter to mData, starts the LanSearcher and shows a
 * wait dialog. Each onSearched callback appends a row to mData. onSearchFinish posts REFRESH, so
 * the handler redraws the list and closes the dialog. onDestroy releases the searcher.
 */
package com.jaldezo.monitor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.ViewUtil;

import glnk.client.GlnkClient;
import glnk.client.LanSearcher;
import glnk.client.OnLanSearchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LanSearchActivity extends BaseActivity implements
		OnLanSearchListener {

	/**
	 * The only message code the handler acts on; onSearchFinish sends it.
	 */
	private final static int REFRESH = 5;

	private ImageButton button_back;

	/** 列表控件 **/
	private ListView mLvResult = null;

	/** 列表数据适配器 **/
	private ListViewAdapter mAdapter = null;

	/** 列表数据 **/
	private ArrayList<HashMap<String, Object>> mData = null;

	/** 局域网搜索器 **/
	private LanSearcher mLanSearcher = null;

	/** 是否正在搜索 **/
	private boolean searching = false;

	LinearLayout llWaitPlease;

	ProgressBar progressBar;

	private DialogUtil mPdWait;

	/**
	 * Set of device numbers already in the app's device list, stored as identical key and value,
	 * so onSearched can check a found gid with containsKey.
	 */
	private Map<String, String> deviceMap;

	/**
	 * Built on the main thread, so it runs on that thread's looper; rows added by onSearched
	 * appear only once this message redraws the adapter.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH:
				mAdapter.notifyDataSetChanged();
				mPdWait.dismiss();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lansearch);
		mPdWait = new DialogUtil(this);
		initUI();
		initData();
	}

	private void initUI() {
		mLvResult = (ListView) findViewById(R.id.lv_result);

		// 返回
		ViewUtil.getImageButtonById(this, R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void setCentralProgressBarVisible(boolean b) {
		if (b)
			progressBar.setVisibility(View.VISIBLE);
		else
			progressBar.setVisibility(View.GONE);
	}

	@SuppressWarnings("unchecked")
	private void initData() {

		deviceMap = new HashMap<String, String>();
		// With a null list the map stays empty, so every found device is marked selectable.
		if (MonitorApp.mBeanCollections.dlist != null) {
			for (int i = 0; i < MonitorApp.mBeanCollections.dlist.size(); i++) {
				BeanCollections.DeviceBean bean = MonitorApp.mBeanCollections.dlist
						.get(i);
				deviceMap.put(bean.devno, bean.devno);
			}
		}
		mData = new ArrayList<HashMap<String, Object>>();
		mAdapter = new ListViewAdapter(this, mData);
		mLvResult.setAdapter(mAdapter);

		mLvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes mData directly, the same list the adapter draws from.
				Map<String, Object> map = mData.get(position);
				if (map != null) {
					// Only a row whose isHas is true (a gid not already in deviceMap) finishes the
					// screen with RESULT_OK; a tap on any other row does nothing.
					if (map.containsKey("isHas")) {
						if (Boolean.valueOf(map.get("isHas").toString())) {
							Intent intent = new Intent();
							String gid = map.get("gid").toString();
							intent.putExtra("gid", gid);
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				}

			}
		});
		// The searcher is started only after the adapter and the click listener exist, with this
		// activity as its listener; the wait dialog stays up until onSearchFinish.
		mLanSearcher = new LanSearcher(GlnkClient.getInstance(), this);
		mLanSearcher.start();
		mPdWait.showDialog();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws any rows added to mData while the screen was paused.
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// The searcher is released before super.onDestroy and its reference cleared.
		mLanSearcher.release();
		mLanSearcher = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onSearchFinish() {
		System.out.println("onSearchFinish");
		handler.sendEmptyMessage(REFRESH);
	}

	@Override
	public void onSearched(String gid, String ip) {
		// Each row holds "gid", "ip" and "isHas", where isHas means the gid is not in deviceMap.
		// For example, if the device list holds "A1", finding "A1" gives isHas false (red, not
		// selectable), and finding "B2" gives true (black, selectable).
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("gid", gid);
		m.put("ip", ip);
		if (deviceMap != null) {
			if (deviceMap.containsKey(gid)) {
				m.put("isHas", false);
			} else {
				m.put("isHas", true);
			}
		}
		mData.add(m);
	}

	/**
	 * Holds the same list object as mData, so rows appended there show up after
	 * notifyDataSetChanged. getItem and getItemId return fixed placeholders; the click handler
	 * reads mData itself.
	 */
	class ListViewAdapter extends BaseAdapter {

		private Context mContext = null;
		private ArrayList<HashMap<String, Object>> items = null;

		private LayoutInflater mInflater;

		public ListViewAdapter(Context c,
				ArrayList<HashMap<String, Object>> items) {
			mContext = c;
			this.items = items;
			this.mInflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ListViewItem item;
			// Reuses a recycled row and its cached TextView through the tag, and inflates a new
			// row only when none is given.
			if (convertView == null) {
				item = new ListViewItem();
				convertView = mInflater.inflate(R.layout.item_lan_search_list,
						null);
				item.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(item);
			} else {
				item = (ListViewItem) convertView.getTag();
			}
			HashMap<String, Object> map = items.get(position);
			item.tvName.setText((String) map.get("gid"));
			// Devices already in the device list are drawn in red; new ones in black.
			if (!(Boolean.valueOf(map.get("isHas").toString()))) {
				item.tvName.setTextColor(Color.RED);
			} else {
				item.tvName.setTextColor(Color.BLACK);
			}
			return convertView;
		}
	}

	class ListViewItem {

		TextView tvName;// 设备名称

	}
}
