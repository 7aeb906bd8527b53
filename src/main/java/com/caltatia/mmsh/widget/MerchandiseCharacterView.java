/*
 * Detail-page view that reuses the merchandise_detail_view layout, selects tab 1 on the inherited
 * adapter and gives the list 10 dp of top padding.
 */
package com.caltatia.mmsh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.caltatia.mmsh.R;
import com.caltatia.mmsh.utils.DimensionPixelUtil;

/**
 * 老师预览第一页：个人介绍、过往经历、更多图片
 */
public class MerchandiseCharacterView extends MerchandiseDetailView {

	public MerchandiseCharacterView(Context context) {
		super(context, R.layout.merchandise_detail_view);
	}

	public MerchandiseCharacterView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.merchandise_detail_view);
	}

	/**
	 * Clicks are ignored in this view.
	 */
	@Override
	public void onClick(View v) {

	}

	@Override
	public void initChildView(View view) {
		adapter.setTabItem(1);
		listView.setPadding(0, DimensionPixelUtil.dip2px(mContext, 10), 0, 0);
	}

}
