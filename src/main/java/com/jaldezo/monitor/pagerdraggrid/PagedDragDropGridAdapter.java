/*
 * Contract a paged drag-and-drop grid uses to pull its content: page, row and column counts, item
 * counts and views per page, plus the edits a drag can trigger, such as swapping two items,
 * deleting one or moving one to a neighbouring page. Positions are local to a page, so every item
 * is addressed by page index and position within that page.
 */
package com.jaldezo.monitor.pagerdraggrid;

import android.view.View;

public interface PagedDragDropGridAdapter {
    public static final int TOP = 1;
    public static final int BOTTOM = 2;
    public static final int AUTOMATIC = -1;
    
    int pageCount();
    int rowCount();
    int columnCount();
    int itemCountInPage(int pageIndex);
    int getPageWidth(int pageIndex);
    View view(int pageIndex, int localPosition);
    
    /*Returns the position of the remove drop zone on the screen. TOP, BOTTOM
     * or AUTOMATIC.*/
    int deleteDropZoneLocation();
    Object getItemAt(int pageIndex, int localPosition);
    void swapItems(int pageIndex, int pos1, int pos2);
    void deleteItem(int pageIndex, int localPosition);
    boolean disableZoomAnimationsOnChangePage();
    boolean showRemoveDropZone();
    
    void moveItemToPreviousPage(int pageIndex, int localPosition);
    void moveItemToNextPage(int pageIndex, int localPosition);

	void printLayout();
}
