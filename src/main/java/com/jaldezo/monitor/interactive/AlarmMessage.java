/*
 * Holds one alarm record that is serializable, so it can be passed whole. The six-string
 * constructor fills the alarm fields and the two-argument constructor fills only m_type and
 * m_message. Fields that a constructor does not set stay null or 0.
 */
package com.jaldezo.monitor.interactive;

import java.io.Serializable;

public class AlarmMessage implements Serializable{

	private static final long serialVersionUID = 1L;

	public AlarmMessage() {
	}

	public AlarmMessage(String alarminfo, String recordName,
			String channelId, String alarmTime,String gid,String type) {
		this.alarminfo = alarminfo;
		this.recordName = recordName;
		this.channelId = channelId;
		this.alarmTime = alarmTime;
		this.gid = gid;
		this.type = type;
	}

	public AlarmMessage(int mtype, String message) {
		this.m_type = mtype;
		this.m_message = message;
	}

	private String alarminfo;
	private String recordName;   // 录像文件路径
	private String channelId;	//  channelid id=0
	private String alarmTime;
	private String gid;
	private String type;
	private int m_type;
	private String m_message;
	
	/**
	 * Plain getters named after their fields follow. alarmTime alone reformats its value.
	 */
	public String alarminfo() {
		return alarminfo;
	}
	
	public String recordName(){
		return recordName;
	}
	
	public String channelId(){
		return channelId;
	}
	
	public String alarmTime(){
		// Inserts separators into a compact digit string. "12345678901234" becomes "1234-56-78
		// 90:12:34". Each index already counts the characters inserted before it. A null alarmTime
		// throws NullPointerException, and one shorter than 12 characters throws
		// StringIndexOutOfBoundsException.
		StringBuilder sb = new StringBuilder(alarmTime);
		sb.insert(4, "-");
		sb.insert(7, "-");
		sb.insert(10, " ");
		sb.insert(13, ":");
		sb.insert(16, ":");
		return sb.toString();
	}

	public int mtype(){
		return m_type;
	}

	public String message(){
		return m_message;
	}

	public String gid(){
		return gid;
	}

	public String type(){
		return type;
	}

}
