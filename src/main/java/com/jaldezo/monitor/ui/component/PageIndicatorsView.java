/*
 * Shows a page position either as a row of dot images, when there are fewer than five pages, or as
 * a "current/all" text otherwise. setPageInfo rebuilds the children only when the pair of values
 * changes. setTextColor is read only when the text is built, so it takes effect at the next
 * rebuild.
 */
package com.jaldezo.monitor.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldezo.XVR.R;

public class PageIndicatorsView extends LinearLayout {

    private int remCurrent = 0;
    private int remAll = 0;
    /**
     * -1 means no color has been chosen, and the text then uses a semi-transparent black.
     */
    private int textColor = -1;

    public PageIndicatorsView(Context context) {
        super(context);

    }

    public PageIndicatorsView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public PageIndicatorsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPageInfo(int current, int all) {
        // Both remembered values start at 0, so a first call of (0, 0) is skipped and the view
        // stays empty.
        if (remCurrent != current || remAll != all) { // 页面信息发生变化的时候才刷新页面
            this.remCurrent = current;
            this.remAll = all;

            this.removeAllViews();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Example: all = 3 and current = 1 give dark, bright, dark; a current outside 0..all-1
            // lights no dot.
            if (all < 5) {
                for (int i = 0; i < all; i++) {
                    ImageView imageView = new ImageView(this.getContext());
                    imageView.setLayoutParams(layoutParams);
                    imageView.setPadding(dip2px(2), 0, dip2px(2), 0);
                    if (current == i)
                        imageView.setImageResource(R.drawable.liveview_skate_bright);
                    else
                        imageView.setImageResource(R.drawable.liveview_skate_dark);

                    this.addView(imageView, i);
                }
            } else {
                TextView textView = new TextView(this.getContext());
                textView.setLayoutParams(layoutParams);
                if (textColor != -1)
                    textView.setTextColor(textColor);
                else
                    textView.setTextColor(0xbb000000);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                // current is zero-based, so current 4 with all 7 shows "5/7".
                textView.setText((current + 1) + "/" + all);
                this.addView(textView, 0);
            }
        }

    }

    private int dip2px(float dpValue) {
        Context context = this.getContext();
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 2 dp at density 2.75 gives 5.5
        // + 0.5 = 6 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

}
