/*
 * Layout that, once given the enclosing ScrollView, keeps it from intercepting touches during a
 * gesture inside, so children receive the drags.
 */
package com.caltatia.mmsh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

/**
 * 地图容器：拖动地图时不让外层ScrollView拦截
 */
public class MapContainer extends RelativeLayout {

	private ScrollView scrollView;

	public MapContainer(Context context) {
		super(context);
	}

	public MapContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (scrollView != null) {
			int action = ev.getAction();
			// Requested on each event until the finger lifts or the gesture is cancelled;
			// returning false passes every event on to the children.
			scrollView.requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP
					&& action != MotionEvent.ACTION_CANCEL);
		}
		return false;
	}
}
