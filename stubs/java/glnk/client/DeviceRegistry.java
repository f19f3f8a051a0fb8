/*
 * Part of the stand-in for the P2P video SDK (glnk.*), written for this project; not the vendor's
 * code. The simulated cameras and recorders the stand-in connects to. Tests and the start example
 * fill it:
 *   DeviceRegistry.add("GID0001", "admin", "123456", 4).onLan("192.168.1.20").addRecording(0, startMs, endMs);
 *   DeviceRegistry.add("10.0.0.5:8000", "admin", "", 1);      // a device reached by "ip:port"
 * and read what a device received: device.ptzCommands ({channel, cmd, arg}, in order) and
 * device.videoModes (channel -> last video mode asked).
 */
package glnk.client;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceRegistry {
	private static final Map<String, Device> devices = new LinkedHashMap<String, Device>();

	/** Adds (or replaces) the device with this id: a GID, or "ip:port". */
	public static synchronized Device add(String id, String user, String password, int channels) {
		Device device = new Device(id, user, password, channels);
		devices.put(id, device);
		return device;
	}

	public static synchronized Device get(String id) {
		return devices.get(id);
	}

	public static synchronized List<Device> all() {
		return new ArrayList<Device>(devices.values());
	}

	public static synchronized void clear() {
		devices.clear();
	}

	public static class Device {
		public final String id;
		public final String user;
		public final String password;
		public final int channels;
		/** Its address on the LAN; null when it is not on the LAN. */
		public String lanIp;
		public int videoWidth = 640;
		public int videoHeight = 360;
		public final List<Recording> recordings = new ArrayList<Recording>();
		/** {channel, cmd, arg} of each PTZ command received, in order. */
		public final List<int[]> ptzCommands = new ArrayList<int[]>();
		/** Channel -> the last video mode asked for (4 LLD .. 7 HD). */
		public final Map<Integer, Integer> videoModes = new HashMap<Integer, Integer>();

		Device(String id, String user, String password, int channels) {
			this.id = id;
			this.user = user;
			this.password = password;
			this.channels = channels;
		}

		public Device onLan(String ip) {
			lanIp = ip;
			return this;
		}

		/** A recording of the channel from startMs to endMs (epoch millis). */
		public Device addRecording(int channel, long startMs, long endMs) {
			String name = String.format(Locale.US, "ch%d_%tY%<tm%<td_%<tH%<tM%<tS.h264", channel, new Date(startMs));
			recordings.add(new Recording(name, channel, startMs, endMs));
			return this;
		}

		public Recording findRecording(int channel, String fileName) {
			for (Recording recording : recordings) {
				if (recording.channel == channel && recording.fileName.equals(fileName)) {
					return recording;
				}
			}
			return null;
		}
	}

	public static class Recording {
		public final String fileName;
		public final int channel;
		public final long start;
		public final long end;

		Recording(String fileName, int channel, long start, long end) {
			this.fileName = fileName;
			this.channel = channel;
			this.start = start;
			this.end = end;
		}
	}
}
