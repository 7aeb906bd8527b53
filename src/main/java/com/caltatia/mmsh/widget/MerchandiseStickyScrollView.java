/*
 * Picks which sticky view to pin at the top of the scroll view from the position of each view's
 * enclosing TabHost, and routes touches that land on the pinned view to it. showStickyView sets
 * the shared mCurrentStickyView and mStickyViewTopOffset. dispatchTouchEvent then shifts touch
 * coordinates into the sticky view's place, and onTouchEvent shifts them back so the scroll view
 * itself still scrolls.
 */
package com.caltatia.mmsh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.TabHost;

/**
 * 
 * @ClassName: MerchandiseStickyScrollView
 * @Description: 处理商品详情中的粘滞头部与TabHost 的问题
 */
public class MerchandiseStickyScrollView extends StickyScrollView {

	public MerchandiseStickyScrollView(Context context, AttributeSet attrs) {

		this(context, attrs, 0);
	}

	public MerchandiseStickyScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 根据所在TabHost的位置更新当前粘滞视图
	 */
	@Override
	protected void showStickyView() {
		View currentStickyView = null;
		View nextStickyView = null;
		int currentTop = 0;
		int nextTop = 0;
		for (View stickyView : mStickyViews) {
			ViewParent parent = getTabHost(stickyView.getParent());

			if (parent != null && parent instanceof TabHost) {
				// delta is the TabHost's top relative to the visible top. At or below zero, the
				// view has scrolled past and competes for current, where the one closest to zero
				// wins. Above zero, it competes for next, where the smallest delta wins. Views
				// with no TabHost ancestor are skipped.
				int delta = ((TabHost) parent).getTop() - getScrollY();
				// 当滑动距离大于Top部分设置为当前粘滞布局
				if (delta <= 0) {
					// 判断是否为此前布局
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
				if (currentStickyView != null) {
					// The next view pushes the current one up as it arrives. With a current height
					// of 50 and a nextTop of 30, the offset is -20; with a nextTop of 80, it is 0.
					mStickyViewTopOffset = nextStickyView == null ? 0 : Math
							.min(0, nextTop - currentStickyView.getHeight());
					mCurrentStickyView = currentStickyView;
					post(mInvalidataRunnable);
				} else {
					mCurrentStickyView = null;
					removeCallbacks(mInvalidataRunnable);
				}
			}
		}
	}

	/**
	 * Returns vp itself if it is a TabHost, otherwise the nearest TabHost ancestor, or null. The
	 * recursive call already climbs all the way up, so the loop body runs at most once.
	 */
	private ViewParent getTabHost(ViewParent vp) {
		ViewParent tabHost = null;
		if (vp == null) {
			tabHost = null;
		} else if (vp instanceof TabHost) {
			tabHost = vp;
		} else {
			ViewParent parent = vp.getParent();
			while (parent != null && !(parent instanceof TabHost)) {
				parent = getTabHost(parent);
			}
			tabHost = parent;
		}

		return tabHost;
	}

	/** {@inheritDoc} */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			redirectTouchToStickyView = true;
		}
		if (redirectTouchToStickyView) {
			redirectTouchToStickyView = mCurrentStickyView != null;
			if (redirectTouchToStickyView) {
				// Redirection starts on each ACTION_DOWN. Once the touch leaves the pinned view's
				// visible area, it stays off until the next down.
				redirectTouchToStickyView = ev.getY() <= (mCurrentStickyView
						.getHeight() + mStickyViewTopOffset)
						&& ev.getX() >= mCurrentStickyView.getLeft()
						&& ev.getX() <= mCurrentStickyView.getRight();
			}
		}
		if (redirectTouchToStickyView) {
			ViewParent parent = getTabHost(mCurrentStickyView.getParent());
			if (parent != null && parent instanceof TabHost) {
				// With a scrollY of 500, an offset of 0 and a TabHost top of 400, the event is
				// shifted by -100, and onTouchEvent adds the same 100 back.
				ev.offsetLocation(
						0,
						(getScrollY() + mStickyViewTopOffset - ((TabHost) parent)
								.getTop()) * -1);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/** {@inheritDoc} */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mCurrentStickyView != null) {
			ViewParent parent = getTabHost(mCurrentStickyView.getParent());
			if (parent != null && parent instanceof TabHost) {
				if (redirectTouchToStickyView) {
					ev.offsetLocation(
							0,
							(getScrollY() + mStickyViewTopOffset - ((TabHost) parent)
									.getTop()));
				}

				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					hasNotDoneActionDown = false;
				}

				// If the scroll view never received this gesture's down, one is built from the
				// current event first; the flag is set again on up or cancel.
				if (hasNotDoneActionDown) {
					MotionEvent down = MotionEvent.obtain(ev);
					down.setAction(MotionEvent.ACTION_DOWN);
					super.onTouchEvent(down);
					hasNotDoneActionDown = false;
				}

				if (ev.getAction() == MotionEvent.ACTION_UP
						|| ev.getAction() == MotionEvent.ACTION_CANCEL) {
					hasNotDoneActionDown = true;
				}
			}
		}

		return super.onTouchEvent(ev);
	}
}
