/*
 * Stand-in for the P2P video SDK's stream source (glnk.media.GlnkDataSource), written for this
 * project from the app's callers; not the vendor's code. It is one channel of a DeviceRegistry
 * device, live or (type 2) its recorded files; it passes the channel's callbacks on to its
 * listener and its player, records the stream to a file, and holds the listen and talk switches.
 */
package glnk.media;

import glnk.client.DataSourceListener2;
import glnk.client.DeviceRegistry;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;

import java.io.FileOutputStream;
import java.io.IOException;

public class GlnkDataSource {
	private final GlnkChannel channel;
	GlnkDataSourceListener listener;
	GlnkPlayer player;
	String key;
	int channelNo;
	boolean fileMode = false;
	private FileOutputStream record;
	private boolean tracking = false;
	private boolean talking = false;

	public GlnkDataSource(GlnkClient client) {
		channel = new GlnkChannel(new DataSourceListener2() {
			@Override
			public void onConnecting() {
				listener.onConnecting();
			}

			@Override
			public void onConnected(int mode, String ip, int port) {
				listener.onConnected(mode, ip, port);
			}

			@Override
			public void onAuthorized(int result) {
				if (player != null) {
					player.opened(result == 1);
				}
				listener.onAuthorized(result);
			}

			@Override
			public void onDisconnected(int errcode) {
				if (player != null) {
					player.opened(false);
				}
				listener.onDisconnected(errcode);
			}

			@Override
			public void onIOCtrl(int type, byte[] data) {
				listener.onIOCtrl(type, data);
			}
		});
	}

	public void setMetaData(String gid, String user, String password, int channel, int type, int stream) {
		this.channel.setMetaData(gid, user, password, channel, type, stream);
		key = gid;
		channelNo = channel;
		fileMode = type == 2;
	}

	public void setMetaData2(String ip, int port, String user, String password, int channel, int type, int stream) {
		this.channel.setMetaData2(ip, port, user, password, channel, type, stream);
		key = ip + ":" + port;
		channelNo = channel;
		fileMode = type == 2;
	}

	public GlnkChannel getGlnkChannel() {
		return channel;
	}

	public void setGlnkDataSourceListener(GlnkDataSourceListener listener) {
		this.listener = listener;
	}

	private boolean streaming() {
		return player != null && player.isPlaying();
	}

	/** Asks the device for one of the recorded files its search returned; 0 when it will play. */
	public int remoteFileRequest(String fileName) {
		DeviceRegistry.Device device = DeviceRegistry.get(key);
		DeviceRegistry.Recording recording = device == null ? null : device.findRecording(channelNo, fileName);
		if (!fileMode || !streaming() || recording == null) {
			return -1;
		}
		player.openFile(recording);
		return 0;
	}

	/** Records the stream into the file at path until stopRecordVideo; 0 when recording. */
	public int startRecordVideo(int type, String path) {
		stopRecordVideo();
		if (!streaming()) {
			return -1;
		}
		try {
			record = new FileOutputStream(path);
			record.write(("stream of " + key + " channel " + channelNo + " from " + System.currentTimeMillis() + "\n")
					.getBytes("UTF-8"));
			return 0;
		} catch (IOException e) {
			stopRecordVideo();
			return -1;
		}
	}

	public void stopRecordVideo() {
		if (record != null) {
			try {
				record.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			record = null;
		}
	}

	public boolean isTracking() {
		return tracking;
	}

	public int startTracking() {
		if (!streaming()) {
			return -1;
		}
		tracking = true;
		return 0;
	}

	public void stopTracking() {
		tracking = false;
	}

	public boolean isTalking() {
		return talking;
	}

	public int startTalking() {
		if (!streaming()) {
			return -1;
		}
		talking = true;
		return 0;
	}

	public void stopTalking() {
		talking = false;
	}
}
