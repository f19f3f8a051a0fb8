/*
 * Stand-in for the P2P video SDK's video view (glnk.media.AView), written for this project from the
 * app's callers; not the vendor's code. It draws the last frame its renderer gave it through the
 * renderer's matrix.
 */
package glnk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

public class AView extends View {
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Bitmap frame;
	private Matrix matrix;

	public AView(Context context) {
		super(context);
	}

	void show(Bitmap frame, Matrix matrix) {
		this.frame = frame;
		this.matrix = matrix;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (frame != null) {
			canvas.drawBitmap(frame, matrix, paint);
		}
	}
}
