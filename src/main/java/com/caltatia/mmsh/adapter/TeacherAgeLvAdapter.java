/*
 * Fixed 40-row list of teaching years for a picker; positions 0 to 39 map to the values 1 to 40,
 * and each row is a centred TextView built in code.
 */
package com.caltatia.mmsh.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 教龄选择列表：第 i 项为 i+1 年
 */
public class TeacherAgeLvAdapter extends BaseAdapter {

	private static final int MAX_AGE = 40;
	private Context mContext;

	public TeacherAgeLvAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return MAX_AGE;
	}

	@Override
	public Object getItem(int position) {
		return position + 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are TextViews created below, so the cast holds.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(mContext);
			tv.setGravity(Gravity.CENTER);
			// 10dp converted to pixels: on a density-2 screen, pad is 20px.
			int pad = (int) (10 * mContext.getResources().getDisplayMetrics().density);
			tv.setPadding(pad, pad, pad, pad);
		}
		tv.setText((position + 1) + "年");
		return tv;
	}
}
