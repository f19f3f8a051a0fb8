/*
 * Stand-in for the waterfall-list library's adapter view (com.cmcc.lib.ui.waterfall.libs.PLA_AdapterView),
 * written for this project from the app's callers; not the library's code. The base of XListView:
 * a one-column ListView whose item clicks reach the list's own OnItemClickListener.
 */
package com.cmcc.lib.ui.waterfall.libs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

public abstract class PLA_AdapterView<T extends Adapter> extends ListView {

	public interface OnItemClickListener {
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(PLA_AdapterView.this, view, position, id);
			}
		});
	}
}
