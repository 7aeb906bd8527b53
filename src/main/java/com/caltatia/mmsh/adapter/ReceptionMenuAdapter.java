/*
 * Renders a menu list in which each row shows an entry's "name". Tapping that text passes the
 * entry and the current menu type to the listener given at construction. The type is read when the
 * tap happens, so a setType call also changes what rows that are already bound will report.
 */
package com.caltatia.mmsh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;

public class ReceptionMenuAdapter extends MyBaseAdapter {
	
	private OnItemListener mListener;
	/**
	 * Stays 0 until setType is called.
	 */
	private int menuType;
	
	public ReceptionMenuAdapter(Context mContext,OnItemListener mListener) {
		super();
		this.mListener = mListener;
		this.mContext = mContext;
	}
	
	public void setType(int type){
		this.menuType = type;
	}

	@Override
	protected View getMyView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.getViewHolder(mContext, convertView, parent, R.layout.view_reception_menu_item, position);
		TextView mTvName = (TextView) holder.getView(R.id.tv_menu_item);
		// Final so the click handler below can capture this position's entry.
		final JSONObject jsonObject = data.getJSONObject(position);
		mTvName.setText(jsonObject.getString("name"));
		holder.getView(R.id.tv_menu_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onSelect(jsonObject,menuType);
			}
		});
	    return holder.getConverView();
    }
	
	public interface OnItemListener{
		void onSelect(JSONObject obj,int type);
	}
}
