/*
 * Lays out every view of a BaseAdapter as a direct child of a LinearLayout, with an optional empty
 * view kept after them. Setting an adapter registers an observer and fills the layout at once.
 * Each data change rebuilds all children and then shows or hides the empty view according to
 * whether the adapter is empty.
 */
package com.caltatia.mmsh.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {

	private BaseAdapter mAdapter;
	private View mEmptyView;

	private AdapterDataSetObserver dataObserver = new AdapterDataSetObserver();

	public CustomLinearLayout(Context context) {
		super(context);
		setChildrenDrawingCacheEnabled(false);
	}

	public CustomLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChildrenDrawingCacheEnabled(false);
	}

	@TargetApi(11)
	public CustomLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setChildrenDrawingCacheEnabled(false);
	}

	public void setCustomAdapter(BaseAdapter adapter) {
		this.mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(dataObserver);
			fillLinearLayout();
		}
	}

	@SuppressLint("NewApi")
	public void fillLinearLayout() {
		// Needs an adapter set first. Item views are built fresh, with no convert view or parent,
		// and their left and right padding is zeroed. The empty view is re-added at index 0 before
		// the loop, and each item is inserted at index i ahead of it, so the empty view ends up
		// last.
		removeAllViews();
		setEmptyView(mEmptyView);
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View v = mAdapter.getView(i, null, null);
			v.setPadding(0, v.getPaddingTop(), 0, v.getPaddingBottom());
			addView(v, i);
		}
	}

	public void setEmptyView(View view) {
		this.mEmptyView = view;
		if (mEmptyView != null)
			removeView(mEmptyView);
		if (view != null)
			addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	private void checkAdapterEmpty() {
		if (mEmptyView != null) {
			updateEmptyStatus(mAdapter == null || mAdapter.isEmpty());
		}
	}

	private void updateEmptyStatus(boolean empty) {

		if (empty) {
			if (mEmptyView != null)
				mEmptyView.setVisibility(View.VISIBLE);
		} else {
			if (mEmptyView != null) {
				mEmptyView.setVisibility(View.GONE);

			}
		}
	}

	public View getEmptyView() {
		return mEmptyView;
	}

	class AdapterDataSetObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			super.onChanged();
			fillLinearLayout();
			checkAdapterEmpty();
		}

		@Override
		public void onInvalidated() {
			super.onInvalidated();
			// Invalidation only updates the empty view's visibility; the children stay as they
			// were.
			checkAdapterEmpty();
		}
	}

}
