/*
 * Adds a pull-down header to an expandable list. Pulling from the top of the list past the
 * header's height and releasing calls the refresh listener once. The header then stays in its
 * refreshing state until onRefreshComplete. The four state constants drive the header's text,
 * spinner and top padding through setState.
 */
package com.jaldezo.monitor.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaldezo.XVR.R;

/**
 * 可下拉刷新的通道列表：在顶部下拉超过头部高度后松开，回调 OnRefreshListener
 */
public class ChannelExpandableListView extends ExpandableListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;
	// 手指移动距离与头部下拉距离之比
	private static final int RATIO = 3;

	private LinearLayout headView;
	private TextView tipsTextView;
	private ProgressBar progressBar;
	private int headHeight;
	private int state = DONE;
	/**
	 * -1 means the gesture is not being tracked because the list was not at its top.
	 */
	private float startY = -1;
	private OnRefreshListener refreshListener;

	public ChannelExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pull_list_head, null);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		// Measuring with unspecified specs gives the header's natural height, which sets both the
		// hiding offset and the release threshold.
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		addHeaderView(headView, null, false);
		setState(DONE);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void onRefreshComplete() {
		setState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Tracking starts only if the first row, the header, is visible.
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began mid-list starts tracking once it scrolls the list to the top.
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = ev.getY();
			}
			if (startY >= 0 && state != REFRESHING) {
				// Example: with a 60-pixel header, a 240-pixel move gives pull 80, so RELEASE with
				// top padding 20; a 90-pixel move gives pull 30, so PULL with padding -30.
				int pull = (int) (ev.getY() - startY) / RATIO;
				if (pull > 0) {
					setState(pull >= headHeight ? RELEASE : PULL);
					headView.setPadding(0, pull - headHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing past the threshold starts a refresh; a shorter pull hides the header
			// again.
			if (state == RELEASE) {
				setState(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL) {
				setState(DONE);
			}
			startY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int newState) {
		state = newState;
		progressBar.setVisibility(state == REFRESHING ? VISIBLE : GONE);
		switch (state) {
		case DONE:
			// Negative top padding of the full header height hides the header above the list.
			headView.setPadding(0, -headHeight, 0, 0);
			tipsTextView.setText(R.string.kPullDownRefresh);
			break;
		case PULL:
			tipsTextView.setText(R.string.kPullDownRefresh);
			break;
		case RELEASE:
			tipsTextView.setText(R.string.kReleaseRefresh);
			break;
		case REFRESHING:
			// Zero padding keeps the whole header visible while refreshing.
			headView.setPadding(0, 0, 0, 0);
			tipsTextView.setText(R.string.kRefreshing);
			break;
		}
	}
}
