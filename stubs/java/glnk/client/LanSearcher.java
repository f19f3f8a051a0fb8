/*
 * Stand-in for the P2P video SDK's LAN search (glnk.client.LanSearcher), written for this project
 * from the app's callers; not the vendor's code. It finds the DeviceRegistry devices that are on
 * the LAN and reports them, then the end of the search, on the main thread.
 */
package glnk.client;

import android.os.Handler;
import android.os.Looper;

public class LanSearcher {
	private final OnLanSearchListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public LanSearcher(GlnkClient client, OnLanSearchListener listener) {
		this.listener = listener;
	}

	public int start() {
		for (final DeviceRegistry.Device device : DeviceRegistry.all()) {
			if (device.lanIp != null) {
				handler.post(new Runnable() {
					public void run() {
						listener.onSearched(device.id, device.lanIp);
					}
				});
			}
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onSearchFinish();
			}
		});
		return 0;
	}

	public void release() {
		handler.removeCallbacksAndMessages(null);
	}
}
