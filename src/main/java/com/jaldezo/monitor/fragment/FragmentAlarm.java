/*
 * Shows the app-wide alarm message list in a ListView and refreshes it whenever an AlarmMessage
 * event arrives on the EventBus. The fragment and its adapter hold one LinkedList taken from
 * MonitorApp.mBeanCollections, so entries added to that list by other code appear after
 * notifyDataSetChanged without any copying. Each row's view button switches the host MainActivity
 * to live view. One second later it posts the matching device, wrapped as a list of Child objects,
 * for EventBus subscribers. EventBus registration lasts from onCreateView to onDestroyView.
 */
package com.jaldezo.monitor.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.activity.AlarmSettingActivity;
import com.jaldezo.monitor.interactive.AlarmMessage;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.pagerdraggrid.example.Child;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.ViewUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;

public class FragmentAlarm extends FragmentWithListener implements AdapterView.OnItemClickListener{
	
	ListView listView;	
	MessageAdapter msgAdapter;	
	TextView show_alarm_setting_list_textview;
	LinearLayout no_info_layout;
	
	 /**
	  * The same list instance as MonitorApp.mBeanCollections.alarmList; it is read but never
	  * copied, so the size checks below see entries added elsewhere.
	  */
	 LinkedList<AlarmMessage> alarmList=null;
	 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_alarm,
                container, false);
       initView(rootView);
       // Registered after initView, so an incoming AlarmMessage event finds msgAdapter and
       // no_info_layout already assigned; unregistered in onDestroyView.
       EventBus.getDefault().register(this);
        return rootView;
    }
	
    private void initView(View rootView){
    	alarmList=MonitorApp.mBeanCollections.alarmList;
        
    	msgAdapter = new MessageAdapter(this.getActivity(), alarmList);
    
		listView = (ListView) rootView.findViewById(R.id.alarm_list);
		listView.setAdapter(msgAdapter);
		listView.setOnItemClickListener(this);
		
	
		
    	show_alarm_setting_list_textview=(TextView) rootView.findViewById(R.id.show_alarm_setting_list_textview);
    	show_alarm_setting_list_textview.setOnClickListener(this);
    	no_info_layout=(LinearLayout) rootView.findViewById(R.id.no_info_layout);
    	
    	// The empty-state layout is only ever hidden, here and in onEventMainThread; with zero
    	// alarms it keeps the visibility the layout gives it.
    	if(alarmList.size()>0){
    		no_info_layout.setVisibility(View.GONE);
    	}
    }
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.show_alarm_setting_list_textview){
        	Intent intent=new Intent(this.getActivity(),AlarmSettingActivity.class);
			startActivity(intent);
        	LogUtil.v(MonitorApp.tag, "onClick");
        }
	}
	/**
	 * EventBus calls this on the main thread for each posted AlarmMessage; the event object itself
	 * is not read, and only the shared list is rendered.
	 */
	public void onEventMainThread(AlarmMessage alarm) {		
		if(alarmList.size()>0){
    		no_info_layout.setVisibility(View.GONE);
    	} 
		msgAdapter.notifyDataSetChanged();
	}

	/**
	 * 列表的适配器
	 *
	 */
	class MessageAdapter extends BaseAdapter{
		private final String TAG = getClass().getSimpleName();
		LinkedList<AlarmMessage> mData;
		private Context mContext ;
		/**
		 * 构造方法初始化信息
		 * */
		public MessageAdapter(Context ctx, LinkedList<AlarmMessage> data) {
			mContext = ctx ;
			mData = data;
			// A null list is replaced by a private empty one, so getCount returns 0 instead of
			// throwing; that replacement is no longer shared with MonitorApp.
			if(mData == null){
				mData = new LinkedList<AlarmMessage>();
			}
		}

		/**
		 * 总个数
		 * */
		public int getCount() {
			return mData.size();
		}
		/**
		 * 当前项
		 * */
		public Object getItem(int position) {
			return mData.get(position);
		}
		/**
		 * 当前的ID
		 * */
		public long getItemId(int position) {
			// The row position doubles as the item ID.
			return position;
		}
		/**
		 * 绑定数据
		 * */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// Recycled rows reuse the ViewHolder stored in the view's tag, so the child views are
			// looked up only when a row is first inflated.
			if(convertView ==null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fragment_news_alarm_list	, null);
				vh = new ViewHolder();
				vh.ivIcon = ViewUtil.getImageViewById(convertView, R.id.iv_icon);	//绑定控件
				vh.tvComeFrom = ViewUtil.getTextViewById(convertView, R.id.tv_come_from);
				vh.tvName = ViewUtil.getTextViewById(convertView, R.id.tv_name);
				vh.tvTime = ViewUtil.getTextViewById(convertView, R.id.tv_time);
				vh.btnView = ViewUtil.getButtonById(convertView, R.id.btn_view);
				convertView.setTag(vh); //缓存控件

			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			// item is final so the click listener below captures this position's message; the
			// listener is replaced each time the row is rebound to another position.
			final AlarmMessage item = mData.get(position);
			
			vh.tvComeFrom.setText(item.recordName());
			vh.tvName.setText(item.type());
			vh.tvTime.setText(item.alarmTime());
			//点击查看 实时画面
			vh.btnView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {		
					Bundle bundle = new Bundle();
					bundle.putString("comfrom", "alarm");
					bundle.putString("gid", item.gid());
					
					MainActivity parentActivity=(MainActivity) FragmentAlarm.this.getActivity();
		 			parentActivity.switchLiveShow();
		 			
		            LogUtil.v(MonitorApp.tag, "gid="+item.gid());
		           
					final ArrayList<Child> selectedChildren=new ArrayList<Child>();
					Child child= new Child();
					// Linear scan for the first device whose devno equals the alarm's gid. With no
					// match, selectedChildren stays empty and an empty list is still posted. A
					// channelId that is not a decimal integer makes Integer.valueOf throw
					// NumberFormatException.
					for(BeanCollections.DeviceBean dv:MonitorApp.mBeanCollections.dlist){
						if(dv.devno.equals(item.gid())){
							 child.setChannel(Integer.valueOf(item.channelId()));
							 child.setDevname(dv.devname);
							 child.setDevuser(dv.devuser);
							 child.setDevpwd(dv.devpwd);
							 child.setDevno(dv.devno);
							 child.setGidtype(dv.gidtype);
							 selectedChildren.add(child);
							 LogUtil.v(MonitorApp.tag, "devname="+child.getDevname()+" devno = "+child.getDevno());
							 break;
						}
					}
			        
					//延迟一秒发通知 再启动设备
				    new Thread(){				    	
				    	public void run(){
				    		SystemClock.sleep(1000);
				    		EventBus.getDefault().post(selectedChildren);  
				    	};
				    }.start();	
				}
			});
			return convertView;
		}
		private class ViewHolder{
			public ImageView ivIcon;
			public TextView tvComeFrom;
			public TextView tvName;		
			public TextView tvTime;
			public Button btnView;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	/**
	 * notifyDataSetInvalidated makes the ListView rebuild its rows each time the fragment resumes,
	 * picking up alarms added while it was paused.
	 */
	public void onResume() {
		   super.onResume();		   
		   msgAdapter.notifyDataSetInvalidated();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
    
   
}
