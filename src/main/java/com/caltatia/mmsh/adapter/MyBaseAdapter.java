/*
 * Base list adapter whose rows come from a fastjson JSONArray. Subclasses supply only getMyView,
 * and paging callers feed results through notifyDataSetChanged(skip, array).
 */
package com.caltatia.mmsh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONArray;
import com.caltatia.mmsh.listener.OnActionViewClickListener;

/**
 * JSONArray 数据的列表适配器
 */
public abstract class MyBaseAdapter extends BaseAdapter {

	protected Context mContext;
	/**
	 * Never null: replacing the data clears and refills this array in place, so the array returned
	 * by getData stays the same object.
	 */
	protected JSONArray data = new JSONArray();
	protected OnActionViewClickListener mListener;

	public void setOnActionViewClickListener(OnActionViewClickListener listener) {
		this.mListener = listener;
	}

	/**
	 * skip为0时替换数据，否则追加
	 */
	public void notifyDataSetChanged(int skip, JSONArray array) {
		if (skip == 0) {
			// Example: skip 0 with 10 items leaves 10 rows, and a following call with skip 10 and
			// 10 more items leaves 20. A null array still refreshes the list, which with skip 0
			// empties it.
			data.clear();
		}
		if (array != null) {
			data.addAll(array);
		}
		notifyDataSetChanged();
	}

	public JSONArray getData() {
		return data;
	}

	public void clearData() {
		data.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getMyView(position, convertView, parent);
	}

	protected abstract View getMyView(int position, View convertView, ViewGroup parent);
}
