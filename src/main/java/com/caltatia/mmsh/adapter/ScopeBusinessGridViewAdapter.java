/*
 * Shows business-scope categories as grid cells whose selection state lives in each entry's
 * "check" field. A check of 0 draws the plain selector with black text, and any other value draws
 * the blue selector with white text. Each cell carries its entry as a view tag for the adapter's
 * mListener click handler. getCheckCount counts the entries whose check is 1 across all of the
 * data.
 */
package com.caltatia.mmsh.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;

/** 经营范围类别 */
public class ScopeBusinessGridViewAdapter extends MyBaseAdapter {
	
	/**
	 * Written into each entry's "mark" key whenever that entry is bound.
	 */
	private int type = -1;
	
	public ScopeBusinessGridViewAdapter(Context act,int Mtype) {
		this.mContext = act;
		type = Mtype;
	}

	public int getCheckCount() {
		int count = 0;
		for (int i = 0; i < data.size(); i++) {
			// getIntValue yields 0 for a missing key, so checks of 1, 0 and 1 count 2.
			if(data.getJSONObject(i).getIntValue("check") == 1){
				count ++;
			}
		}
		return count;
	}

	@Override
	protected View getMyView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.getViewHolder(mContext,
		        convertView, parent,
		        R.layout.view_scope_business_gridview_item, position);
		LinearLayout gridItemParent = (LinearLayout) holder.getView(R.id.gridItemParent);
		gridItemParent.setOnClickListener(mListener);
		JSONObject jsonObject = data.getJSONObject(position);
		gridItemParent.setTag(jsonObject);
		TextView tv = (TextView) holder.getView(R.id.gridItem);
		tv.setText(jsonObject.getString("name"));
		// Changes the data entry itself, so the mark stays after this view is gone.
		jsonObject.put("mark", type);
		if (jsonObject.getIntValue("check") == 0) {
			gridItemParent.setBackgroundResource(R.drawable.scope_business_item_selector);
			tv.setTextColor(Color.BLACK);
		} else {
			gridItemParent.setBackgroundResource(R.drawable.scope_business_item_blue_selector);
			tv.setTextColor(Color.WHITE);
		}
		return holder.getConverView();
	}
}
