/*
 * ViewPager that turns one page at a set interval while auto scroll is on. A main-looper Handler
 * holds at most one pending MSG_SCROLL; each delivery turns the page and queues the next, so the
 * loop runs until stopAutoScroll clears the flag and the message. Detaching only drops the pending
 * message, and reattaching restarts the loop if the flag is still set.
 */
package com.caltatia.mmsh.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动轮播的ViewPager：开始后每隔一段时间翻到下一页，最后一页之后回到第一页
 */
public class AutoScrollViewPager extends ViewPager {

	private static final int DEFAULT_INTERVAL = 3000;
	private static final int MSG_SCROLL = 0;

	private int interval = DEFAULT_INTERVAL;
	private boolean isAutoScroll = false;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SCROLL && isAutoScroll) {
				scrollOnce();
				sendScrollMessage();
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 以默认间隔开始轮播
	 */
	public void startAutoScroll() {
		startAutoScroll(interval);
	}

	/**
	 * 开始轮播
	 * @param delayMs 翻页间隔（毫秒）
	 */
	public void startAutoScroll(int delayMs) {
		interval = delayMs;
		isAutoScroll = true;
		sendScrollMessage();
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeMessages(MSG_SCROLL);
	}

	private void sendScrollMessage() {
		// Removing first keeps only one scroll pending, so repeated starts or reattaches don't
		// make pages turn faster.
		handler.removeMessages(MSG_SCROLL);
		handler.sendEmptyMessageDelayed(MSG_SCROLL, interval);
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		if (count <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next >= count) {
			// Wrapping from the last page back to page 0 jumps without animation; forward moves
			// animate.
			setCurrentItem(0, false);
		} else {
			setCurrentItem(next, true);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeMessages(MSG_SCROLL);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isAutoScroll) {
			sendScrollMessage();
		}
	}
}
