/*
 * ListView that tells PullToRefreshLayout when it sits at its top or bottom edge, so a pull starts
 * only at that edge; an empty list allows both directions.
 */
package com.caltatia.mmsh.customview.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可在PullToRefreshLayout中下拉刷新、上拉加载的ListView
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		if (getCount() == 0) {
			// 没有item时可以下拉
			return true;
		}
		View first = getChildAt(0);
		// Having position 0 visible is not enough: its top must not be scrolled above the list
		// edge.
		return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
	}

	@Override
	public boolean canPullUp() {
		if (getCount() == 0) {
			// 没有item时可以上拉
			return true;
		}
		if (getLastVisiblePosition() == getCount() - 1) {
			// The child index is relative to the first visible row: with rows 5 to 12 on screen,
			// the last one is child 7.
			View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
			return last != null && last.getBottom() <= getMeasuredHeight();
		}
		return false;
	}
}
