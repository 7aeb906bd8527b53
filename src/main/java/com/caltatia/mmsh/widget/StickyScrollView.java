/*
 * Paints a second copy of the most recently passed tagged view, pinned at the visible top of the
 * scroll view. onLayout rebuilds the list of views tagged STICKY_TAG inside the content. Both
 * onLayout and onScrollChanged call showStickyView, which chooses the view to pin and its vertical
 * offset. dispatchDraw then draws that view again over the content. The tagged view stays in place
 * in the content; only the extra drawing is pinned.
 */
package com.caltatia.mmsh.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 粘滞ScrollView：tag为"sticky"的子视图滚出顶部后固定显示在顶部
 */
public class StickyScrollView extends ScrollView {

	/** 粘滞视图的tag */
	public static final String STICKY_TAG = "sticky";

	/** 内容中所有tag为"sticky"的视图 */
	protected List<View> mStickyViews = new ArrayList<View>();
	/** 当前固定在顶部的视图 */
	protected View mCurrentStickyView;
	/** 固定视图的纵向偏移（下一个粘滞视图推上来时为负） */
	protected int mStickyViewTopOffset;
	/** 触摸事件是否转给固定视图 */
	protected boolean redirectTouchToStickyView;
	/** 转给固定视图后，ScrollView自身是否还缺一次ACTION_DOWN */
	protected boolean hasNotDoneActionDown = true;

	/** 重绘固定视图 */
	protected final Runnable mInvalidataRunnable = new Runnable() {
		@Override
		public void run() {
			invalidate();
		}
	};

	public StickyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The list is rebuilt on every layout, so views added or retagged since the last pass are
		// picked up.
		mStickyViews.clear();
		if (getChildCount() > 0) {
			findStickyViews(getChildAt(0));
		}
		showStickyView();
	}

	private void findStickyViews(View v) {
		// A tagged ViewGroup is still searched further, so nested tagged views are found too; a
		// null tag never matches.
		if (STICKY_TAG.equals(v.getTag())) {
			mStickyViews.add(v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				findStickyViews(vg.getChildAt(i));
			}
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		showStickyView();
	}

	/**
	 * 找出顶部已滚出的最后一个粘滞视图作为当前固定视图
	 */
	protected void showStickyView() {
		View currentStickyView = null;
		View nextStickyView = null;
		int currentTop = 0;
		int nextTop = 0;
		for (View stickyView : mStickyViews) {
			// delta is the view's top relative to the visible top; zero or less means it has
			// reached or passed the top.
			int delta = topInContent(stickyView) - getScrollY();
			if (delta <= 0) {
				// Of the passed views the one nearest the top wins; of the views still below, the
				// one nearest the top is kept as the next.
				if (currentStickyView == null || delta > currentTop) {
					currentStickyView = stickyView;
					currentTop = delta;
				}
			} else {
				if (nextStickyView == null || delta < nextTop) {
					nextStickyView = stickyView;
					nextTop = delta;
				}
			}
		}
		if (currentStickyView != null) {
			// With a pinned view 50 high and the next tagged view 30 below the top, the offset is
			// min(0, 30 - 50) = -20, so the copy slides up as the next one arrives; at 80 below it
			// is 0.
			mStickyViewTopOffset = nextStickyView == null ? 0
					: Math.min(0, nextTop - currentStickyView.getHeight());
			mCurrentStickyView = currentStickyView;
			post(mInvalidataRunnable);
		} else {
			mCurrentStickyView = null;
			// With nothing to pin, any queued redraw is dropped and the view repaints at once so
			// the copy disappears.
			removeCallbacks(mInvalidataRunnable);
			invalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mCurrentStickyView != null && mCurrentStickyView.getVisibility() == View.VISIBLE) {
			canvas.save();
			// The canvas here is in scrolled content coordinates, so adding getScrollY places the
			// copy at the visible top.
			canvas.translate(getPaddingLeft() + leftInContent(mCurrentStickyView),
					getScrollY() + mStickyViewTopOffset + getPaddingTop());
			// The clip keeps the copy within the view's own bounds.
			canvas.clipRect(0, 0, mCurrentStickyView.getWidth(), mCurrentStickyView.getHeight());
			mCurrentStickyView.draw(canvas);
			canvas.restore();
		}
	}

	/** 视图在滚动内容中的上边距 */
	private int topInContent(View v) {
		int top = v.getTop();
		ViewParent p = v.getParent();
		// Sums the tops of the ancestors up to the scroll view's direct child, not including that
		// child; a view at 40 inside a layout at 200 gives 240.
		while (p instanceof View && p != this && ((View) p).getParent() != this) {
			top += ((View) p).getTop();
			p = p.getParent();
		}
		return top;
	}

	/** 视图在滚动内容中的左边距 */
	private int leftInContent(View v) {
		int left = v.getLeft();
		ViewParent p = v.getParent();
		while (p instanceof View && p != this && ((View) p).getParent() != this) {
			left += ((View) p).getLeft();
			p = p.getParent();
		}
		return left;
	}
}
