/*
 * One row per package per day in the traffic database, with byte counters and time added up by
 * FlowCountService.
 */
package com.jaldezo.monitor.flow;

import make.r2d2.annotation.autoincrement;
import make.r2d2.annotation.primary;

public class AppTraficStatisBean {
	/** 自增长数据库版本号 **/
	public final static int AUTO_DB_VERSION = 1;
	@autoincrement
	@primary
	public int _id;

	public String pkgName; //包名
	
	public long totalBytes; //总传输字节数
	
	public long transmitBytes; //总传输增量字节数
	
	public long mobileTransmitBytes; //移动网络累计字节数
	
	public String date; //日期 ：年月日
	
	public int uid;
	
	public int totalTime; //单位秒
	
	/**
	 * Creation time in milliseconds, stored as a double; queryAppFlowByMs selects rows by it.
	 */
	public double dateMs;

}
