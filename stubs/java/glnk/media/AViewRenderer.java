/*
 * Stand-in for the P2P video SDK's view renderer (glnk.media.AViewRenderer), written for this
 * project from the app's callers; not the vendor's code. It hands each frame to its AView with a
 * matrix the app sets, and reports the video size when it changes.
 */
package glnk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public class AViewRenderer implements VideoRenderer {
	private final AView view;
	private final Matrix matrix = new Matrix();
	private int videoWidth = 0;
	private int videoHeight = 0;
	private OnVideoSizeChangedListener listener;

	public AViewRenderer(Context context, AView view) {
		this.view = view;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		this.listener = listener;
	}

	/** The matrix the frames are drawn with; the app changes it in place. */
	public Matrix getMatrix() {
		return matrix;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	void render(Bitmap frame) {
		if (frame.getWidth() != videoWidth || frame.getHeight() != videoHeight) {
			videoWidth = frame.getWidth();
			videoHeight = frame.getHeight();
			if (listener != null) {
				listener.onVideoSizeChanged(this, videoWidth, videoHeight);
			}
		}
		view.show(frame, matrix);
	}
}
