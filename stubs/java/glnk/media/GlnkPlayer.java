/*
 * Stand-in for the P2P video SDK's player (glnk.media.GlnkPlayer), written for this project from
 * the app's callers; not the vendor's code. Once its source's channel is logged in it shows a
 * plain frame of the device's video size, one solid colour per device and channel, a few times a
 * second through the renderer. For recorded files it keeps the play position (pause, resume,
 * seek, speed) and reports the end of each file. Callbacks arrive on the main thread.
 */
package glnk.media;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import glnk.client.DeviceRegistry;

public class GlnkPlayer {
	private static final int FRAME_MS = 200;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private GlnkDataSource source;
	private AViewRenderer renderer;
	private Bitmap frame;
	private boolean playing = false;
	private DeviceRegistry.Recording file;
	/** Position in the file at the time since (ms); since is -1 while paused. */
	private long position = 0;
	private long since = -1;
	private float rate = 1;

	private final Runnable tick = new Runnable() {
		public void run() {
			renderer.render(frame);
			handler.postDelayed(this, FRAME_MS);
		}
	};

	private final Runnable eof = new Runnable() {
		public void run() {
			position = file.end - file.start;
			since = -1;
			file = null;
			source.listener.onRemoteFileEOF();
		}
	};

	public GlnkPlayer() {
	}

	/** Nothing to set up: the frame is made when the stream opens. */
	public void prepare() {
	}

	public void setDataSource(GlnkDataSource source) {
		this.source = source;
		source.player = this;
	}

	public GlnkDataSource getDataSource() {
		return source;
	}

	public void setDisplay(VideoRenderer renderer) {
		this.renderer = (AViewRenderer) renderer;
	}

	public void start() {
		source.getGlnkChannel().start();
	}

	public void stop() {
		handler.removeCallbacksAndMessages(null);
		playing = false;
		file = null;
		source.stopRecordVideo();
		source.getGlnkChannel().stop();
	}

	public void release() {
		stop();
		source.player = null;
	}

	public boolean isPlaying() {
		return playing;
	}

	/** A copy of the frame shown, or null before the first one. */
	public Bitmap getFrame() {
		return frame == null ? null : frame.copy(Bitmap.Config.ARGB_8888, false);
	}

	/** The stream opened (logged in) or closed. A live stream shows its frame at once. */
	void opened(boolean ok) {
		playing = ok;
		if (!ok) {
			handler.removeCallbacksAndMessages(null);
			file = null;
		} else if (!source.fileMode) {
			showFrame();
		}
	}

	private void showFrame() {
		if (frame == null) {
			DeviceRegistry.Device device = DeviceRegistry.get(source.key);
			frame = Bitmap.createBitmap(device.videoWidth, device.videoHeight, Bitmap.Config.ARGB_8888);
			frame.eraseColor(0xff000000 | ((source.key + "/" + source.channelNo).hashCode() & 0xffffff));
		}
		handler.removeCallbacks(tick);
		handler.post(tick);
	}

	void openFile(final DeviceRegistry.Recording recording) {
		handler.removeCallbacks(eof);
		file = recording;
		position = 0;
		since = -1;
		rate = 1;
		handler.post(new Runnable() {
			public void run() {
				since = SystemClock.uptimeMillis();
				showFrame();
				scheduleEof();
				source.listener.onRemoteFileResp(1, 0, (int) (recording.end - recording.start));
			}
		});
	}

	private void scheduleEof() {
		handler.removeCallbacks(eof);
		if (file != null && since >= 0) {
			handler.postDelayed(eof, (long) ((file.end - file.start - position) / rate));
		}
	}

	/** Milliseconds into the file playing. */
	public int getCurrentPosition() {
		long now = position;
		if (file != null && since >= 0) {
			now = Math.min(position + (long) ((SystemClock.uptimeMillis() - since) * rate), file.end - file.start);
		}
		return (int) now;
	}

	/** Moves the play position to msec into the file. */
	public void seekTo(int msec) {
		if (file != null) {
			position = Math.max(0, Math.min(msec, file.end - file.start));
			if (since >= 0) {
				since = SystemClock.uptimeMillis();
			}
			scheduleEof();
		}
	}

	public int pause() {
		if (file == null) {
			return -1;
		}
		position = getCurrentPosition();
		since = -1;
		handler.removeCallbacks(eof);
		return 0;
	}

	public int resume() {
		if (file == null) {
			return -1;
		}
		if (since < 0) {
			since = SystemClock.uptimeMillis();
			scheduleEof();
		}
		return 0;
	}

	/** rate 2 or 4 plays that many times faster, -2 or -4 that many times slower; 1 when set. */
	public int speed(int rate) {
		if (file == null || rate == 0) {
			return -1;
		}
		position = getCurrentPosition();
		if (since >= 0) {
			since = SystemClock.uptimeMillis();
		}
		this.rate = rate > 0 ? rate : -1f / rate;
		scheduleEof();
		return 1;
	}
}
