/*
 * Stand-in for the P2P video SDK's device channel (glnk.client.GlnkChannel), written for this
 * project from the app's callers; not the vendor's code. It connects to a DeviceRegistry device,
 * logs in, and carries the device's commands: PTZ, video mode, recorded-file search and play
 * control. Every answer reaches the listener on the main thread.
 */
package glnk.client;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlnkChannel {
	/** onAuthorized results: logged in, wrong user or password, no such device. */
	static final int AUTH_OK = 1;
	static final int AUTH_BAD_PASSWORD = 2;
	static final int AUTH_NO_DEVICE = 3;
	static final int VIDEOMODE_REQ = 0x1AF;
	static final int VIDEOMODE_RSP = 0x1B0;

	private static final int CONNECTING = 0, CONNECTED = 1, AUTHORIZED = 2, DISCONNECTED = 3, IOCTRL = 4,
			SEARCH_RESP = 5, SEARCH_ITEM = 6;

	private final DataSourceListener2 listener;
	private String key;
	private String host;
	private int port;
	private String user;
	private String password;
	private int channel;
	private DeviceRegistry.Device device;
	private boolean authorized = false;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONNECTING:
				listener.onConnecting();
				break;
			case CONNECTED:
				listener.onConnected(msg.arg1, (String) msg.obj, port);
				break;
			case AUTHORIZED:
				authorized = msg.arg1 == AUTH_OK;
				listener.onAuthorized(msg.arg1);
				break;
			case DISCONNECTED:
				authorized = false;
				listener.onDisconnected(msg.arg1);
				break;
			case IOCTRL:
				listener.onIOCtrl(msg.arg1, (byte[]) msg.obj);
				break;
			case SEARCH_RESP:
				listener.onRemoteFileSearchResp(msg.arg1, msg.arg2);
				break;
			case SEARCH_ITEM:
				DeviceRegistry.Recording recording = (DeviceRegistry.Recording) msg.obj;
				Calendar start = Calendar.getInstance();
				start.setTimeInMillis(recording.start);
				Calendar end = Calendar.getInstance();
				end.setTimeInMillis(recording.end);
				listener.onRemoteFileSearchItem(recording.fileName, 1,
						start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DATE), start.get(Calendar.HOUR_OF_DAY),
						start.get(Calendar.MINUTE), start.get(Calendar.SECOND), start.get(Calendar.MILLISECOND),
						end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1, end.get(Calendar.DATE), end.get(Calendar.HOUR_OF_DAY),
						end.get(Calendar.MINUTE), end.get(Calendar.SECOND), end.get(Calendar.MILLISECOND));
				break;
			}
		}
	};

	public GlnkChannel(DataSourceListener2 listener) {
		this.listener = listener;
	}

	/** A device by its GID. type and stream say what the connection is for; the stand-in needs neither. */
	public void setMetaData(String gid, String user, String password, int channel, int type, int stream) {
		this.key = gid;
		this.host = null;
		this.port = 0;
		this.user = user;
		this.password = password;
		this.channel = channel;
	}

	/** A device by its address; its registry id is "ip:port". */
	public void setMetaData2(String ip, int port, String user, String password, int channel, int type, int stream) {
		setMetaData(ip + ":" + port, user, password, channel, type, stream);
		this.host = ip;
		this.port = port;
	}

	/** The simulated link never changes its mode nor drops, so there is nothing to allow. */
	public void setModeChangeable(boolean changeable) {
	}

	public void setReconnectable(boolean reconnectable) {
	}

	public int start() {
		stop();
		device = DeviceRegistry.get(key);
		handler.sendEmptyMessage(CONNECTING);
		int result = AUTH_OK;
		if (device == null) {
			result = AUTH_NO_DEVICE;
		} else {
			String ip = host != null ? host : device.lanIp != null ? device.lanIp : "0.0.0.0";
			// mode 1: reached directly, 2: through the P2P relay
			handler.obtainMessage(CONNECTED, host != null || device.lanIp != null ? 1 : 2, 0, ip).sendToTarget();
			if (!device.user.equals(user) || !device.password.equals(password)) {
				result = AUTH_BAD_PASSWORD;
			}
		}
		handler.obtainMessage(AUTHORIZED, result, 0).sendToTarget();
		if (result != AUTH_OK) {
			handler.obtainMessage(DISCONNECTED, result, 0).sendToTarget();
		}
		return 0;
	}

	/** Closes the link; nothing more reaches the listener. */
	public void stop() {
		handler.removeCallbacksAndMessages(null);
		authorized = false;
	}

	/** Frees the channel; the stand-in holds nothing more than stop() closes. */
	public void release() {
		stop();
	}

	public Map<String, Object> getDeviceInfo() {
		Map<String, Object> info = new HashMap<String, Object>();
		if (authorized) {
			info.put("channels", device.channels);
		}
		return info;
	}

	public int sendPTZCmd(int cmd, int arg) {
		if (!authorized) {
			return -1;
		}
		device.ptzCommands.add(new int[] { channel, cmd, arg });
		return 0;
	}

	/**
	 * Only the video mode request is known: int reserved, short channel, short reserved, int mode,
	 * little-endian. The device answers with a 24-byte video mode response.
	 */
	public int sendData(int type, byte[] data) {
		if (!authorized || type != VIDEOMODE_REQ || data.length < 12) {
			return -1;
		}
		ByteBuffer request = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		short ch = request.getShort(4);
		device.videoModes.put((int) ch, request.getInt(8));
		ByteBuffer response = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
		response.putInt(0).putShort(ch).putShort((short) 0);
		// video format: codec, bitrate, width, height, frame rate, colour depth, I-frame interval, reserved
		response.putInt(0).putInt(0).putShort((short) device.videoWidth).putShort((short) device.videoHeight);
		response.put((byte) 25).put((byte) 24).put((byte) 25).put((byte) 0);
		handler.obtainMessage(IOCTRL, VIDEOMODE_RSP, 0, response.array()).sendToTarget();
		return 0;
	}

	/**
	 * Finds the recordings of the channels in channelMask that overlap the hours asked, from sh:00
	 * of the first day to the end of hour eh of the last. Months are 1-based.
	 */
	public int searchRemoteFile(int channelMask, int typeMask, int sy, int sMon, int sd, int sh, int ey, int eMon,
			int ed, int eh) {
		if (!authorized) {
			return -1;
		}
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(sy, sMon - 1, sd, sh, 0, 0);
		long from = c.getTimeInMillis();
		c.clear();
		c.set(ey, eMon - 1, ed, eh, 0, 0);
		long to = c.getTimeInMillis() + 3600 * 1000L;
		List<DeviceRegistry.Recording> found = new ArrayList<DeviceRegistry.Recording>();
		for (DeviceRegistry.Recording r : device.recordings) {
			if ((channelMask & (1 << r.channel)) != 0 && r.start < to && r.end > from) {
				found.add(r);
			}
		}
		handler.obtainMessage(SEARCH_RESP, 0, found.size()).sendToTarget();
		for (DeviceRegistry.Recording r : found) {
			handler.obtainMessage(SEARCH_ITEM, r).sendToTarget();
		}
		return 0;
	}

	/** Play control of a recorded file (RecPlayCtrl); the player applies the rate. */
	public int remoteFileCtrlRequest(int ctrl, int value, int arg1, int arg2) {
		if (!authorized || (ctrl != RecPlayCtrl.Play_Ctrl_Plus && ctrl != RecPlayCtrl.Play_Ctrl_Minus)) {
			return -1;
		}
		return 0;
	}
}
