/*
 * Fills a popup menu list from JSON objects, showing a label that depends on the chosen type and a
 * checkbox that mirrors each item's select flag.
 */
package com.caltatia.mmsh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;

public class MenuPopAdapter extends MyBaseAdapter {
	
	/**
	 * Defaults to 1, so areaName is shown until setType is called.
	 */
	private int mType = 1;

	public MenuPopAdapter(Context act) {
		mContext = act;
	}
	
	public void setType(int type) {
		mType = type;
	}
	
	public int getType() {
		return mType;
	}

	@Override
	protected View getMyView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.getViewHolder(mContext, convertView, parent, R.layout.view_menu_listview_item, position);
		TextView menuText = (TextView) holder.getView(R.id.menuText);
		CheckBox menuCheckBox = (CheckBox) holder.getView(R.id.menuCheckBox);
		
		JSONObject jsonObject = data.getJSONObject(position);

		
		// 类型 1-3 显示 areaName，类型 4 显示 name
		if(mType == 1){
			menuText.setText(jsonObject.getString("areaName"));
		} else if(mType == 2){
			menuText.setText(jsonObject.getString("areaName"));
		} else if(mType == 3){
			menuText.setText(jsonObject.getString("areaName"));
		} else if(mType == 4){
			menuText.setText(jsonObject.getString("name"));
		} 
		// Only a select value of exactly 1 checks the box; 0, any other number, or a missing key
		// leaves it unchecked.
		menuCheckBox.setChecked(jsonObject.getIntValue("select") ==1 ? true : false);
		return holder.getConverView();
	}
}
