/*
 * Stand-in for the P2P video SDK's renderer type (glnk.media.VideoRenderer), written for this
 * project from the app's callers; not the vendor's code.
 */
package glnk.media;

public interface VideoRenderer {
	void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

	interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(VideoRenderer renderer, int width, int height);
	}
}
