/*
 * Stand-in for the P2P video SDK's channel listener (glnk.client.DataSourceListener2), written for
 * this project from the app's callers; not the vendor's code. Every callback does nothing; the app
 * extends it and overrides what it needs. GlnkChannel calls them on the main thread.
 */
package glnk.client;

public class DataSourceListener2 {
	public void onConnecting() {
	}

	public void onConnected(int mode, String ip, int port) {
	}

	/** 1: user and password accepted; anything else: refused. */
	public void onAuthorized(int result) {
	}

	public void onDisconnected(int errcode) {
	}

	public void onIOCtrl(int type, byte[] data) {
	}

	public void onIOCtrlByManu(byte[] data) {
	}

	public void onRemoteFileSearchResp(int result, int count) {
	}

	/** Months are 1-based. */
	public void onRemoteFileSearchItem(String fileName, int recordType, int startYear, int startMonth, int startDay,
			int startHour, int startMinute, int startSecond, int startMs, int endYear, int endMonth, int endDay,
			int endHour, int endMinute, int endSecond, int endMs) {
	}
}
