/*
 * Holds one page's items in order and supports appending, removing by index and swapping two
 * positions.
 */
package com.jaldezo.monitor.pagerdraggrid.example;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 网格中的一页窗口
 */
public class Page {

	private List<Child> items = new ArrayList<Child>();

	public List<Child> getItems() {
		// Returns the list itself, so changes made through it change the page.
		return items;
	}

	public void addItem(Child item) {
		items.add(item);
	}

	public Child removeItem(int itemIndex) {
		return items.remove(itemIndex);
	}

	public void swapItems(int itemA, int itemB) {
		// Both indexes must be within the list, or Collections.swap throws.
		Collections.swap(items, itemA, itemB);
	}
}
