/*
 * Lets the user pick camera channels and hands them on. It builds one expandable group per device
 * from MonitorApp.mBeanCollections.dlist and one per favorite from clist, each channel becoming a
 * Child, and pre-checks channels that match the "beans" intent extra. Each checkbox click, and
 * each favorite added here, changes Child check flags and then sends message 0 to the handler,
 * which refreshes the adapter and rebuilds selectedChildren from the checked children. The start
 * button posts that list on the default EventBus and finishes. buildGroups must fill groups before
 * the adapter is set, and adapter and start_liveview must exist before the first handler message.
 */
package com.jaldezo.monitor.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.pagerdraggrid.example.Child;
import com.jaldezo.monitor.ui.component.ChannelExpandableListView;
import com.jaldezo.monitor.util.ActivityUtil;
import com.jaldezo.monitor.util.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class ChannelListActivity extends BaseActivity {
	EListAdapter adapter;
	ChannelExpandableListView listView;
	RelativeLayout main_layout;
	/**
	 * Backing list for the adapter, indexed by group position: device groups come first, then
	 * favorites from clist, and favorites created on this screen go in at index 0.
	 */
	ArrayList<Group> groups = new ArrayList<Group>();
	TextView start_liveview;
	ImageView favorite_add_imageview;

	ArrayList<Child> intentChildren;
	/**
	 * Refilled on every handler message 0, so it reflects the check flags as of the last message;
	 * it is what the start button posts.
	 */
	ArrayList<Child> selectedChildren = new ArrayList<Child>();
	
	/**
	 * Static, so ids of favorites created here ("faver0", "faver1", ...) keep counting across
	 * instances of this activity within the process.
	 */
	static int faverCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.kListChannel);

		setContentView(R.layout.channel_activity);
		getActionBar().setCustomView(R.layout.frame_action_bar);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		// Must follow setCustomView, because initActionBar looks its buttons up in the custom
		// view; setTitle above supplies the text it copies.
		initActionBar();
		
		main_layout = (RelativeLayout) findViewById(R.id.main_layout);
		// If the extra is missing or not an ArrayList of Child, intentChildren ends up null and
		// nothing is preselected.
		try {
			intentChildren = (ArrayList<Child>) getIntent().getSerializableExtra("beans");
		} catch (Exception e) {
			e.printStackTrace();
		}
		start_liveview = (TextView) findViewById(R.id.start_liveview);
		start_liveview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The event is the selectedChildren list itself, posted even when it is empty.
				EventBus.getDefault().post(selectedChildren);
				finish();
			}
		});

		favorite_add_imageview = (ImageView) findViewById(R.id.favorite_add_imageview);
		favorite_add_imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedChildren.size() < 1) {
					Toast.makeText(getApplicationContext(), R.string.kSelectAtLeastOneChannel, Toast.LENGTH_SHORT).show();
				} else {
					final EditText editText = new EditText(ChannelListActivity.this);
					editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					editText.setBackgroundColor(Color.TRANSPARENT);
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(ChannelListActivity.this);
					alertDialog.setTitle(R.string.kInputFavoriteName).setView(editText)
							.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									String name = editText.getText().toString();
									// toString never returns null here, so in practice only an
									// empty name is rejected; the dialog closes anyway and nothing
									// is added.
									if (name == null || name.length() < 1) {
										Toast.makeText(getApplicationContext(), R.string.kErrorFavoriteNameNull, Toast.LENGTH_SHORT).show();
										return;
									}
									// The favorite holds the same Child objects as the groups they
									// were checked in, not copies, so its checkboxes and theirs
									// move together; type 1 gives it the collection icon.
									Group g = new Group("faver" + faverCount++, name);
									g.setType(1);
									for (Child c : selectedChildren) {
										g.addChildrenItem(c);
									}
									// put the new favorite group at the front of the list
									Collections.reverse(groups);
									// Worked trace: [A, B] reversed is [B, A], adding G gives [B,
									// A, G], and reversing again gives [G, A, B].
									groups.add(g);
									Collections.reverse(groups);
									// Only this activity's groups list gains the new group;
									// nothing here writes it back to MonitorApp.mBeanCollections.
									handler.sendEmptyMessage(0);
								}

							}).setNegativeButton(R.string.kCancel, null).create().show();
				}

			}
		});

		// 首先获取所有数据
		groups = new ArrayList<Group>();
		// Fills groups from the app-wide device and favorite collections, pre-checking channels
		// passed in the intent.
		buildGroups();
		

		listView = (ChannelExpandableListView) findViewById(R.id.channel_expandablelistview);
		adapter = new EListAdapter(this);
		listView.setAdapter(adapter);
		// The first message computes selectedChildren from the pre-checked channels, so the start
		// label shows their count at once.
		handler.sendEmptyMessage(0);
		listView.setonRefreshListener(new ChannelExpandableListView.OnRefreshListener() {

			public void onRefresh() {
				// Pull to refresh reloads no data: the refresh indicator is just closed after 3000
				// ms on the same handler.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				}, 3000);
			}
		});

		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses every other group, so at most one group stays expanded.
				for (int i = 0; i < groups.size(); i++) {
					if (i != groupPosition) {

						listView.collapseGroup(i);
					}
				}
			}
		});
		Configuration cf = getResources().getConfiguration();
		// Applies the bar visibility for the orientation in effect at creation, not just on later
		// changes.
		onConfigurationChanged(cf);

	}
	

	/**
	 * A field initializer, so it is built when the activity is constructed, before onCreate, on
	 * the main thread's looper; messages and posted runnables therefore run on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				// Clearing first, and skipping a child already taken (a favourite made here shares
				// its children with their devices), keeps the list free of duplicates.
				selectedChildren.clear();
				for (Group group : groups) {
					for (int i = 0; i < group.getChildrenCount(); i++) {
						Child c = group.getChildItem(i);
						if (c.isChecked() && !selectedChildren.contains(c)) {
							selectedChildren.add(c);
						}
					}
				}
				// The label is reset and then the count appended; with three channels checked it
				// reads the start text followed by "(3)", and with none it gets no suffix.
				start_liveview.setText(R.string.kStartLiveView);
				if (selectedChildren.size() > 0) {
					start_liveview.append("(" + selectedChildren.size() + ")");
				}
				break;
			}
		}
	};

	/**
	 * Reads groups directly, so any change to groups or to check flags has to be followed by
	 * notifyDataSetChanged, which handler message 0 does.
	 */
	@SuppressLint("InflateParams")
	public class EListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {

		private Context context;

		public EListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groups.get(groupPosition).getChildItem(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids are positions, so they are unique only within one group.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groups.get(groupPosition).getChildrenCount();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Group does not override hashCode, so this is the identity hash; with hasStableIds
			// true, an id follows its Group object when a favorite is inserted at the front and
			// shifts positions.
			return groups.get(groupPosition).hashCode();
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			Group group = (Group) getGroup(groupPosition);
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.channel_list_item, null);
				holder = new ViewHolder();
				holder.type = (ImageView) convertView.findViewById(R.id.channel_listitem_icon);
				holder.tv = (TextView) convertView.findViewById(R.id.channel_listitem_text_0);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.channel_listitem_state_imageview);
				holder.divider = (TextView) convertView.findViewById(R.id.channel_list_group_divider);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(group.getTitle());
			// State 0 (none checked) shows an empty item box, 1 (some) a checked group-style box,
			// and 2 (all) a checked item box.
			switch (group.getCheckState()) {
			case 0:
				holder.checkBox.setBackgroundResource(R.drawable.channel_itembox_selector);
				holder.checkBox.setChecked(false);
				break;
			case 1:
				holder.checkBox.setBackgroundResource(R.drawable.channel_groupbox_selector);
				holder.checkBox.setChecked(true);
				break;
			case 2:
				holder.checkBox.setBackgroundResource(R.drawable.channel_itembox_selector);
				holder.checkBox.setChecked(true);
				break;
			}

			if (group.getType() != 1) {
				holder.type.setBackgroundResource(R.drawable.list_equipment);
			} else {
				holder.type.setBackgroundResource(R.drawable.list_collection_channel);
			}

			// The divider is hidden under an expanded group and under the last group.
			if (listView.isGroupExpanded(groupPosition)) {
				holder.divider.setVisibility(View.GONE);
			} else if (groupPosition == groups.size() - 1) {
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}
			
			// A new listener is set on each bind, capturing the position current at that bind.
			holder.checkBox.setOnClickListener(new Group_CheckBox_Click(groupPosition));

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			Child child = groups.get(groupPosition).getChildItem(childPosition);
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.channel_list_child_item, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.channel_listitem_text_0);
			TextView info = (TextView) convertView.findViewById(R.id.channel_listitem_text_1);
			name.setText(child.getChannelName());
			info.setVisibility(View.GONE);
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.channel_listitem_state_cbox);
			checkBox.setChecked(child.getChecked());
			// The whole row toggles the channel; the child view keeps no holder, so its views are
			// looked up on every bind.
			convertView.setOnClickListener(new Child_CheckBox_Click(groupPosition, childPosition));
			return convertView;
		}

		/**
		 * Note the argument order: child position first, then group position.
		 */
		public void handleClick(int childPosition, int groupPosition) {
			groups.get(groupPosition).getChildItem(childPosition).toggle();
			handler.sendEmptyMessage(0);
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			return true;
		}

		// 组内没有选中项时全部选中，否则全部取消选中
		class Group_CheckBox_Click implements View.OnClickListener {
			private int groupPosition;

			Group_CheckBox_Click(int groupPosition) {
				this.groupPosition = groupPosition;
			}

			@Override
			public void onClick(View v) {
				// Worked example: a group with 2 of 4 checked (state 1) gets all 4 unchecked,
				// while a group with none checked (state 0) gets all 4 checked.
				boolean groupNeedChecked = false;
				if(groups.get(groupPosition).getCheckState() == 0){
					groupNeedChecked = true;
				}else{
					groupNeedChecked = false;
				}
				int childrenCount = groups.get(groupPosition).getChildrenCount();
				for(int i = 0 ; i < childrenCount ; i++){
					groups.get(groupPosition).getChildItem(i).setChecked(groupNeedChecked);
				}
				handler.sendEmptyMessage(0);
			}

		}

		class Child_CheckBox_Click implements View.OnClickListener {
			private int groupPosition;
			private int childPosition;

			Child_CheckBox_Click(int groupPosition, int childPosition) {
				this.groupPosition = groupPosition;
				this.childPosition = childPosition;
			}

			@Override
			public void onClick(View v) {
				handleClick(childPosition,groupPosition);
			}

		}

		private class ViewHolder {
			TextView tv;
			CheckBox checkBox;
			TextView divider;
			ImageView type;
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Portrait shows the status bar and action bar, landscape hides both, and any other
		// orientation leaves them as they are.
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:  //竖屏
			ActivityUtil.hideStatusBar(this, false);
			getActionBar().show();
			break;
		case Configuration.ORIENTATION_LANDSCAPE://横屏
			ActivityUtil.hideStatusBar(this, true);
			getActionBar().hide();
			break;

		}
	}

	/**
	 * Inner class, so each Group holds a reference to the activity; type 0 marks a device group
	 * and 1 a favorite.
	 */
	public class Group {
		private String title;
		private ArrayList<Child> children;
		private String id;
		private int type = 0;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public Group(String id, String title) {
			this.id = id;
			this.title = title;
			children = new ArrayList<Child>();
		}

		public void addChildrenItem(Child child) {
			children.add(child);
		}

		public int getChildrenCount() {
			return children.size();
		}

		public Child getChildItem(int index) {
			return children.get(index);
		}

		/**
		 * Example: 4 children with 4 checked gives 2, with 1 checked gives 1. An empty group
		 * counts 0 checked and so reads as 0, unchecked.
		 */
		public int getCheckState() {
			int childrenCheckCount = 0;
			for (int i = 0; i < children.size(); i++) {
				if (getChildItem(i).getChecked()) {
					childrenCheckCount++;
				}
			}
			// 不选中为0 部分选中为1 全部选中为2
			return childrenCheckCount == 0 ? 0 : (childrenCheckCount == children.size() ? 2 : 1);
		}
	}

	private void buildGroups() {

		// Clearing first means a rebuild replaces groups instead of appending duplicates.
		groups.clear();

		ArrayList<BeanCollections.DeviceBean> dlist = MonitorApp.mBeanCollections.dlist;

		if (dlist != null) {
			for (BeanCollections.DeviceBean devBean : dlist) {
				Group g = new Group(devBean.devno, devBean.devname);
				g.setType(0);
				// chanums is parsed again on every pass, and a non-numeric value throws
				// NumberFormatException. The default name is the camera string plus i + 1, so
				// index 0 becomes camera 1, unless chNameMap has the key "0".
				for (int i = 0; i < Integer.valueOf(devBean.chanums); i++) {

					String channelName = getResources().getString(R.string.kCamera) + (i + 1);
					if (devBean.chNameMap == null) {
						// The parsed name map is cached on the bean, so later builds reuse it
						// without splitting chaname again.
						devBean.chNameMap = BeanCollections.splitterChName(devBean.chaname);
						if (devBean.chNameMap.containsKey("" + i)) {
							channelName = devBean.chNameMap.get("" + i);
						}
					} else {
						if (devBean.chNameMap.containsKey("" + i)) {
							channelName = devBean.chNameMap.get("" + i);
						}
					}
					LogUtil.v(MonitorApp.tag, "devname = " + devBean.devname + " channelname=" + channelName);

					// Device channels carry the device's gidtype, while favorite channels below
					// always pass "1".
					Child c = new Child(devBean.devno, devBean.devname, devBean.devuser, devBean.devpwd, i, channelName,devBean.gidtype);
					setChildChecked(c);
					g.addChildrenItem(c);
				}
				groups.add(g);
				LogUtil.v(MonitorApp.tag, "devname=" + g.getTitle());
			}
		}

			ArrayList<BeanCollections.FavoriteDeviceBean> clist = MonitorApp.mBeanCollections.clist;
			if (clist != null) {
				for (BeanCollections.FavoriteDeviceBean devBean : clist) {
					Group g = new Group(devBean.devno, devBean.cname);
					g.setType(1);
					if (devBean.chNameMap == null) {
						devBean.chNameMap = BeanCollections.splitterChName(devBean.chaname);
					}
					// A favorite's channels come only from its name map, in the map's iteration
					// order; each key is parsed as the channel index, and a non-numeric key
					// throws.
					Iterator<Map.Entry<String, String>> iter = devBean.chNameMap.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, String> entry = iter.next();
						Integer channel = Integer.valueOf(entry.getKey());
						String channelName = entry.getValue();

						LogUtil.v(MonitorApp.tag, "favname = " + devBean.cname + "index= " + channel + " channelname=" + channelName);

						Child c = new Child(devBean.devno, devBean.cname, devBean.devuser, devBean.devpwd, channel.intValue(), channelName,"1");
						setChildChecked(c);
						g.addChildrenItem(c);

					}

					groups.add(g);
					LogUtil.v(MonitorApp.tag, "favname=" + g.getTitle());
				}
			}

	}

	// marks the child as checked if it was among the channels passed in by the caller
	private void setChildChecked(Child c) {
		// A channel matches when its devno equals the passed one ignoring case and the channel
		// index is equal; the first match checks it and ends the loop.
		if (intentChildren != null && intentChildren.size() > 0) {
			for (Child intentChild : intentChildren) {
				if (intentChild.getDevno().equalsIgnoreCase(c.getDevno()) && intentChild.getChannel() == c.getChannel()) {
					c.setChecked(true);
					break;
				}
			}
		}
	}
	
	
	private void initActionBar() {
		// The left button closes the screen, the right one is hidden, and the bar's title copies
		// the activity title set in onCreate.
		ImageButton back = (ImageButton) getActionBar().getCustomView().findViewById(R.id.action_left_bto);
		back.setImageResource(R.drawable.back_selector);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		ImageButton go = (ImageButton) getActionBar().getCustomView().findViewById(R.id.action_right_bto);
		go.setVisibility(View.GONE);

		TextView title = (TextView) getActionBar().getCustomView().findViewById(R.id.action_title_text);
		title.setText(getTitle());
	}
}
