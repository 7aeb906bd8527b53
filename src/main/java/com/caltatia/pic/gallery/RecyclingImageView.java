/*
 * An ImageView subclass that adds no behaviour; both constructors pass their arguments straight to
 * ImageView.
 */
package com.caltatia.pic.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 相册网格中显示缩略图的 ImageView
 */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
