/*
 * Groups request and response beans for a device-monitoring account with one container that holds
 * result lists and a reply string. Request beans such as LoginBean and AddDeviceBean carry
 * outgoing fields. The container keeps device, sensor, favorite, cloud and show lists, but only
 * alarmList is created here, so the other lists stay null until assigned. Device lists are edited
 * in place by did or devno. Channel names pass between a "no:name;" string and a map through
 * splitterChName and formatChName.
 */
package com.jaldezo.monitor.interactive;

import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public  class BeanCollections {
	
	public static class LoginBean {
		/*ua:user account
		up:user password
		ptype:phone type
		plang:phone lang
		flag:0 show select country page  1 use login string
		token：gcm or jpush token*/
		public String ua;
		public String up;
		public String ptype;
		public String plang;
		public String flag;
		public String token;
		public String ugps;
		public String stoken;
	}

	public static class RegisterBean {
		public String ua;
		public String up;
		public String ptype;
		public String plang;
		public String token;
	}

	public static class GlobalShowBean implements Serializable{
		/**
		 * activities:0或1
		 */
		private static final long serialVersionUID = 1L;
		public String typeid;
		public String rid;
		public String description;
		public String contentid;
		public String showflag;
		public String devno;
		public String devuser;
		public String devpwd;
		public String chano;
		public String chaname;
		public String chanums;
		public String gidtype;
		public String imgurl;
		public String activities;
		public String devgps;
		public String devname;
		public String devplace;
	}

	/**
	 * Non-static inner class, so an instance needs an enclosing BeanCollections object. The same
	 * holds for UserInfoBean, SensorDeviceBean, CloudPackagesBean and CloudStorageDeviceBean.
	 */
	public class MarketInfoBean {
		public String rid;
		public String sname;
		public String ssite;
		public String remark;
		public String sjpg;
	}

	public class UserInfoBean {
		public String rid;
		public String headimgurl;
		public String nickname;
		public String openid;
		public String sex;
		public String province;
		public String userid;
		public String userpwd;
		public String city;
		public String country;
	}

	public static class FavoriteDeviceBean {
		public String rid;
		public String cname;
		public String description;
		public String status;
		public String dtype;
		public String devuser;
		public String devpwd;
		public String devno;
		public String chano;
		public String chaname;
		public String chanums;
		/**
		 * Parsed form of chaname, mapping channel number to name, as built by splitterChName.
		 */
		public HashMap<String,String> chNameMap;
	}

	public static class DeviceBean implements Serializable {
		private static final long serialVersionUID = 1L;
		public String did;
		public String devno;
		public String dn;
		public String devname;
		public String comid;
		public String devuser;
		public String devpwd;
		public String chanums;
		public String chaname;
		public String gidtype;
		public HashMap<String,String> chNameMap;
		public String recflag;
		public String pushflag;
		public String gwflag;
		public String shareflag;
		public String storagerid;
		public String talkflag;
	}

	public class SensorDeviceBean {
		public String senid;
		public String senname;
		public String acode;
		public String tcode;
		public String pushflag;
		public String comname;
	}

	public class CloudPackagesBean {
		public String rid;
		public String name;
		public String description;
		public String rent;
	}

	public class CloudStorageDeviceBean {
		public String rid;
		public String devno;
		public String status; //1：启用2：未启用
		public String exptime; //as 2016-04-12T03:53:24Z
		public String storagerid;
		public String optype; //free:10-480  例如：beep 10天 回放 2天
		public String dsize;
	}

	public static class AddDeviceBean {
		public String dev;
		public String dname;
		public String duser;
		public String dpwd;
		public String chaname; //utf8，分割 0:通道名;1:通道名；
		public String dchanums;
		public String ua;
		public String gidtype;
		public String pushflag;
		public String remark;
	}

	public static class EditDeviceBean {
		public String did;
		public String dev;
		public String dname;
		public String duser;
		public String dpwd;
		public String chaname; //utf8，分割 0:通道名;1:通道名；
		public String dchanums;
		public String ua;
		public String gidtype;
		public String pushflag;
		public String remark;
	}

	public static class DelDeviceBean {
		public String devno;
		public String ua;
		public String dtype;
	}

	public static class EditUserBean {
		public String ua;
		public String userpwd; //新密码
		public String userpwd0; //原密码
	}

	/**
	 * The only collection created at construction. All other lists start null.
	 */
	public LinkedList<AlarmMessage> alarmList = new LinkedList<>();
	public void addDevice(DeviceBean device) {
		// If dlist has not been assigned yet, the device is dropped without any error.
		if(dlist!=null)
		dlist.add(device);
	}
	
	/**
	 * Replaces every stored device whose did matches, keeping its list position. A stored device
	 * with a null did throws NullPointerException. If nothing matches, the list is unchanged.
	 */
	public void editDevice(DeviceBean device){
		String did;
		DeviceBean stored;
		for (int i = 0; i < dlist.size(); i++) {
			stored = dlist.get(i);
			did = stored.did;
			if(did.equals(device.did)){
				dlist.set(i, device);
			}
		}
	}

	/**
	 * Removes at most the first device whose devno equals devid.
	 */
	public synchronized void delDevice(String devid) {
		for(DeviceBean dev : dlist) {
			if(dev.devno.equals(devid)) {
				dlist.remove(dev);
				// Stopping right after the removal keeps the for-each iterator from being advanced
				// on a changed list, which would throw ConcurrentModificationException.
				break;
			}
		}
		LogUtil.v(MonitorApp.tag, "dlist size = " + dlist.size());
	}

	public void addGlobalShow(GlobalShowBean gsb) {
		// Requires globalShowList to be assigned first, otherwise a NullPointerException is
		// thrown.
		globalShowList.add(gsb);
	}

	public String re; //返回信息
	public String stype; //返回客户经理手机号
	public UserInfoBean uinfo;
	public MarketInfoBean shopinfo;
	public ArrayList<GlobalShowBean> globalShowList;
	public ArrayList<SensorDeviceBean> slist;
	public ArrayList<DeviceBean> dlist;
	public ArrayList<FavoriteDeviceBean> clist;
	public ArrayList<CloudPackagesBean> stoinfo;
	public ArrayList<CloudStorageDeviceBean> stodevlist;

	//按;和:拆分通道名称字符串，每个"通道号:名称"放入返回的hashmap
	public static HashMap<String,String> splitterChName(String chaname) {
		LogUtil.v(MonitorApp.tag, "channame=" + chaname);
		HashMap<String, String> chNameMap = new HashMap<String, String>();
		if(chaname==null || chaname.length()<=0) {
			return chNameMap;
		}
		String[] channelItems = chaname.split(";");
		for(int i=0; i<channelItems.length; i++) {
			String[] channelItem = channelItems[i].split(":");
			// Skips entries with no colon. For "2:a:b" only "a" is stored. A repeated channel
			// number keeps the later name.
			if(channelItem==null||channelItem.length<=1)continue;
			chNameMap.put(channelItem[0], channelItem[1]);
		}
		return chNameMap;
	}

	/*将通道名称集合重新构造成:分割的字符串*/
	public static String formatChName(HashMap<String,String> chanMap){
		StringBuilder str = new StringBuilder();
	    Iterator<Map.Entry<String, String>> iter = chanMap.entrySet().iterator();
	    while (iter.hasNext()) {
	    	Map.Entry<String, String> entry = iter.next();
	        String key = entry.getKey();
	        String val = entry.getValue();
	        str.append(key + ":" + val + ";");
	    }
		return  str.toString();
	}
}
