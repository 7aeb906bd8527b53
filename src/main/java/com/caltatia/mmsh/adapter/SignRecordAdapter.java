/*
 * Shows each entry of the inherited data as one line of text in the menu item layout, reusing rows
 * through the ViewHolder helper; the context and data fields that getMyView reads come from the
 * base adapter.
 */
package com.caltatia.mmsh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltatia.mmsh.R;

public class SignRecordAdapter extends MyBaseAdapter{
	private int menuType;

	public SignRecordAdapter(Context context) {
		this.mContext = context;
	}

	public void setType(int type) {
		this.menuType = type;
	}

	@Override
	protected View getMyView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.getViewHolder(mContext, convertView, parent, R.layout.view_reception_menu_item, position);
		TextView mTvName = (TextView) holder.getView(R.id.tv_menu_item);
		// The entry is read as a string by its position, so row order follows data order.
		final String record = data.getString(position);
		mTvName.setText(record);
		return holder.getConverView();
	}
}
