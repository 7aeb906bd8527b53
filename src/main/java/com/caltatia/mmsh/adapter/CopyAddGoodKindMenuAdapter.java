/*
 * Shows a chain of category levels. The row at position i is labelled with the i-th level name,
 * from first to tenth, and displays the "name" of the i-th JSON object. The right arrow is hidden
 * in every row.
 */
package com.caltatia.mmsh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;

public class CopyAddGoodKindMenuAdapter extends MyBaseAdapter {

	private JSONArray oldData = new JSONArray();
	private int[] its = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	public CopyAddGoodKindMenuAdapter(Context context) {
		mContext = context;
	}

	public JSONArray getOldData() {
		return oldData;
	}

	@Override
	public void notifyDataSetChanged(int level,JSONArray mData) {
		// The same array becomes both the displayed data and what getOldData returns, so callers
		// read back exactly what is on screen.
		oldData = mData;
		data = mData;
		notifyDataSetChanged();
	}

	@Override
	protected View getMyView(int position, View convertView, ViewGroup parent) {
	
		ViewHolder holder = ViewHolder.getViewHolder(mContext, convertView,parent, R.layout.view_goodkind_item, position);
		ImageView ivRight =(ImageView) holder.getView(R.id.iv_bind_right_arrow);
		ivRight.setVisibility(View.GONE);
		TextView title = (TextView)holder.getView(R.id.tv_goodkind_title);
		TextView content = (TextView)holder.getView(R.id.tv_goodkind_content);
		JSONObject object = (JSONObject)data.get(position);
		// The title comes from the row position, not from the object, so the array order must
		// follow the level order.
		title.setText(getTitle(position));
		String contentStr = object.getString("name");
		content.setText(contentStr);
		return holder.getConverView();
	}

	/**
	 * Positions 0–9 map to ten level labels. Any other position gets an empty string.
	 */
	private String getTitle(int position){
		String s="";
		switch (position) {
		case 0:
			s="一级分类";
			break;
		case 1:
			s="二级分类";
			break;	
		case 2:
			s="三级分类";
			break;	
		case 3:
			s="四级分类";
			break;	
		case 4:
			s="五级分类";
			break;	
		case 5:
			s="六级分类";
			break;	
		case 6:
			s="七级分类";
			break;	
		case 7:
			s="八级分类";

			break;	
		case 8:
			s="九级分类";
			break;	
		case 9:
			s="十级分类";
			break;	
		}
		return s;
	}
	

}
