/*
 * SimpleBinder serves queries and clearing to bound clients. MonitorThread starts on the first
 * onStartCommand and compares device-wide totals with the previous sample; on growth, or on the
 * first pass, it passes this app's uid counters to updateTraficValue. That method keeps
 * beansByPkg, loaded at creation with today's rows, in step with the database. It inserts a row on
 * first sight or on a new day and otherwise adds the growth since the last sample.
 * updateTraficValue and clean both lock on the service instance around the shared cache.
 */
package com.jaldezo.monitor.flow;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import make.r2d2.autodb.AutoSaveDBHelper;

/**
 * Every 5 s, records this app's traffic into per-day rows in the TRAFFIC database, keeping one
 * bean per package in beansByPkg.
 */
@SuppressLint("SimpleDateFormat")
public class FlowCountService extends Service {
	/**
	 * Created once in onStartCommand; later start commands reuse the running thread.
	 */
	MonitorThread monitorThread;
	/**
	 * Made in onCreate before the cache is loaded, because queryAppListByDate is reached through
	 * it.
	 */
	public SimpleBinder sBinder;
	public static final String tag = "traffic";

	/**
	 * Set by onDestroy and checked once per pass. SystemClock.sleep ignores interrupts, so the
	 * thread can finish its current 5 s wait and loop test first.
	 */
	private boolean monitorEnd = false;
	private ConnReceiver phoneInfoReceiver;
	/**
	 * Device-wide totals from the previous pass; a pass does work only when one of them grows.
	 */
	private long totalRxBytes = 0;
	private long totalTxBytes = 0;
	/**
	 * Today's bean per package, used by the sampling thread and the binder; emptied on a day
	 * change or by clean().
	 */
	private HashMap<String, AppTraficStatisBean> beansByPkg ;
	/**
	 * True until a first pass completes its process scan; that pass runs and records even zero
	 * traffic.
	 */
	private boolean firstCount = true;
	private AutoSaveDBHelper dbHelper;

	@Override
	public IBinder onBind(Intent intent) {
		return sBinder;
	}

	@Override
	public void onCreate() {
		dbHelper = new AutoSaveDBHelper(this, "TRAFFIC",AppTraficStatisBean.class, AppTraficStatisBean.AUTO_DB_VERSION);
		sBinder = new SimpleBinder();
		// Loads today's rows so that sampling continues the existing counters instead of inserting
		// another row for the day.
		beansByPkg = sBinder.queryAppListByDate(getDate());
		startForeground(3, new Notification());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (monitorThread == null) {
			monitorThread = new MonitorThread();
			monitorThread.start();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopForeground(true);
		try {
			if (monitorThread != null) {
				monitorEnd = true;
				monitorThread.interrupt();
			}
		} catch (Exception  e) {
		}

		try {
			if (phoneInfoReceiver!=null) {
				this.unregisterReceiver(phoneInfoReceiver);
				phoneInfoReceiver=null;
			}
		} catch ( Exception  ex ) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 获取当前网络类型
	 * 
	 * @return "wifi"、"mobile"，否则为空字符串
	 */
	public static String getCurrentNetworkType(Context context) {
		String netType = "";
		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connectMgr.getActiveNetworkInfo();
		if (null == mobNetInfo) {
			return netType;
		}
		int type = mobNetInfo.getType();
		if (type == ConnectivityManager.TYPE_WIFI) { // WIFI
			netType = "wifi";
		} else if (type == ConnectivityManager.TYPE_MOBILE) {
			netType = "mobile";
		}
		return netType;
	}

	private class ConnReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
		}
	}


