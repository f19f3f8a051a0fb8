/*
 * Takes over touches on a video area in one of two ways. When interceptMove is set, a single swipe
 * is sorted by its horizontal and vertical travel into one of nine directions, and the matching
 * PTZ command goes to the current PlayItemContainer. Otherwise touches drive the image Matrix
 * handed in through setMatrix. A double tap or a pinch toggles between fit-to-window and a
 * bigScale zoom, and a one-finger drag pans while zoomed, within limits that changeSize computes.
 * The zoom handlers work on imgMatrix, which only setMatrix supplies.
 */
package com.jaldezo.monitor.ui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.jaldezo.monitor.util.ViewUtil;

public class TouchInterceptLayout extends FrameLayout {

    // 云台方向命令：左上、左、左下、上、无、下、右上、右、右下
    private static final int[] MOVE_PTZ_CMDS = {21, 11, 22,
            9, -1, 10,
            23, 12, 24};
    /**
     * Receives PTZ commands from swipes; it is dropped when move interception is turned off.
     */
    private PlayItemContainer itemContainer;

    boolean interceptMove = false;
    /**
     * Swipe threshold of 50 dp in pixels, per axis; travel within ±validRange counts as no
     * movement on that axis.
     */
    private int validRange = ViewUtil.dip2px(this.getContext(), 50);

    boolean interceptZoom = false;
    Matrix imgMatrix = null;
    float startX, startY;
    float endX, endY;
    float startDistance, endDistance;
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * DRAG is set only when a single finger goes down while zoomed; ZOOM is set when a second
     * finger lands more than DOUBLE_POINT_DISTANCE px from the first.
     */
    private int mode = NONE;

    /**
     * Fit-to-window scale and offset from setMatrix; changeSize and setInterceptZoom rebuild the
     * matrix from these values.
     */
    float scaleX, scaleY;
    float subX, subY;
    float winWidth, winHeight;
    float topHeight;
    float videoWidth, videoHeight;
    float bigScale = 3f;

    /**
     * Pan bounds set by changeSize: the matrix translation on each axis is kept between limit1,
     * which is negative, and limit2, which is 0.
     */
    float limitX1, limitX2, limitY1, limitY2;

    Boolean isBig = false;
    long lastClickTime = 0;
    final static int DOUBLE_CLICK_TIME_SPACE = 300; // 双击事件的时间间隔
    final static int DOUBLE_POINT_DISTANCE = 10;

    /**
     * changeSize clears these when the zoomed image fits the window on that axis, which turns off
     * panning on that axis.
     */
    Boolean isMoveX = true;
    Boolean isMoveY = true;

    OnZoomChangedListener mZoomListener = null;

    private float moveStartX;
    private float moveStartY;

    public TouchInterceptLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TouchInterceptLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchInterceptLayout(Context context) {
        super(context);
    }

    /**
     * 设置是否拦截移动操作
     *
     * @param isIntercept
     */
    public void setInterceptMove(boolean isIntercept) {
        interceptMove = isIntercept;
        // Leaving move mode sends command 0 once to the last container and then drops it; later
        // swipes send nothing until setItemContainer is called again.
        if (!isIntercept) {
            if (itemContainer != null) {
                itemContainer.sendPtzCmd(0, 4);
                itemContainer = null;
            }
        }
    }

    public void setItemContainer(PlayItemContainer itemContainer) {
        this.itemContainer = itemContainer;
    }

    /**
     * 设置是否拦截缩放操作
     *
     * @param isIntercept
     */
    public void setInterceptZoom(boolean isIntercept) {
        interceptZoom = isIntercept;
        // The matrix is reset only after setMatrix has supplied one; the listener then hears false
        // even if the view was not zoomed.
        if (!isIntercept && imgMatrix != null) {
            imgMatrix.reset();
            imgMatrix.postScale(scaleX, scaleY);
            imgMatrix.postTranslate(subX, subY);
            isBig = false;
            if (mZoomListener != null)
                mZoomListener.onZoomChanged(isBig);
        }
    }

