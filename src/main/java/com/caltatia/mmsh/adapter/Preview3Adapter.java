/*
 * Binds each JSON entry of the adapter's data to one preview row. It reads the picture URL,
 * description, time and like count by key, then fills the row's image view and three text views.
 * The image load is guarded by a null check on the URL, but the three texts are set whether or not
 * their keys are present.
 */
package com.caltatia.mmsh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.utils.ImageLoaderUtil;

public class Preview3Adapter extends MyBaseAdapter {

	public Preview3Adapter(Context mContext) {
		super();
		this.mContext = mContext;
	}

	@Override
	protected View getMyView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.getViewHolder(mContext, convertView, parent, R.layout.view_preview3fragment_item, position);
		JSONObject jsonObject = data.getJSONObject(position);

		String picUrl = jsonObject.getString("picUrl");
		String pInfo = jsonObject.getString("pInfo");
		String pTime = jsonObject.getString("pTime");
		String likes = jsonObject.getString("likes");

		ImageView iv_title = (ImageView) holder.getView(R.id.iv_title);
		TextView tvDesc = (TextView) holder.getView(R.id.desc);
		TextView tvTime = (TextView) holder.getView(R.id.time);
		TextView tvLikes = (TextView) holder.getView(R.id.likes);
		// With no URL no load is started, and the image view is left as it is.
		if (picUrl!=null)
		{
			ImageLoaderUtil.setLoadImage(iv_title, picUrl, picUrl);
		}
		tvDesc.setText(pInfo);
		tvTime.setText(pTime);
		tvLikes.setText(likes);
	    return holder.getConverView();
    }
}
