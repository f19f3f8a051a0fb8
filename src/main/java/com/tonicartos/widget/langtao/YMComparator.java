/*
 * Plain string order of the time text, which matches date order for zero-padded yyyy-MM-dd values.
 */
package com.tonicartos.widget.langtao;

import java.util.Comparator;

/**
 * 按日期排序（旧的在前）
 */
public class YMComparator implements Comparator<GridItem> {
	@Override
	public int compare(GridItem lhs, GridItem rhs) {
		return lhs.getTime().compareTo(rhs.getTime());
	}
}
