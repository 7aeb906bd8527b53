/*
 * Renders each JSON service entry as a row of the play goods list, filling the row's text views
 * and picture from the entry's keys. A click anywhere on the row reports the whole entry and its
 * status to the listener given at construction. Views come from the ViewHolder cache, so every
 * bind rewrites the fields and the click handler, and a recycled row does not keep the previous
 * entry's data.
 */
package com.caltatia.mmsh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.listener.OnListViewItemClickListener;
import com.caltatia.mmsh.utils.ImageLoaderUtil;

public class GoodListAdapter_Play extends MyBaseAdapter {
	/**
	 * Callback given to the constructor and called from each row's click handler.
	 */
	private OnListViewItemClickListener mListener;

	public GoodListAdapter_Play(Context mContext, OnListViewItemClickListener listener) {
		super();
		this.mListener = listener;
		this.mContext = mContext;
	}

	@Override
	protected View getMyView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.getViewHolder(mContext, convertView, parent, R.layout.view_goods_list_play_item, position);

		TextView tv_gp_ManagerUp = (TextView) holder.getView(R.id.tv_up_manager);
		TextView tv_gp_GoodTitle = (TextView) holder.getView(R.id.tv_good_title);
		ImageView iv_gp_GoodPic = (ImageView) holder.getView(R.id.iv_good_pic);
		TextView tv_gp_GoodPrice = (TextView) holder.getView(R.id.tv_good_price);
		TextView tv_gp_GoodDescription = (TextView) holder.getView(R.id.tv_good_description);
		TextView tv_gp_GoodState = (TextView) holder.getView(R.id.tv_good_state);
		TextView tv_gp_GoodAddress = (TextView) holder.getView(R.id.tv_good_address);
		TextView tv_gp_Score1 = (TextView) holder.getView(R.id.tv_score1);
		TextView tv_gp_Score2 = (TextView) holder.getView(R.id.tv_score2);
		TextView tv_gp_Score3 = (TextView) holder.getView(R.id.tv_score3);
		TextView tv_gp_GoodStore = (TextView) holder.getView(R.id.tv_current_store);
		TextView tv_gp_GoodVoucher = (TextView) holder.getView(R.id.tv_total_voucher);
		TextView tv_gp_Good_limitDate = (TextView) holder.getView(R.id.tv_good_limit_date);
		TextView tv_gp_Good_showDate = (TextView) holder.getView(R.id.tv_good_show_date);

		final JSONObject jsonObject = data.getJSONObject(position);
		tv_gp_GoodTitle.setText(jsonObject.getString("serviceName"));
		ImageLoaderUtil.setLoadImage(iv_gp_GoodPic, jsonObject.getString("picUrl"), jsonObject.getString("picUrl"));
		// Numbers become text by appending an empty string, so an absent key shows as the text
		// null instead of failing.
		tv_gp_GoodPrice.setText(jsonObject.getDouble("price") + "");
		tv_gp_GoodDescription.setText(jsonObject.getString("serviceInfo") + "");
		tv_gp_GoodState.setText(jsonObject.getString("status"));
		tv_gp_GoodAddress.setText(jsonObject.getString("address"));
		tv_gp_Score1.setText(jsonObject.getDouble("saleCount") + "");
		tv_gp_Score2.setText(jsonObject.getDouble("starCount") + "");
		tv_gp_Score3.setText(jsonObject.getString("commentCount") + "");
		tv_gp_GoodState.setText(jsonObject.getString("status"));
		// Shows sold over stock: for example, saleCount 3 and stock 10 give 3/10.
		tv_gp_GoodStore.setText(jsonObject.getString("saleCount") + "/" + jsonObject.getString("stock"));
		// Shows the verifiy count over the sold count: for example, 2 and 3 give 2/3.
		tv_gp_GoodVoucher.setText(jsonObject.getString("verifiy") + "/" + jsonObject.getString("saleCount"));
		tv_gp_Good_limitDate.setText(jsonObject.getString("startTime") + jsonObject.getString("endTime"));
		tv_gp_Good_showDate.setText(jsonObject.getString("saleStartTime") + jsonObject.getString("saleEndTime"));

		holder.getConverView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The captured jsonObject is the entry bound at this position. The handler is
				// replaced on each bind, so a recycled row reports its current entry. The second
				// argument is always 0.
				mListener.onListViewClick(jsonObject, 0, jsonObject.getString("status"));

			}
		});

		return holder.getConverView();
	}
}
