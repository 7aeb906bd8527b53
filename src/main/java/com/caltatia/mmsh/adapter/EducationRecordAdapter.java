/*
 * Binds one JSON record per row into the education record list item: an image from its picUrl, its
 * pInfo as the title and its pTime after an upload-time label. The delete and rewrite buttons use
 * the listener inherited from the base adapter and carry the row position as their tag.
 */
package com.caltatia.mmsh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.utils.ImageLoaderUtil;

public class EducationRecordAdapter extends MyBaseAdapter{

	public EducationRecordAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}
	@Override
	protected View getMyView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.getViewHolder(mContext, convertView, parent, R.layout.view_education_record_item, position);
		ImageView iv = (ImageView)holder.getView(R.id.iv);
		TextView tv_title = (TextView)holder.getView(R.id.tv_title);
		TextView tv_upload_time = (TextView)holder.getView(R.id.tv_upload_time);
		ImageButton del= (ImageButton)holder.getView(R.id.del);
		ImageButton edit = (ImageButton)holder.getView(R.id.rewrite);
		
		JSONObject json = (JSONObject) data.get(position);
		String url = json.getString("picUrl");
		String pInfo = json.getString("pInfo");
		String pTime = json.getString("pTime");
		ImageLoaderUtil.setLoadImage(iv, url, url);
		tv_title.setText(pInfo);
		tv_upload_time.setText("上传时间:"+pTime);
		// Both buttons get the same listener, so its handler must tell them apart by view id and
		// read the row from the tag set below.
		del.setOnClickListener(mListener);
		edit.setOnClickListener(mListener);
		del.setTag(position);
		edit.setTag(position);
		
		return holder.getConverView();
	}
}
