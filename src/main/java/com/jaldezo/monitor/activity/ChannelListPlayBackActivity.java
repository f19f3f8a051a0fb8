/*
 * Lets the user pick camera channels and a start and end hour for playback, then hands the chosen
 * channels to other code through EventBus. onCreate reads the channels passed in the intent,
 * builds one group per device and per favorite from the app-wide bean collections, and shows them
 * in an expandable list. The list header holds two checkboxes that share one date picker. Every
 * selection change is routed through message 0 of the handler, which redraws the list, rebuilds
 * selectedChildren by scanning all groups and updates the count on the start button. Pressing
 * start stamps the time range on each selected channel, posts the list and closes the activity.
 */
package com.jaldezo.monitor.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.pagerdraggrid.example.Child;
import com.jaldezo.monitor.ui.component.ChannelExpandableListView;
import com.jaldezo.monitor.ui.component.MyDatePicker;
import com.jaldezo.monitor.ui.component.OnCalendarChangedListener;
import com.jaldezo.monitor.util.ActivityUtil;
import com.jaldezo.monitor.util.LogUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Implements the checked-change listener so that the start and end checkboxes in the list header
 * share one handler, onCheckedChanged.
 */
public class ChannelListPlayBackActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{
	
	/**
	 * Doubles as a label: the handler rewrites its text with the number of selected channels.
	 */
	TextView start_playback;
	/**
	 * The format stops at the hour, so any minutes set in the picker are not shown, although they
	 * stay in the Date values that are compared and sent.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH", Locale.getDefault());
	ChannelExpandableListView listView;
	EListAdapter adapter;
	/**
	 * Shared by the adapter and every click handler; list positions in it serve as group ids.
	 */
	ArrayList<Group> groups = new ArrayList<Group>();
	/**
	 * Derived state, rebuilt from the children's checked flags on each handler message; this is
	 * the list posted when playback starts.
	 */
	ArrayList<Child> selectedChildren = new ArrayList<Child>();
	
	CheckBox cbox_time_start;
	CheckBox cbox_time_end;
	RelativeLayout time_picker_layout;
	MyDatePicker myDatePicker;
	OnCalendarChangedListener dateListener;
	LinearLayout headerView;
	
	/**
	 * Written by dateListener only while the matching checkbox is checked.
	 */
	Date cboxStartTime;
	Date cboxEndTime;
	String cboxStartStr;
	String cboxEndStr;
	
