/*
 * A drag-driven wheel that draws its strings centred on the selected entry, with neighbours spaced
 * one row apart and shifted by the live drag offset. Each time the offset passes half a row the
 * selection moves one entry; the listener gets selecting on every move and endSelect on release or
 * cancel, when the offset snaps back to zero.
 */
package com.jaldezo.monitor.ui.component.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jaldezo.XVR.R;

import java.util.ArrayList;

/**
 * 滚轮选择器：上下拖动选择一个字符串，默认内容为 0-9
 */
public class NumberPicker extends View {

	public interface OnSelectListener {
		void endSelect(int id, String text);

		void selecting(int id, String text);
	}

	private ArrayList<String> data = new ArrayList<String>();
	private int selected = 0;
	private float moveOffset = 0;// 拖动中的偏移(像素)
	private float lastY;
	private int normalTextColor;
	private int selectedTextColor;
	private int lineColor;
	private float normalTextSize;
	private float selectedTextSize;
	private float unitHeight;
	private int itemNumber;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnSelectListener onSelectListener;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuNumberPicker);
		normalTextColor = a.getColor(R.styleable.SuNumberPicker_normalTextColor, 0xff888888);
		selectedTextColor = a.getColor(R.styleable.SuNumberPicker_selecredTextColor, 0xff000000);
		lineColor = a.getColor(R.styleable.SuNumberPicker_lineColor, 0xff27bdbe);
		normalTextSize = a.getDimension(R.styleable.SuNumberPicker_normalTextSize, 14 * density);
		selectedTextSize = a.getDimension(R.styleable.SuNumberPicker_selecredTextSize, 20 * density);
		unitHeight = a.getDimension(R.styleable.SuNumberPicker_unitHight, 32 * density);
		itemNumber = a.getInt(R.styleable.SuNumberPicker_itemNumber, 3);
		a.recycle();
		for (int i = 0; i < 10; i++) {
			data.add(String.valueOf(i));
		}
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Keeps the caller's list itself, so later changes to it show up here; the selection goes back
	 * to the first entry.
	 */
	public void setData(ArrayList<String> data) {
		this.data = data;
		selected = 0;
		invalidate();
	}

	/**
	 * Out-of-range indexes are ignored, leaving the previous selection in place.
	 */
	public void setDefault(int index) {
		if (index >= 0 && index < data.size()) {
			selected = index;
			invalidate();
		}
	}

	/**
	 * Throws on an empty list, because selected never goes below 0.
	 */
	public String getSelectedText() {
		return data.get(selected);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: at density 2 the fallbacks give 64 px rows and 3 rows, so 192 px, unless the
		// parent fixes the height exactly.
		int height = (int) (unitHeight * itemNumber);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		for (int i = 0; i < data.size(); i++) {
			float y = centerY + (i - selected) * unitHeight + moveOffset;
			// Entries more than one row beyond either edge are skipped; partly visible neighbours
			// are still drawn.
			if (y < -unitHeight || y > getHeight() + unitHeight) {
				continue;
			}
			paint.setColor(i == selected ? selectedTextColor : normalTextColor);
			paint.setTextSize(i == selected ? selectedTextSize : normalTextSize);
			// Subtracting half of ascent plus descent centres the text vertically on y, since
			// ascent is negative.
			canvas.drawText(data.get(i), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
		}
		// 选中行上下的两条线
		paint.setColor(lineColor);
		canvas.drawLine(0, centerY - unitHeight / 2, getWidth(), centerY - unitHeight / 2, paint);
		canvas.drawLine(0, centerY + unitHeight / 2, getWidth(), centerY + unitHeight / 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			moveOffset += event.getY() - lastY;
			lastY = event.getY();
			// 偏移超过半格时换到相邻的一项
			while (moveOffset > unitHeight / 2 && selected > 0) {
				selected--;
				moveOffset -= unitHeight;
			}
			while (moveOffset < -unitHeight / 2 && selected < data.size() - 1) {
				selected++;
				moveOffset += unitHeight;
			}
			if (onSelectListener != null) {
				onSelectListener.selecting(getId(), getSelectedText());
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			moveOffset = 0;
			invalidate();
			if (onSelectListener != null) {
				onSelectListener.endSelect(getId(), getSelectedText());
			}
			break;
		}
		// Consuming every event keeps the whole gesture coming to this view.
		return true;
	}
}
