/*
 * Image view that takes the width it is offered and sets its height from the drawable's aspect
 * ratio, falling back to normal measuring without a drawable of known size.
 */
package com.caltatia.mmsh.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 宽度铺满、高度按图片宽高比自动计算的ImageView
 */
public class AutoFixImageView extends ImageView {

	public AutoFixImageView(Context context) {
		super(context);
	}

	public AutoFixImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		int dw = d == null ? 0 : d.getIntrinsicWidth();
		int dh = d == null ? 0 : d.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Example: width 1080 and a 400x300 drawable give ceil(1080*300/400) = 810; the spec size
		// is used even in UNSPECIFIED mode.
		int height = (int) Math.ceil((float) width * dh / dw);
		setMeasuredDimension(width, height);
	}
}