    /**
     * 是否拦截缩放操作
     *
     * @return
     */
    public boolean isInterceptZoom() {
        return interceptZoom;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While either mode is on, every touch goes to this layout's onTouchEvent instead of its
        // children.
        return interceptZoom || interceptMove || super.onInterceptTouchEvent(event);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        if (interceptMove) {
            // The unmasked action matches only plain down and up, so move events are ignored and
            // only the travel at release counts, in raw screen coordinates.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.moveStartX = event.getRawX();
                    this.moveStartY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // index = column + row. Horizontal travel adds 0 for left, 3 for none and 6
                    // for right; vertical travel adds 0 for up, 1 for none and 2 for down.
                    // Example: a swipe past validRange to the right with little vertical travel
                    // gives 6 + 1 = 7, the "right" command. A tap gives 3 + 1 = 4, whose -1 sends
                    // nothing.
                    int index = 0;
                    float moveX = event.getRawX() - this.moveStartX;
                    if (moveX > validRange)
                        index += 6;
                    else if (moveX < -validRange)
                        index += 0;
                    else
                        index += 3;

                    float moveY = event.getRawY() - this.moveStartY;
                    if (moveY > validRange)
                        index += 2;
                    else if (moveY < -validRange)
                        index += 0;
                    else
                        index += 1;

                    if (itemContainer == null) break;
                    if (MOVE_PTZ_CMDS[index] == -1)
                        break;
                    itemContainer.sendPtzCmd(MOVE_PTZ_CMDS[index], 4);
                    break;
            }
        } else {
            // Masking the action lets second-finger down and up events reach the pinch handlers.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // 图片放大状态，一指按下表示移动。
                case MotionEvent.ACTION_DOWN:

                    this.onTouchDown(event);
                    break;

                // 图片放大状态，一指弹起表示停止移动（放大状态）。
                case MotionEvent.ACTION_UP:

                    this.onTouchUp();

                    break;
                case MotionEvent.ACTION_MOVE:

                    this.onTouchMove(event);

                    break;
                case MotionEvent.ACTION_POINTER_DOWN:

                    this.onTouchPointDown(event);

                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // 手指松开表示停止缩放
                    this.onTouchUp();

                    break;
            }
        }

        return true;
    }

    /**
     * @param imgMatrix ImageView上的图片的矩阵
     * @param winWidth  ImageView的宽度
     * @param winHeight ImageView的高度
     * @param imgWidth  ImageView上的图片的宽
     * @param imgHeight ImageView上的图片的高
     */
    public void setMatrix(Matrix imgMatrix, int winWidth, int winHeight, int imgWidth, int imgHeight, int topHeight, OnZoomChangedListener zoomListener) {
        this.winWidth = winWidth;
        this.winHeight = winHeight;
        this.topHeight = topHeight;
        this.videoWidth = imgWidth;
        this.videoHeight = imgHeight;
        this.mZoomListener = zoomListener;
        this.imgMatrix = imgMatrix;
        // Each axis is scaled on its own to fill the window, so the aspect ratio can change:
        // 1920x1080 into 960x600 gives 0.5 and about 0.556.
        scaleX = (float) winWidth / imgWidth;
        scaleY = (float) winHeight / imgHeight;

        subX = 0;
        subY = 0;

        // The caller's matrix object is reset and rewritten in place, and later gestures keep
        // changing that same object.
        this.imgMatrix.reset();
        this.imgMatrix.postScale(scaleX, scaleY);
        this.imgMatrix.postTranslate(subX, subY);
    }

    public void onTouchDown(MotionEvent event) {
        mode = NONE;
        startX = event.getRawX();
        startY = event.getRawY();
        // A single-finger down within 300 ms of the previous down toggles the zoom. lastClickTime
        // is updated on every down, so three quick taps toggle twice.
        if (event.getPointerCount() == 1) {
            if (event.getEventTime() - lastClickTime < DOUBLE_CLICK_TIME_SPACE) {
                // 双击事件
                changeSize(startX, startY);
            } else {
                if (isBig) {
                    mode = DRAG;
                }
            }
        }
        lastClickTime = event.getEventTime();
    }

    public void onTouchPointDown(MotionEvent event) {
        // The finger distance when the second finger lands is the reference for the whole pinch.
        startDistance = getDistance(event);
        if (startDistance > DOUBLE_POINT_DISTANCE) {
            mode = ZOOM;
        } else {
            mode = NONE;
        }
    }

    public void onTouchMove(MotionEvent event) {
        if (mode == DRAG && (isMoveX || isMoveY)) // 拖动状态
        {
            // The current translation is read back from the matrix, so the clamps act on the real
            // position.
            float[] XY = getTranslateXY(imgMatrix);

            float transX = 0;
            float transY = 0;

            if (isMoveX) {
                endX = event.getRawX();
                transX = endX - startX;
                // Clamp so the new translation stays within [limitX1, limitX2]; e.g. at XY[0] =
                // -100 with limitX2 = 0, a drag of +150 is cut to +100.
                if (XY[0] + transX <= limitX1) {
                    transX = limitX1 - XY[0];
                }
                if (XY[0] + transX >= limitX2) {
                    transX = limitX2 - XY[0];
                }
            }

            if (isMoveY) {
                endY = event.getRawY();
                transY = endY - startY;
                if (XY[1] + transY <= limitY1) {
                    transY = limitY1 - XY[1];
                }
                if (XY[1] + transY >= limitY2) {
                    transY = limitY2 - XY[1];
                }
            }

            imgMatrix.postTranslate(transX, transY);

            // The start point moves forward on each event, so the next move adds only its new
            // delta.
            startX = endX;
            startY = endY;
        } else if (mode == ZOOM && event.getPointerCount() > 1) {
            // 计算缩放
            endDistance = getDistance(event);
            float dif = endDistance - startDistance;
            // Each pinch toggles at most once. When the distance changes by more than 10 px in the
            // direction that flips the state, the zoom toggles and mode drops to NONE. Further
            // motion is then ignored until a new second finger goes down.
            if (Math.abs(endDistance - startDistance) > DOUBLE_POINT_DISTANCE) {
                if (isBig) {
                    if (dif < 0) {
                        // The restore path does not read the point, so (0, 0) is passed.
                        changeSize(0, 0);
                        mode = NONE;
                    }
                } else {
                    if (dif > 0) {
                        // Zoom-in centers on the midpoint of the two fingers, in view coordinates.
                        float x = event.getX(0) / 2 + event.getX(1) / 2;
                        float y = event.getY(0) / 2 + event.getY(1) / 2;
                        changeSize(x, y);
                        mode = NONE;
                    }
                }
            }
        }
    }

    /**
     * Any finger lifting ends a drag or a pinch.
     */
    public void onTouchUp() {
        mode = NONE;
    }

    /**
     * Toggles between the fit-to-window matrix and a 3x zoom around (x, y). Both paths notify
     * mZoomListener.
     */
    private void changeSize(float x, float y) {
        if (isBig) {
            // Zooming out rebuilds the fit matrix from the stored values instead of undoing the
            // scale step by step.
            imgMatrix.reset();
            imgMatrix.postScale(scaleX, scaleY);
            imgMatrix.postTranslate(subX, subY);

            isBig = false;
        } else {
            // postScale about the origin multiplies both the current scale and the existing
            // translation by bigScale, e.g. a scale of 0.5 becomes 1.5.
            imgMatrix.postScale(bigScale, bigScale);

            float transX;
            float transY;
            // These locals shadow the fields and hold the field offsets after those are also
            // multiplied by bigScale.
            float subX;
            float subY;

            // 移动中心偏移量
            transX = -(x * (bigScale - 1));
            transY = -((y - topHeight) * (bigScale - 1));
            float width = videoWidth * scaleX * bigScale;
            float height = videoHeight * scaleY * bigScale;

            // If the zoomed height exceeds the window, panning covers [-(height − winHeight), 0]
            // and transY is clamped into that range. Example: winHeight 600 and height 1800 give
            // limitY1 = -1200.
            if (height > winHeight) {
                limitY1 = -(height - winHeight);
                limitY2 = 0;
                isMoveY = true;

                subY = bigScale * this.subY;
                if (-transY < subY) {
                    transY = -subY;
                }

                if (subY + transY < limitY1) {
                    transY = -(height + subY - winHeight);
                }
            } else {
                isMoveY = false;
            }

            if (width > winWidth) {
                limitX1 = -(width - winWidth);
                limitX2 = 0;
                isMoveX = true;

                subX = bigScale * this.subX;
                if (-transX < subX) {
                    transX = -subX;
                }

                if (subX + transX < limitX1) {
                    transX = -(width + subX - winWidth);
                }
            } else {
                isMoveX = false;
            }

            imgMatrix.postTranslate(transX, transY);

            isBig = true;
        }

        if (mZoomListener != null)
            mZoomListener.onZoomChanged(isBig);
    }

    /**
     * Only the translation entries are returned, because the pan clamps compare translation alone.
     */
    private float[] getTranslateXY(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return new float[]{values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]};
    }

    /**
     * 两点位置的距离
     *
     * @param event
     * @return
     */
    private float getDistance(MotionEvent event) {
        // Only pointers 0 and 1 are measured; any extra finger is ignored.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(x * x + y * y);
    }

    public interface OnZoomChangedListener {
        public void onZoomChanged(Boolean isBig);
    }
}