	/**
	 * Channels chosen earlier, used only by setChildChecked to preselect rows.
	 */
	ArrayList<Child> intentChildren;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				// Cleared before the rescan so that unchecked channels drop out and no channel is
				// added twice.
				selectedChildren.clear();
				for(Group group : groups){
					for(int i = 0 ; i < group.getChildrenCount(); i++){
						Child child = group.getChildItem(i);
						if(child.isChecked()){
							selectedChildren.add(child);
						}
					}
				}
				// Resetting the text before append keeps one count; without it, repeated messages
				// would give text such as "(2)(3)".
				start_playback.setText(R.string.kStartPlayback);
				if(selectedChildren.size() > 0){
					start_playback.append("("+selectedChildren.size()+")");
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.kListChannel);
		setContentView(R.layout.playback_channel_list_activity);
		getActionBar().setCustomView(R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowCustomEnabled(true);
		
        // initTimePicker must run before the list is set up, because it inflates the headerView
        // that is added to the list below.
        initActionBar();
        initTimePicker();
        
        try{
        	// A missing or wrongly typed extra leaves intentChildren null, and every channel then
        	// starts unchecked.
        	intentChildren = (ArrayList<Child>) getIntent().getSerializableExtra("beans");
        }catch (Exception e) {
        	e.printStackTrace();
        }
        
        start_playback = (TextView)findViewById(R.id.playback_start_btn);
        start_playback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check is strict, so equal start and end times are rejected with the toast.
				if(cboxStartTime.before(cboxEndTime)){
					// finish only asks for the activity to close, so the loop and the post below
					// still run in this click.
					finish();
					for(Child child : selectedChildren){
						child.setVodStartTime(cboxStartTime);
						child.setVodEndTime(cboxEndTime);
					}
					EventBus.getDefault().post(selectedChildren);
				} else {
					Toast.makeText(ChannelListPlayBackActivity.this, getString(R.string.kStartDateMoreThanEndDate), Toast.LENGTH_SHORT).show();
				}
			}
		});
        
        // Groups must be built after intentChildren is read, because setChildChecked marks a
        // channel as preselected only when a passed-in channel has the same devno (ignoring case)
        // and channel index.
        groups = new ArrayList<ChannelListPlayBackActivity.Group>();
		buildGroups();
		listView = (ChannelExpandableListView) findViewById(R.id.playback_channel_expandablelistview);
		// The header carries the two time checkboxes, so they scroll with the channel list.
		listView.addHeaderView(headerView);
		adapter = new EListAdapter(this);
		listView.setAdapter(adapter);
		// Sent once at start so the button already shows the count of channels preselected from
		// the intent.
		handler.sendEmptyMessage(0);
		// Refresh reloads nothing; it only ends the pull-to-refresh state after 3000 ms.
		listView.setonRefreshListener(new ChannelExpandableListView.OnRefreshListener() {
            @Override 
            public void onRefresh() { 
                // 模拟操作比较耗时  
                handler.postDelayed(new Runnable() { 
                    @Override 
                    public void run() { 
                    	listView.onRefreshComplete();
                    } 
                }, 3000);  
            } 
        });
		
		// Collapses every other group, so at most one device or favorite is open at a time.
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				for (int i = 0; i < groups.size(); i++) 
				if (i != groupPosition) {
					listView.collapseGroup(i);
				}
			}
		});
		
		// The system calls onConfigurationChanged only on later changes, so it is called here by
		// hand to apply the starting orientation.
		Configuration cf = getResources().getConfiguration();
		onConfigurationChanged(cf);
	}

	/**
	 * Sets the default range, wires both header checkboxes to one MyDatePicker, and makes the
	 * picker overlay close on touch.
	 */
	private void initTimePicker() {
		cboxStartStr = getString(R.string.kStartTime);
		cboxEndStr = getString(R.string.kEndTime);
		
		headerView = (LinearLayout) View.inflate(this, R.layout.playback_channel_list_header_view, null);
		cbox_time_start = (CheckBox) headerView.findViewById(R.id.cbox_time_start);
		cbox_time_end = (CheckBox) headerView.findViewById(R.id.cbox_time_end);
		cbox_time_start.setOnCheckedChangeListener(this);
		cbox_time_end.setOnCheckedChangeListener(this);
		
		time_picker_layout = (RelativeLayout) findViewById(R.id.date_time_picker_layout);
		// Whichever checkbox is checked receives the picked time; onCheckedChanged keeps at most
		// one of them checked.
		dateListener = new OnCalendarChangedListener() {
			@Override
			public void onChanged(Calendar calendar) {
				if(cbox_time_start.isChecked()){
					cboxStartTime = calendar.getTime();
					cbox_time_start.setText(cboxStartStr+":  "+dateFormat.format(cboxStartTime));
				}
				if(cbox_time_end.isChecked()){
					cboxEndTime = calendar.getTime();
					cbox_time_end.setText(cboxEndStr+":  "+dateFormat.format(cboxEndTime));
				}
			}
		};
		
		myDatePicker = new MyDatePicker(this,time_picker_layout,dateListener);
		
		// The end time defaults to now, with minutes kept.
		Calendar calendar = Calendar.getInstance();
		cboxEndTime = calendar.getTime();
		cbox_time_end.setText(cboxEndStr+":  "+dateFormat.format(cboxEndTime));
		
		// The start time is 24 hours back, cut to the hour: at 14:37 now, the start is 14:00 on
		// the previous day.
		calendar.add(Calendar.HOUR_OF_DAY, -24);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		cboxStartTime = calendar.getTime();
		cbox_time_start.setText(cboxStartStr+":  "+dateFormat.format(cboxStartTime));
		
		// The overlay consumes the touch and hides. The checkbox stays checked, so its next tap
		// unchecks it instead of reopening the picker.
		time_picker_layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				time_picker_layout.setVisibility(View.GONE);
				return true;
			}
		});
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cbox_time_start:
			if(isChecked){
				// This call runs this method again for the end box with false; that branch sees
				// the start box already checked and leaves the picker showing.
				cbox_time_end.setChecked(false);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(cboxStartTime);
				// The stored time is loaded before showing, so the picker opens at the current
				// value and not at the last one picked.
				myDatePicker.setCalendar(calendar);
				time_picker_layout.setVisibility(View.VISIBLE);
			}else{
				
				if(!cbox_time_end.isChecked()){
					time_picker_layout.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.cbox_time_end:
			if(isChecked){
				cbox_time_start.setChecked(false);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(cboxEndTime);
				myDatePicker.setCalendar(calendar);
				time_picker_layout.setVisibility(View.VISIBLE);
			}else{
				
				if(!cbox_time_start.isChecked()){
					time_picker_layout.setVisibility(View.GONE);
				}
			}
			break;
		}
	}

	private void initActionBar(){
        ImageButton btn_action_left= (ImageButton)getActionBar().getCustomView().findViewById(R.id.action_left_bto);
        btn_action_left.setImageResource(R.drawable.back_selector);
        btn_action_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        ImageButton btn_action_right = (ImageButton)getActionBar().getCustomView().findViewById(R.id.action_right_bto);
        btn_action_right.setVisibility(View.GONE);
        
        TextView tv_title = (TextView)getActionBar().getCustomView().findViewById(R.id.action_title_text);
        tv_title.setText(getTitle());
    }
	
	/**
	 * Fills groups from MonitorApp.mBeanCollections: device groups (type 0) first, then favorite
	 * groups (type 1). Each channel becomes a Child and is preselected if it matches a channel
	 * from the intent.
	 */
	private void buildGroups(){
		groups.clear();
		ArrayList<BeanCollections.DeviceBean> dlist = MonitorApp.mBeanCollections.dlist;
		Group group;
		if(dlist != null){
			for(BeanCollections.DeviceBean devBean : dlist){
				group = new Group(devBean.devno, devBean.devname);
				group.setType(0);
				// chanums is parsed as a whole number on each pass. Channel indexes start at 0 and
				// labels at 1: chanums "4" gives indexes 0 to 3 named kCamera1 to kCamera4, unless
				// the name map has a key from "0" to "3".
				for(int i=0; i<Integer.valueOf(devBean.chanums); i++){
					String channelName = getResources().getString(R.string.kCamera)+(i+1);
					// The parsed name map is cached on the bean, so later builds and the favorites
					// pass reuse it.
					if(devBean.chNameMap == null){
						devBean.chNameMap = BeanCollections.splitterChName(devBean.chaname);
						if(devBean.chNameMap.containsKey(""+i)){
							channelName = devBean.chNameMap.get(""+i);
						}
					}else{
						if(devBean.chNameMap.containsKey(""+i)){
							channelName = devBean.chNameMap.get(""+i);
						}
					}
					LogUtil.v(MonitorApp.tag,"devname = "+devBean.devname+" channelname="+channelName);
					Child child = new Child(devBean.devno, devBean.devname, devBean.devuser, devBean.devpwd, i, channelName,devBean.gidtype);
					setChildChecked(child);
					group.addChildrenItem(child);
				}
				groups.add(group);
				LogUtil.v(MonitorApp.tag,"devname="+group.getTitle());
			}
		}
			// Unlike devices, a favorite lists only the channels found in its name map.
			ArrayList<BeanCollections.FavoriteDeviceBean> clist = MonitorApp.mBeanCollections.clist;
			if(clist != null){
				for(BeanCollections.FavoriteDeviceBean devBean : clist){
					
					group = new Group(devBean.devno, devBean.cname);
					group.setType(1);
					
					if(devBean.chNameMap == null){
						devBean.chNameMap = BeanCollections.splitterChName(devBean.chaname);
					}
					
					// Channel order follows the map's iteration order, and each key must parse as
					// an integer channel index.
					Iterator<Map.Entry<String, String>> iter = devBean.chNameMap.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, String> entry = iter.next();
						Integer channel = Integer.valueOf(entry.getKey());
						String channelName     = entry.getValue();
						
						LogUtil.v(MonitorApp.tag,"favname = "+devBean.cname+"index= "+channel+" channelname="+channelName);
						// Favorite channels always pass "1" where device channels pass the
						// device's gidtype.
						Child child = new Child(devBean.devno, devBean.cname, devBean.devuser, devBean.devpwd, channel, channelName,"1");
						setChildChecked(child);
						group.addChildrenItem(child);
					}
					groups.add(group);
					LogUtil.v(MonitorApp.tag,"favname="+group.getTitle());
				}
			}
		
	}
	
	/**
	 * Matches on devno, ignoring case, plus channel index. The first match marks the child; a null
	 * or empty intent list leaves it unchecked.
	 */
	private void setChildChecked(Child child) {
		if(intentChildren != null && intentChildren.size() > 0){
			for(Child intentChild : intentChildren){
				if(intentChild.getDevno().equalsIgnoreCase(child.getDevno()) && intentChild.getChannel() == child.getChannel()){
					child.setChecked(true);
					break;
				}
			}
		}
		
	}
	
	/**
	 * Landscape hides the status bar and action bar to give the list the full screen; portrait
	 * brings them back.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:

			ActivityUtil.hideStatusBar(this, true);

			getActionBar().hide();
			break;

		case Configuration.ORIENTATION_PORTRAIT:

			ActivityUtil.hideStatusBar(this, false);

			getActionBar().show();
			break;
		}

	}
	
	@SuppressLint("InflateParams")
	public class EListAdapter extends BaseExpandableListAdapter 
		implements android.widget.ExpandableListView.OnChildClickListener{
		
		private Context context;
		
		public EListAdapter(Context context) {
			this.context = context;
		}
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groups.get(groupPosition).getChildItem(childPosition);
		}

		/**
		 * Ids are plain positions. hasStableIds is true, and groups is not reordered after
		 * onCreate.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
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
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			Group group = (Group) getGroup(groupPosition);
			
			// The ViewHolder saves repeated findViewById calls when the list recycles a group row.
			ViewHolder holder;       
			if(convertView==null){
				convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.channel_list_item, null);
				holder = new ViewHolder();
				holder.type = (ImageView)convertView.findViewById(R.id.channel_listitem_icon);
                holder.tv = (TextView)convertView.findViewById(R.id.channel_listitem_text_0);
                holder.checkBox = (CheckBox)convertView.findViewById(R.id.channel_listitem_state_imageview);
                holder.divider = (TextView)convertView.findViewById(R.id.channel_list_group_divider);
                convertView.setTag(holder);
            }else{
            	holder = (ViewHolder) convertView.getTag();
            }
			
			holder.tv.setText(group.getTitle());
			
			// getCheckState 0 is none checked, 1 some checked (group-box drawable), 2 all checked
			// (item-box drawable, checked).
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
			
			if(group.getType() != 1){
				holder.type.setBackgroundResource(R.drawable.list_equipment);
			} else {
				holder.type.setBackgroundResource(R.drawable.list_collection_channel);
			}
			
			// The divider is hidden under an expanded group and under the last group.
			if(listView.isGroupExpanded(groupPosition)){
				holder.divider.setVisibility(View.GONE);
			}else{
				if(groupPosition == groups.size()-1){
					holder.divider.setVisibility(View.GONE);
				}else{
					holder.divider.setVisibility(View.VISIBLE);
				}
			}
			
			// A new listener is set on each bind so that a recycled row acts on its current group
			// position.
			holder.checkBox.setOnClickListener(new Group_CheckBox_Click(groupPosition));

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Child rows are not recycled through a holder, so the three lookups below run on
			// every bind.
			Child child = groups.get(groupPosition).getChildItem(childPosition);
			if(convertView == null){
				convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.channel_list_child_item, null);
			}
			
			TextView name = (TextView) convertView.findViewById(R.id.channel_listitem_text_0);
			TextView info = (TextView) convertView.findViewById(R.id.channel_listitem_text_1);
			name.setText(child.getChannelName());
			info.setVisibility(View.GONE);
			
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.channel_listitem_state_cbox);
			// The checked state is set from the model on each bind, because a recycled view can
			// carry another channel's state.
			checkBox.setChecked(child.getChecked());
			
			// The whole row toggles the channel, not just the checkbox.
			convertView.setOnClickListener(new Child_CheckBox_Click(groupPosition, childPosition));

			return convertView;
		}
		
		/**
		 * The arguments come in child, group order, the reverse of the adapter callbacks.
		 */
		public void handleClick(int childPosition, int groupPosition) {
			Child child = groups.get(groupPosition).getChildItem(childPosition);
			child.toggle();
			handler.sendEmptyMessage(0);  
		}
		
		/**
		 * Returns true to consume the list's own child click, since the row listener does the
		 * toggling.
		 */
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			return true;
		}
		
		/**
		 * Group checkbox toggle: with no child checked it checks all; with some or all checked it
		 * clears all.
		 */
		class Group_CheckBox_Click implements View.OnClickListener {            
			private int groupPosition;
			
			Group_CheckBox_Click( int groupPosition) {
				this.groupPosition = groupPosition;
			}
			@Override
			public void onClick(View v) {
				boolean groupNeedChecked = false;
				Group group = groups.get(groupPosition);
				// For example, 2 of 4 children checked gives state 1, so the click unchecks all
				// four.
				if(group.getCheckState() == 0){
					groupNeedChecked = true;
				}else{
					groupNeedChecked = false;
				}
				
				int childrenCount = groups.get(groupPosition).getChildrenCount();  
                for (int i = 0; i < childrenCount; i++) 
                {  
                	Child child = groups.get(groupPosition).getChildItem(i);
                	child.setChecked(groupNeedChecked);
                }
                
                // The handler then refreshes the list and the start button count.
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
				handleClick(childPosition, groupPosition);
			}    
		} 
		private class ViewHolder{
			ImageView type;
	        TextView tv;
	        CheckBox checkBox;
	        TextView divider;
		}
	}
	
	/**
	 * A device or favorite row with its channel children. type 0 is a device and 1 a favorite; the
	 * adapter picks the icon from it.
	 */
	public class Group{
		private String id;
		private int type = 0;
		private String title;
		private ArrayList<Child> children;
		
		public Group(String id, String title) {
			this.title = title;
			children = new ArrayList<Child>();
		}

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

		public void addChildrenItem(Child child){
			children.add(child);
		}
		
		public int getChildrenCount() {
			return children.size();
		}

		public Child getChildItem(int index){
			return children.get(index);
		}
		
		/**
		 * Counts checked children each time it is called. With 3 children, 0 checked gives 0, 3
		 * give 2 and 1 gives 1. An empty group gives 0, because the zero test comes first.
		 */
		public int getCheckState(){
			int childrenCheckCount = 0;
			for(int i = 0; i<children.size(); i++){
				Child child = getChildItem(i);
				if(child.getChecked()){
					childrenCheckCount++;
				}
			}
			if(childrenCheckCount == 0){
				return 0;
			}else if(childrenCheckCount == children.size()) {
				return 2;
			}else {
				return 1;
			}
		}
	}

	
}