	// 每5秒采样一次，流量有变化时更新本应用进程的流量统计
	private class MonitorThread extends Thread {
		public void run() {
			while (!monitorEnd) {
				final long rxBytes = TrafficStats.getTotalRxBytes();
				final long txBytes = TrafficStats.getTotalTxBytes();
				// Example: previous totals 1000 rx and 500 tx, now 1000 and 600. tx grew, so the
				// process list is scanned; if neither had grown, the pass would be skipped.
				if (firstCount || (rxBytes > totalRxBytes || txBytes > totalTxBytes)) {

					ActivityManager mActivityManager =
							(ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningAppProcessInfo> appProcessList = mActivityManager.getRunningAppProcesses();
					
					// Only processes under this app's uid are counted. A second process with the
					// same first package adds nothing, since the uid counter has not grown since
					// the first.
					int myUid = android.os.Process.myUid();
					
						try{
						Iterator<ActivityManager.RunningAppProcessInfo> iter = 
								appProcessList.iterator(); 
						while (iter.hasNext()) { 
							ActivityManager.RunningAppProcessInfo next = iter.next();
							
							int uid = next.uid ;
							
							if (myUid == uid) {
								long uidRxBytes = TrafficStats.getUidRxBytes(uid);
								long uidTxBytes = TrafficStats.getUidTxBytes(uid);
								long bytes = uidRxBytes + uidTxBytes;
								// After the first pass, zero or negative totals are skipped; on
								// the first pass they are still recorded so that a row exists.
								if(firstCount == false && bytes <= 0){
									continue;
								}
								updateTraficValue(next,bytes);
							}
						}
						// Set only after a scan ends without an exception, so a failed first pass
						// is retried as a first pass.
						firstCount = false;
					}catch(Exception e){
						e.printStackTrace();
					}
					
				}
				// Saved even on a skipped pass, so growth is always measured from the latest
				// sample.
				totalRxBytes = rxBytes;
				totalTxBytes = txBytes;

				SystemClock.sleep(5*1000);
			}
		}
	}
	
	/**
	 * Keys the cache by the process's first package name. totalBytes is the uid's cumulative rx+tx
	 * since its counter began.
	 */
	private synchronized void updateTraficValue(ActivityManager.RunningAppProcessInfo process, long totalBytes){
		
		
		
		if (process == null || process.pkgList == null) {
			return;
		}
	
		String pkgName = process.pkgList[0] ;
		
		AppTraficStatisBean bean = beansByPkg.get(pkgName);
		if(bean == null){
			bean = new AppTraficStatisBean();
			bean.pkgName = pkgName;
			bean.totalBytes = totalBytes;
			bean.transmitBytes = 0;
			bean.mobileTransmitBytes = 0;
			bean.uid = process.uid;
			bean.date = getDate();
			bean.totalTime = 0;
			bean.dateMs = System.currentTimeMillis();
			dbHelper.insert(bean);
			beansByPkg.put(pkgName, bean);
		}else{
			// Both strings are yyyyMMdd of equal length, so endsWith works as equality, and a row
			// from another day goes to the else branch.
			if(bean.date.endsWith(getDate())){
				// A counter below the stored one has restarted (a reboot), so it counts from zero.
				if(bean.totalBytes > totalBytes){
					bean.totalBytes = 0;
				}
				// A counter that did not grow adds nothing.
				if(bean.totalBytes < totalBytes){
					// Example: stored 10,000 and a new 12,500 add 2,500 to transmitBytes and 5 s
					// to totalTime, and 12,500 is kept for the next sample. After a reset to 0,
					// the whole new value counts.
					long incBytes = totalBytes - bean.totalBytes;// 此时为流量增量

					bean.totalTime += 5;// 使用时间累计，但不精确，默认5秒一次因为采样时间是5秒监听一次
					bean.transmitBytes += incBytes;// 流量累计
					bean.totalBytes = totalBytes; //下次监听值
					if( getCurrentNetworkType(this).equals("mobile")){
						bean.mobileTransmitBytes += incBytes;
					}
					// Updates today's row for this package by package name and date rather than by
					// _id.
					String where = " pkgName='"+bean.pkgName+"' and date='"+ getDate()+"'";
					dbHelper.update(bean, where, null);
				}
			}else{// 这里处理当一个APP常驻内存第二天的流量问题
				// Dropping every cached bean on a new day means other packages also get fresh rows
				// when next seen.
				beansByPkg.clear();
				AppTraficStatisBean newbean = new AppTraficStatisBean();
				newbean.pkgName = pkgName;
				// The new day's row starts from the current counter, so bytes from before the
				// change are not added to it.
				newbean.totalBytes = totalBytes;
				newbean.transmitBytes = 0;
				newbean.mobileTransmitBytes = 0;
				newbean.uid = process.uid;
				newbean.date = getDate();
				newbean.totalTime = 0;
				newbean.dateMs = System.currentTimeMillis();
				dbHelper.insert(newbean);
				beansByPkg.put(pkgName, newbean);
			}
		}
		
	}
	
	
	/**
	 * Handed to bound clients; its methods use the service's dbHelper and cache directly.
	 */
	public class SimpleBinder extends Binder{
		public FlowCountService getService(){
			return FlowCountService.this;
		}
		
		
		
