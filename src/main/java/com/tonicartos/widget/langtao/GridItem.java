/*
 * Serializable record of one media file: path and date text are fixed, while section and selection
 * start at 0 and false.
 */
package com.tonicartos.widget.langtao;

import java.io.Serializable;

/**
 * 本地图片或录像：路径、日期（分组用）、分组号和是否选中
 */
public class GridItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String path;
	private String time;
	/**
	 * Neighbouring items with equal section numbers share one date header in the grid adapter.
	 */
	private int section;
	private boolean select;

	public GridItem(String path, String time) {
		this.path = path;
		this.time = time;
	}

	public String getPath() {
		return path;
	}

	public String getTime() {
		return time;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
