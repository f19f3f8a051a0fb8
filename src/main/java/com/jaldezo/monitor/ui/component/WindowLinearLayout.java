/*
 * A LinearLayout that holds a selected flag. Each call to setViewSelected reports the new state to
 * a ViewSelectedListener and requests a redraw. It also stores a replaced flag plus index and
 * position values.
 */
package com.jaldezo.monitor.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class WindowLinearLayout extends LinearLayout {

    private boolean selected = false;
    private ViewSelectedListener selectedListener;
    private boolean viewReplaced = false;
    private int index, position;

    public WindowLinearLayout(Context context) {
        super(context);
    }

    public WindowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Declared final, so subclasses cannot change how selection is read.
     */
    public final boolean isViewSelected() {
        return this.selected;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setOnViewSelectedListener(ViewSelectedListener listener) {
        this.selectedListener = listener;
    }

    /**
     * 设置新的view
     */
    public void setViewReplaced(boolean replaced) {
        viewReplaced = replaced;
    }

    /**
     * 设置选中状态
     *
     * @param selected
     */
    public void setViewSelected(boolean selected) {
        // The listener is told on every call, even when the value is unchanged, and before
        // invalidate runs.
        this.selected = selected;
        if (this.selectedListener != null) {
            this.selectedListener.onViewSelected(selected);
        }

        invalidate();
    }
}