		/**
		 * Deletes every row and empties the cache, locked against the sampling thread's update.
		 */
		public void clean(){
			synchronized (FlowCountService.this) {
				if(dbHelper != null){
					dbHelper.delete(null, null);
					beansByPkg.clear();
				}
			}
		}
		
		/**
		 * Sums rows whose dateMs lies in [start, end], inclusive, leaving out rows with no
		 * transmitted bytes and rows for uid 1000, into one TransmitData per package. Example: two
		 * rows for a package with 300 and 200 bytes and 5 and 10 s give transmit 500 and totalTime
		 * 15.
		 */
		public HashMap<String,TransmitData> queryAppFlowByMs(long start, long end){
			HashMap<String,TransmitData> pkgList = new HashMap<String,TransmitData>();
			if(dbHelper != null){
				ArrayList<AppTraficStatisBean> list = (ArrayList<AppTraficStatisBean>) dbHelper.query(" dateMs >= "+ start+" and dateMs <= " + end +" and transmitBytes > 0 and uid != 1000 ", null);
				if(list != null && list.size() > 0){
					for (int i = 0; i < list.size();i++) {
						AppTraficStatisBean value = list.get(i);
						TransmitData data = pkgList.get(value.pkgName);
						if(data == null){
							data = new TransmitData();
							data.totalTime = value.totalTime;
							data.transmit = value.transmitBytes;
							data.transmitMobile = value.mobileTransmitBytes;
							pkgList.put(value.pkgName, data);
						}else{
							data.totalTime += value.totalTime;
							data.transmit += value.transmitBytes;
							data.transmitMobile += value.mobileTransmitBytes;
							pkgList.put(value.pkgName, data);
						}
						
					}
					
				}
			}
				
			return pkgList;
		}


		/**
		 * Runs a full SELECT on the table named after the bean class. If a package has several
		 * rows for the date, the last one in the result wins.
		 */
		public HashMap<String,AppTraficStatisBean> queryAppListByDate(String date){
			HashMap<String,AppTraficStatisBean> pkgList = new HashMap<String,AppTraficStatisBean>();
			if(dbHelper != null){
				String tableName = AppTraficStatisBean.class.getSimpleName();
				ArrayList<AppTraficStatisBean> list = (ArrayList<AppTraficStatisBean>) dbHelper.query("select * from "+ tableName + " where date = '"+ date+"'", null);
				if(list != null && list.size() > 0){
					for (int i = 0; i < list.size();i++) {
						AppTraficStatisBean value = list.get(i);
						
						pkgList.put(value.pkgName, value);
						
					}
					
				}
			}

			return pkgList;
		}
	
		
	
	}
	
	/**
	 * Per-package totals built by queryAppFlowByMs.
	 */
	public static class TransmitData{
		public long transmit;//字节
		public long transmitMobile;//字节
		public int totalTime;//INT second
		
	}
	
	/**
	 * Builds a new formatter on each call and formats in the default time zone, so day rows change
	 * over at the device's local midnight.
	 */
	public static  String getDate(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		return formatter.format(curDate);
	}
	
	/**
	 * 获取程序界面name
	 * 
	 * @param processname
	 * @return
	 */

	private String getApplicationName(String processname) {
		// Builds a new installed-app list on every call and matches the argument against process
		// names.
		PackageUtil packageUtil = new PackageUtil(this);
		ApplicationInfo tempAppInfo = null;
		tempAppInfo = packageUtil.getApplicationInfo(processname);
		if(tempAppInfo != null)
			return tempAppInfo.loadLabel(getApplicationContext().getPackageManager()).toString();

		// Returned when no installed app has that process name.
		return "";
	}


}
