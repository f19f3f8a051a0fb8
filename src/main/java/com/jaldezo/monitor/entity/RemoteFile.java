/*
 * Holds a named file with a record type and start and end times in milliseconds, set once in the
 * constructor.
 */
package com.jaldezo.monitor.entity;

public class RemoteFile implements Comparable<RemoteFile> {
	private String fileName;
	private int recordType;
    private long startMills;
    private long endMills;
    
    public RemoteFile(String fileName, int recordType, long startMills, long endMills ) {
    	this.fileName = fileName;
    	this.recordType = recordType;
        this.startMills = startMills;
        this.endMills = endMills;
    }

    public String getFileName() {
    	return fileName;
    }
    public int getRecordType() {
    	return recordType;
    }
    public long getStartMills() {
        return startMills;
    }

    public long getEndMills() {
        return endMills;
    }

    @Override
    public int compareTo(RemoteFile another) {
        // Orders by start time alone: sorting puts the earliest start first, and equal starts
        // compare as 0 whatever the names or end times.
        return Long.compare(this.startMills, another.startMills);
    }
}
