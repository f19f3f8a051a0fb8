/*
 * Stand-in for the P2P video SDK's stream listener (glnk.media.GlnkDataSourceListener), written for
 * this project from the app's callers; not the vendor's code. Called on the main thread.
 */
package glnk.media;

public interface GlnkDataSourceListener {
	void onConnecting();

	void onConnected(int mode, String ip, int port);

	/** 1: user and password accepted; anything else: refused. */
	void onAuthorized(int result);

	void onDataRate(int bytesPerSecond);

	void onDisconnected(int errcode);

	void onModeChanged(int mode, String ip, int port);

	void onReConnecting();

	void onIOCtrl(int type, byte[] data);

	void onIOCtrlByManu(byte[] data);

	void onRemoteFileResp(int version, int result, int fileDuration);

	void onRemoteFileEOF();

	void onTalkingResp(int result);
}
