/*
 * Lays out adapter-supplied views as a grid of pages side by side, each page one view width wide,
 * with rowCount rows and columnCount columns. Children are added in page order, so a page's items
 * are contiguous and getView finds one by adding up earlier pages' item counts. Horizontal drags
 * over the touch slop are taken from the children and scroll the grid. On release it moves one
 * page, or snaps back, and a page-change listener hears about page moves and size changes.
 * setAdapter must be called before touch input arrives.
 */
package com.jaldezo.monitor.pagerdraggrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 分页的窗口网格：每页按 rowCount x columnCount 排列适配器给出的视图，左右滑动翻页
 */
public class PagedDragDropGrid extends ViewGroup {

	private PagedDragDropGridAdapter adapter;
	private OnClickListener clickListener;
	private OnPageChangedListener pageChangedListener;
	private int currentPage = 0;
	private float downX;
	private boolean swiping = false;
	private int touchSlop;

	public PagedDragDropGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** 设置适配器并立即建好所有页的子视图，之后即可用 getView 取到 */
	public void setAdapter(PagedDragDropGridAdapter adapter) {
		this.adapter = adapter;
		addChildViews();
	}

	public void setClickListener(OnClickListener listener) {
		this.clickListener = listener;
		// Applies the listener to the current children and keeps it for children created by later
		// rebuilds.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(listener);
		}
	}

	public void setOnPageChangedListener(OnPageChangedListener listener) {
		this.pageChangedListener = listener;
	}

	public void notifyDataSetChanged() {
		addChildViews();
	}

	/**
	 * Rebuilds every child from the adapter, then clamps the current page to the new page count
	 * and keeps it when it still exists.
	 */
	private void addChildViews() {
		removeAllViews();
		for (int page = 0; page < adapter.pageCount(); page++) {
			for (int item = 0; item < adapter.itemCountInPage(page); item++) {
				View v = adapter.view(page, item);
				v.setOnClickListener(clickListener);
				addView(v);
			}
		}
		restoreCurrentPage(currentPage);
		requestLayout();
		// 页数可能变了，通知页面指示
		if (pageChangedListener != null) {
			pageChangedListener.onPageSizeChanged(this, getWidth());
		}
	}

	/** 第 page 页的第 index 个窗口 */
	public View getView(int page, int index) {
		// Example: with 4 items per page, page 2 index 1 is child 4 + 4 + 1 = 9.
		int position = index;
		for (int p = 0; p < page; p++) {
			position += adapter.itemCountInPage(p);
		}
		return getChildAt(position);
	}

	public int currentPage() {
		return currentPage;
	}

	/** 恢复到指定页，超出现有页数时停在最后一页 */
	public void restoreCurrentPage(int page) {
		// Example: with 3 pages, a request for page 5 becomes page 2; with no adapter or no pages
		// the result is 0.
		int last = adapter == null ? 0 : adapter.pageCount() - 1;
		currentPage = Math.max(0, Math.min(page, last));
		scrollTo(currentPage * getWidth(), 0);
	}

	public void scrollToPage(int page) {
		restoreCurrentPage(page);
		if (pageChangedListener != null) {
			pageChangedListener.onPageChanged(this, currentPage);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each child is measured to exactly its layout-param size; negative values such as
		// MATCH_PARENT become 0.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			child.measure(MeasureSpec.makeMeasureSpec(Math.max(lp.width, 0), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.max(lp.height, 0), MeasureSpec.EXACTLY));
			// Adds 2 for the 1-pixel gap above and below each cell; example: children 100 tall and
			// 2 rows give a height of 204.
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + 2);
		}
		int rows = adapter == null ? 1 : adapter.rowCount();
		int height = rowHeight * rows;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (adapter == null) {
			return;
		}
		int width = r - l;
		int columns = adapter.columnCount();
		// Example: width 600 and 2 columns give cells 300 wide; item 3 on page 1 is column 1, row
		// 1, so left = 600 + 300 + 1 = 901 and top = (h + 2) + 1.
		int cellWidth = width / columns;
		int position = 0;
		for (int page = 0; page < adapter.pageCount(); page++) {
			// The child-count check stops layout if the adapter reports more items than the
			// children created.
			for (int item = 0; item < adapter.itemCountInPage(page) && position < getChildCount(); item++) {
				View child = getChildAt(position++);
				int left = page * width + (item % columns) * cellWidth + 1;
				int top = (item / columns) * (child.getMeasuredHeight() + 2) + 1;
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			}
		}
		scrollTo(currentPage * width, 0);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (pageChangedListener != null) {
			pageChangedListener.onPageSizeChanged(this, w);
		}
	}

	// 横向滑动超过 touchSlop 时由网格接管触摸，用于翻页
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			swiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once the finger has moved sideways beyond the slop, returning true sends the rest of
			// the gesture to onTouchEvent.
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				swiping = true;
			}
			break;
		}
		return swiping;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// downX may come from onInterceptTouchEvent, since an intercepted gesture gives this
		// method no down event.
		float dx = ev.getX() - downX;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			// While moving, the page follows the finger from its resting position.
			scrollTo((int) (currentPage * getWidth() - dx), 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			swiping = false;
			// A move of more than a quarter width turns one page, if one exists in that direction;
			// anything shorter scrolls back.
			if (dx < -getWidth() / 4 && currentPage < adapter.pageCount() - 1) {
				scrollToPage(currentPage + 1);
			} else if (dx > getWidth() / 4 && currentPage > 0) {
				scrollToPage(currentPage - 1);
			} else {
				restoreCurrentPage(currentPage);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
