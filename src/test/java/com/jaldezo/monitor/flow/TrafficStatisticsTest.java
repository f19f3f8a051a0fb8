/*
 * Runs FlowCountService with TrafficStats answered by PhoneCounters, whose app and device receive
 * totals the test raises by hand. It checks that traffic is booked under the active network type
 * and survives a service restart in which the counters drop to zero. It also checks that
 * DataStatisticsActivity shows the totals in MB and that clearing them from the screen empties the
 * service's records. The service reads the counters on its own thread, so every wait polls the
 * service's binder until the booked total changes.
 */
package com.jaldezo.monitor.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.activity.DataStatisticsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrafficStatisticsTest.PhoneCounters.class)
public class TrafficStatisticsTest {
	private static final int MB = 1024 * 1024;

	/** The phone's traffic counters: the app's uid and the whole device. */
	@Implements(TrafficStats.class)
	public static class PhoneCounters {
		/**
		 * volatile because the test writes these while the service thread reads them.
		 */
		static volatile long app, total;

		@Implementation protected static long getUidRxBytes(int uid) { return app; }
		@Implementation protected static long getUidTxBytes(int uid) { return 0; }
		@Implementation protected static long getTotalRxBytes() { return total; }
		@Implementation protected static long getTotalTxBytes() { return 0; }
	}

	private final Application context = RuntimeEnvironment.getApplication();

	/**
	 * Sets the active network type, adds the bytes to both counters, then polls up to 250 times at
	 * 20 ms for the booked total to change; if it never changes, the later assertions fail.
	 */
	private void traffic(FlowCountService service, int type, long bytes) throws InterruptedException {
		shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		long before = counted(service);
		PhoneCounters.app += bytes;
		PhoneCounters.total += bytes;
		for (int i = 0; i < 250 && counted(service) == before; i++) {
			Thread.sleep(20);
		}
	}

	private long counted(FlowCountService service) {
		// Sums the whole time range for the app's package; no entry counts as zero.
		FlowCountService.TransmitData data = service.sBinder.queryAppFlowByMs(0, Long.MAX_VALUE).get(context.getPackageName());
		return data == null ? 0 : data.transmit;
	}

	private String text(DataStatisticsActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void countsTheAppsTrafficShowsItAndClearsIt() throws Exception {
		// The process entry ties the app's package to this uid, which lets the service book the
		// uid's traffic under the package.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				context.getPackageName(), 1234, new String[] { context.getPackageName() });
		process.uid = Process.myUid();
		shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
		PhoneCounters.app = 1000;
		PhoneCounters.total = 5000;
		ServiceController<FlowCountService> controller = Robolectric.buildService(FlowCountService.class).create().startCommand(0, 1);
		FlowCountService service = controller.get();
		try {
			assertNotEquals(0, shadowOf(service).getLastForegroundNotificationId());
			// Waits until the service lists the app for today, which shows that it has taken its
			// first counter reading before the test adds traffic.
			for (int i = 0; i < 250 && service.sBinder.queryAppListByDate(FlowCountService.getDate()).isEmpty(); i++) {
				Thread.sleep(20);
			}
			traffic(service, ConnectivityManager.TYPE_MOBILE, 3 * MB);
			// The phone restarts: its counters begin again below the stored ones, and the service starts anew.
			controller.destroy();
			// Counters at zero fall below the stored readings; the 2 MB that follows must be added
			// on top rather than taken off the earlier total.
			PhoneCounters.app = PhoneCounters.total = 0;
			controller = Robolectric.buildService(FlowCountService.class).create().startCommand(0, 1);
			service = controller.get();
			traffic(service, ConnectivityManager.TYPE_WIFI, 2 * MB);

			// The screen's bind call receives the running service's binder, so it shows what the
			// service has booked.
			shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, FlowCountService.class), service.sBinder);
			DataStatisticsActivity screen = Robolectric.buildActivity(DataStatisticsActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			// Both amounts fall on today, so today, month and history all show 3 MB mobile and 2
			// MB Wi-Fi.
			for (int id : new int[] { R.id.network_today_flow_textview, R.id.network_month_flow_textview, R.id.network_history_flow_textview }) {
				assertEquals("3 MB", text(screen, id));
			}
			for (int id : new int[] { R.id.wifi_today_flow_textview, R.id.wifi_month_flow_textview, R.id.wifi_history_flow_textview }) {
				assertEquals("2 MB", text(screen, id));
			}

			screen.findViewById(R.id.clear_data_textview).performClick();
			// Confirms the clear in the dialog; both history totals and the service's own count
			// drop to zero.
			ShadowDialog.getLatestDialog().findViewById(R.id.content).performClick();
			assertEquals("0 KB", text(screen, R.id.network_history_flow_textview));
			assertEquals("0 KB", text(screen, R.id.wifi_history_flow_textview));
			assertEquals(0, counted(service));
		} finally {
			// Destroyed in finally so the service does not keep running after the test, even when
			// an assertion fails.
			controller.destroy();
		}
	}
}
