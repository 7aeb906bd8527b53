/*
 * Shows each JSON object in the inherited data as a tappable menu row labelled with its "name". A
 * tap passes that row's object and the current menu type to the listener given to the constructor.
 */
package com.caltatia.mmsh.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;

public class PlayOrdersMenuAdapter extends MyBaseAdapter {
	
	public interface OnItemListener {
		void onSelect(JSONObject obj, int type);
	}
	
	private OnItemListener mListener;

	/**
	 * This is read when a row is tapped, not when it is bound, so calling setType also changes
	 * what rows already on screen report.
	 */
	private int menuType;

	public PlayOrdersMenuAdapter(Context context, OnItemListener listener) {
		this.mListener = listener;
		mContext = context;
	}
	
	public void setType(int menuType) {
		this.menuType = menuType;
	}

	@Override
	protected View getMyView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.getViewHolder(mContext, convertView, parent, R.layout.view_reception_menu_item, position);
		TextView mTvName = holder.getView(R.id.tv_menu_item);
		
		final JSONObject jsonObject = data.getJSONObject(position);
		
		mTvName.setText(jsonObject.getString("name"));
		
		// A new listener is set on every bind, so a reused view reports the object for its current
		// position.
		holder.getView(R.id.tv_menu_item).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mListener.onSelect(jsonObject, menuType);
			}
		});
		return holder.getConverView();
	}
}
