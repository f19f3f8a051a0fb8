/*
 * Callbacks a draggable grid's adapter implements to move an item and hide one position.
 */
package com.jaldezo.monitor.draggrid;

public interface DragGridBaseAdapter {
	/** 重新排列数据 **/
	public void reorderItems(int oldPosition, int newPosition);

	/** 设置某个item隐藏 **/
	public void setHideItem(int hidePosition);
}
