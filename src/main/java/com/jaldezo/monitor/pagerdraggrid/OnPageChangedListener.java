/*
 * Callback through which a paged grid reports the newly shown page index and the page size in
 * pixels.
 */
package com.jaldezo.monitor.pagerdraggrid;

public interface OnPageChangedListener {
	void onPageChanged(PagedDragDropGrid adapterView, int page);
    void onPageSizeChanged(PagedDragDropGrid adapterView, int pageSizeInPixels);
}
