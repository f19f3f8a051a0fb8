/*
 * Draws a draggable timeline that spans four hours centered on centerTime. It paints a date and
 * time title, hourly tick labels, a baseline, teal bars for RemoteFile spans that overlap the
 * window, and an orange center marker. A horizontal drag shifts centerTime by the drag distance
 * scaled so that the view width equals four hours. Touch-down and release are reported to
 * TimeBarListener. setCenterTime is ignored while a drag is under way, so outside updates cannot
 * move the bar under the finger.
 */
package com.jaldezo.monitor.ui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.jaldezo.monitor.entity.RemoteFile;
import com.jaldezo.monitor.util.PickTimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TimeBar extends View {
    private Paint paint;

    /**
     * Color slots: 0 is text, 1 is the center marker, 2 is the baseline and ticks, 3 is the
     * recording bars; setTextColor overwrites slot 0 of this instance's array.
     */
    private int[] colorArray = {0xff343434, 0xffffaa00, 0xffbfbfbf, 0xff27bdbe};

    private int width;
    private int height;

    /**
     * Field initializers run after the View super constructor returns, so dp2px can already read
     * the view's resources here.
     */
    private final int TEXT_SIZE_UP_DP = (int) dp2px(14);
    private final int TEXT_SIZE_DOWN_DP = (int) dp2px(12);

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; setCenterTime checks it.
     */
    private boolean isSeeking = false;

    /**
     * Epoch milliseconds shown under the center line; initPaint sets its starting value from
     * PickTimeUtil.getWeekStart(0).
     */
    private long centerTime;
    /**
     * Last touch x, so each move event adds only its own delta.
     */
    private float oldX;

    private TimeBarListener timeBarListener;

    private ArrayList<RemoteFile> remoteFiles;

    public interface TimeBarListener {
        void onUserTouchDown();

        void onTimeChoose(long time);
    }

    private final String DAY_FORMAT = "yyyy-MM-dd";
    private final String HOUR_FORMAT = "HH:mm:ss";
    private final String HOUR_FORMAT_SHORT = "HH:mm";

    public TimeBar(Context context) {
        super(context);
        initPaint();
    }

    public TimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public TimeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(colorArray[0]);
        centerTime = PickTimeUtil.getWeekStart(0).getTimeInMillis();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Width is refreshed on every draw, and onTouchEvent divides by the width stored here.
        width = getWidth();
        height = getHeight();
        paint.setColor(colorArray[2]);
        // The baseline sits at 5/8 of the height; ticks run from half height down to it, and
        // recording bars sit below it from 11/16 to 15/16.
        canvas.drawLine(0, height * 5 / 8, width, height * 5 / 8, paint);
        drawTitle(canvas);
        drawScale(canvas);
        drawValidBar(canvas);
        paint.setColor(colorArray[1]);
        paint.setStrokeWidth(2.f);
        // The center marker is drawn last so it stays on top of the recording bars.
        canvas.drawLine(width / 2, 0, width / 2, height, paint);
    }

    @SuppressLint("SimpleDateFormat")
    private void drawTitle(Canvas canvas) {
        SimpleDateFormat simpleDayDateFormat = new SimpleDateFormat(DAY_FORMAT);
        SimpleDateFormat simpleHourDateFormat = new SimpleDateFormat(HOUR_FORMAT);

        paint.setTextSize(TEXT_SIZE_UP_DP);
        paint.setColor(colorArray[0]);
        Paint.FontMetrics fmUp = paint.getFontMetrics();
        Rect mBound = new Rect();
        // Measuring the pattern text gives a width for right-aligning the date so it ends at the
        // center line; the time then starts 3 dp to the right of the line.
        paint.getTextBounds(DAY_FORMAT, 0, DAY_FORMAT.length(), mBound);
        // A baseline at -ascent puts the top of the text at the top edge of the view.
        canvas.drawText(simpleDayDateFormat.format(new Date(centerTime)), width / 2 + mBound.left - mBound.right, -fmUp.ascent, paint);
        canvas.drawText(simpleHourDateFormat.format(new Date(centerTime)), width / 2 + (int) dp2px(3), -fmUp.ascent, paint);
    }

    @SuppressLint("SimpleDateFormat")
    private void drawScale(Canvas canvas) {
        paint.setTextSize(TEXT_SIZE_DOWN_DP);
        Paint.FontMetrics fmDown = paint.getFontMetrics();
        Rect mBound = new Rect();
        paint.getTextBounds("00:00", 0, 5, mBound);
        // startMills is the left edge of the view, two hours before centerTime.
        long startMills = centerTime - (60 * 60 * 2) * 1000;
        SimpleDateFormat format = new SimpleDateFormat(HOUR_FORMAT_SHORT);
        // Ticks fall on whole hours of epoch time. Example: with centerTime at 10:15, the left
        // edge is 08:15. i = 0 gives an offset of -15 min and is skipped. i = 1 gives 45 min,
        // labelled 09:00 at 45/240 of the width. i = 4 gives 12:00 at 225/240 of the width.
        for (int i = 0; i < 5; i++) {
            // 计算刻度在当前条上的位置
            long offset = i * (60 * 60) * 1000 - centerTime % (60 * 60 * 1000);
            // The division is done in long integers, so tick positions land on whole pixels.
            float scale = width * offset / (60 * 60 * 4 * 1000l);
            if (scale >= 0) {
                paint.setColor(colorArray[2]);
                canvas.drawLine(scale, height / 2, scale, height * 5 / 8, paint);
                paint.setColor(colorArray[0]);
                String text = format.format(new Date(startMills + offset));
                // The label is centered on its tick, with its descent kept just above half height.
                canvas.drawText(text, scale - (mBound.right - mBound.left) / 2, height / 2 - fmDown.descent, paint);
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void drawValidBar(Canvas canvas) {
        // Nothing is drawn without files; setRemoteFiles does not invalidate, so new files show at
        // the next redraw.
        if (remoteFiles == null || remoteFiles.size() < 1) {
            return;
        }
        long startMills = centerTime - (60 * 60 * 2) * 1000;
        long endMills = centerTime + (60 * 60 * 2) * 1000;
        paint.setColor(colorArray[3]);
        RemoteFile remoteFile;
        for (int i = 0; i < remoteFiles.size(); i++) {
            remoteFile = remoteFiles.get(i);
            // The overlap test lets any file that touches the four-hour window through; the parts
            // outside it map past the view edges and the canvas clips them.
            if (remoteFile.getStartMills() <= endMills && remoteFile.getEndMills() >= startMills) {
                float scaleLeft = (remoteFile.getStartMills() - startMills) * width / (60 * 60 * 4 * 1000);
                float scaleRight = (remoteFile.getEndMills() - startMills) * width / (60 * 60 * 4 * 1000);
                // The +1 keeps a very short recording visible as at least a sliver.
                canvas.drawRect(scaleLeft, height * 11 / 16, scaleRight + 1, height * 15 / 16, paint);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isSeeking = true;
                oldX = event.getX();
                postInvalidate();
                if (timeBarListener != null) {
                    timeBarListener.onUserTouchDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                x = event.getX();
                // Dragging right moves to earlier times: a drag of width/4 pixels moves centerTime
                // back by one hour.
                long timeOffset = (long) ((x - oldX) * 4 * 60 * 60 * 1000 / width);
                centerTime = centerTime - timeOffset;
                oldX = x;
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                isSeeking = false;
                x = event.getX();
                // The final delta is applied before the listener is told, so it receives the time
                // under the marker.
                long timeOffset100 = (long) ((x - oldX) * 4 * 60 * 60 * 1000 / width);
                centerTime = centerTime - timeOffset100;
                oldX = x;
                postInvalidate();
                if (timeBarListener != null) {
                    timeBarListener.onTimeChoose(centerTime);
                }
                break;
            // Cancel ends seeking without reporting a time, and the shifted centerTime is kept.
            case MotionEvent.ACTION_CANCEL:
                isSeeking = false;
                break;
            default:
                break;
        }
        // Consuming every event keeps the move and up events of the gesture coming to this view.
        return true;
    }

    public void setTimeBarListener(TimeBarListener timeBarListener) {
        this.timeBarListener = timeBarListener;
    }

    public void setTextColor(int color) {
        colorArray[0] = color;
        postInvalidate();
    }

    public long getCenterTime() {
        return centerTime;
    }

    public void setCenterTime(long centerTime) {
        // Ignored mid-drag, so an outside update cannot jump the bar under the finger.
        if (!isSeeking) {
            this.centerTime = centerTime;
            postInvalidate();
        }
    }

    public ArrayList<RemoteFile> getRemoteFiles() {
        return remoteFiles;
    }

    public void setRemoteFiles(ArrayList<RemoteFile> remoteFiles) {
        this.remoteFiles = remoteFiles;
    }

    /**
     * 将dp值转换为像素值
     */
    private float dp2px(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

}
