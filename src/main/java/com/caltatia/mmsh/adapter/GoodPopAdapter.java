/*
 * Fills each row of the goods-kind popup list with the entry's name and a checkbox that follows
 * its check value. Also declares a callback for reporting a checked entry with its position.
 */
package com.caltatia.mmsh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;

public class GoodPopAdapter extends MyBaseAdapter {

	public GoodPopAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}

	@Override
	protected View getMyView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.getViewHolder(mContext, convertView, parent, R.layout.view_good_popupwindow_item, position);
		final TextView name = (TextView) holder.getView(R.id.tv_kindname);
		JSONObject obj = data.getJSONObject(position);
		name.setText(obj.getString("name"));
		final CheckBox kind = (CheckBox) holder.getView(R.id.cb_check_good_kind);
		// getIntValue gives 0 for an absent key, so only an explicit 1 ticks the box. The else
		// branch clears a tick left on a recycled view.
		int check = obj.getIntValue("check");
		if (check == 1) {
			kind.setChecked(true);
		} else {
			kind.setChecked(false);
		}

		return holder.getConverView();
	}

	public interface OnPopupCheckListener {

		public void onchecked(JSONObject obj, int postion);
	}

}
