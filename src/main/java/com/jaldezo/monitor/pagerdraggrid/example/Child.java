/*
 * Holds one video window slot: a device login, a channel, an optional playback time range and two
 * flags, one for an empty placeholder and one for selection. The ip and port are derived by
 * splitting devno at ':' only when the seven-argument constructor or setGidtype runs; setDevno
 * alone leaves them unchanged.
 */
package com.jaldezo.monitor.pagerdraggrid.example;

import java.io.Serializable;
import java.util.Date;

public class Child implements Serializable {
    private String devno;
    private String devuser;
    private String devpwd;
    private int channel;
    private String devname;
    /**
     * A Child made with the no-argument constructor stays an empty placeholder until
     * setEmpty(false) is called; the grid adapter pads pages with such objects.
     */
    private boolean isEmpty = true;
    private boolean isChecked;
    private String channelName;
    private String gidtype;
    private String ip;
    private int port;
    private Date vodStartTime;
    private Date vodEndTime;
    
    public String getGidtype() {
    	return gidtype;
    }
    
    public void setGidtype(String gidtype) {
    	this.gidtype = gidtype;
    	
    	if(devno != null) {
        	// A devno such as "cam:8000" yields ip "cam" and port 8000; any other number of
        	// ':'-separated parts leaves ip and port as they were.
        	String [] ipport = devno.split(":");
        	
        	if(ipport != null && ipport.length == 2) {
        		ip = ipport[0];
            	// Integer.parseInt throws NumberFormatException if the text after ':' is not a
            	// whole number.
            	port = Integer.parseInt(ipport[1]);
        	}
        	
        }
    }
    
    public String getIp() {
    	return ip;
    }
    
    public void setIp(String ip) {
    	this.ip = ip;
    }
    
    public int getPort() {
    	return port;
    }
    
    public void setPort(int port) {
    	this.port = port;
    }


    public Child() {

    }

    /**
     * devno must be non-null here, because split is called on it without a check.
     */
    public Child(String devno,String devname,String devuser, String devpwd, int channel,String channelName,String gidType) {
        this.devno = devno;
        this.devuser = devuser;
        this.devpwd = devpwd;
        this.channel = channel;
        this.devname = devname;
        this.isChecked = false;//默认没有选中
        this.channelName = channelName;
        this.gidtype = gidType;
        String [] ipport = this.devno.split(":");
    	
    	if(ipport != null && ipport.length == 2) {
    		ip = ipport[0];
        	port = Integer.parseInt(ipport[1]);
    	}
    }

    public Date getVodStartTime() {
		return vodStartTime;
	}

	public void setVodStartTime(Date vodStartTime) {
		this.vodStartTime = vodStartTime;
	}

	public Date getVodEndTime() {
		return vodEndTime;
	}

	public void setVodEndTime(Date vodEndTime) {
		this.vodEndTime = vodEndTime;
	}

	public boolean isEmpty() {
        return isEmpty;
    }

    /**
     * Returns this so calls can be chained, as in setEmpty(false).setChecked(false).
     */
    public Child setEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
        return this;
    }


    public boolean isChecked() {
        return isChecked;
    }

    public Child setChecked(boolean isChecked) {
        this.isChecked = isChecked;
        return this;
    }

    /**
     * 取反切换
     */
    public void toggle() {
        isChecked = !isChecked;
    }
    public boolean getChecked() {
        return isChecked;
    }

	public String getDevno() {
		return devno;
	}

	public void setDevno(String devno) {
		this.devno = devno;
	}

	public String getDevuser() {
		return devuser;
	}

	public void setDevuser(String devuser) {
		this.devuser = devuser;
	}

	public String getDevpwd() {
		return devpwd;
	}

	public void setDevpwd(String devpwd) {
		this.devpwd = devpwd;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public String getDevname() {
		return devname;
	}

	public void setDevname(String devname) {
		this.devname = devname;
	}

	public String getChannelName() {
		return channelName;
	}
}
