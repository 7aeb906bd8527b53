/*
 * Notice variant of the merchandise detail widget. It reuses the shared merchandise_detail_view
 * layout, and initChildView switches the adapter to tab item 3. setAdapterValue simply forwards to
 * addAll.
 */
package com.caltatia.mmsh.widget;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.utils.DimensionPixelUtil;

public class MerchandiseNoticeView extends MerchandiseDetailView {

	public MerchandiseNoticeView(Context context) {
		super(context, R.layout.merchandise_detail_view);
	}

	public MerchandiseNoticeView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.merchandise_detail_view);
	}

	/**
	 * Click handling is left empty for this variant.
	 */
	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void initChildView(View view) {
		adapter.setTabItem(3);
		// Adds only top padding. dip2px turns 10dp into pixels for the screen, so the gap looks
		// the same across densities.
		listView.setPadding(0, DimensionPixelUtil.dip2px(mContext, 10), 0, 0);
	}

	public void setAdapterValue(FragmentActivity act,JSONArray array) {
		addAll(act,array);
	};

}
