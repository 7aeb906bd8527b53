/*
 * Callback for a list row tap with its JSON, position and tag.
 */
package com.caltatia.mmsh.listener;

import com.alibaba.fastjson.JSONObject;

public interface OnListViewItemClickListener {
	public void onListViewClick(JSONObject jObj, int position,String tag);
}
