/*
 * Binds one row of a list of course-style goods, each a fastjson JSONObject taken by position from
 * the inherited data, into the view_goods_list_item layout. getMyView reuses or inflates the row
 * through ViewHolder, fills its text and image, and shows or hides four action buttons by the
 * row's status string. Clicks on the row and on those buttons are passed to the
 * OnListViewItemClickListener given to the constructor, along with the row object, a number naming
 * the action and the current status.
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

public class GoodsListAdapter_Edu extends MyBaseAdapter {

	private OnListViewItemClickListener mItemListener;

	/**
	 * Keeps the click listener and stores the context in the inherited mContext field, which
	 * getMyView passes to ViewHolder.
	 */
	public GoodsListAdapter_Edu(Context act, OnListViewItemClickListener listener) {
		mItemListener = listener;
		mContext = act;
	}

	@Override
	protected View getMyView(int position, View convertView, ViewGroup parent) {
		// ViewHolder reuses convertView when it is given, so every view state set below must be
		// set again on each call, or a recycled row keeps the previous row's values.
		ViewHolder holder = ViewHolder.getViewHolder(mContext, convertView, parent,
				R.layout.view_goods_list_item, position);

		TextView btnRestock = (TextView) holder.getView(R.id.tv_up_manager);
		btnRestock.setOnClickListener(mListener);
		TextView tvGoodTitle = (TextView) holder.getView(R.id.tv_good_title);
		ImageView ivGoodPic = (ImageView) holder.getView(R.id.iv_good_pic);
		TextView tvGoodPrice = (TextView) holder.getView(R.id.tv_good_price);
		TextView tvGoodDescription = (TextView) holder.getView(R.id.tv_class_description);
		TextView tvGoodState = (TextView) holder.getView(R.id.tv_good_state);

		TextView tvGoodAddress = (TextView) holder.getView(R.id.tv_good_address);

		TextView tvScore1 = (TextView) holder.getView(R.id.score1);
		TextView verify_number = (TextView) holder.getView(R.id.verify_number);
		TextView tvScore2 = (TextView) holder.getView(R.id.score2);
		TextView tvScore3 = (TextView) holder.getView(R.id.score3);
		TextView tvGoodStore = (TextView) holder.getView(R.id.tv_current_store);
		TextView tvLimitDate = (TextView) holder.getView(R.id.tv_good_limit_date);
		TextView tvShowDate = (TextView) holder.getView(R.id.tv_good_show_date);
		TextView tvBtnCopyAdd = (TextView) holder.getView(R.id.tv_copy_add);
		TextView tvBtnInfoModify = (TextView) holder.getView(R.id.tv_info_modify);
		TextView tvBtnRestock = (TextView) holder.getView(R.id.tv_up_manager);
		TextView tvBtnCheck = (TextView) holder.getView(R.id.tv_commit_check);

		// The row's JSONObject is final so the click listeners below can capture it. They read
		// status again at click time rather than using the local copy.
		final JSONObject jsonObject = data.getJSONObject(position);
		tvGoodTitle.setText(jsonObject.getString("serviceName"));
		ImageLoaderUtil.setLoadImage(ivGoodPic, jsonObject.getString("picUrl"), jsonObject.getString("picUrl"));
		// getDouble returns a boxed value, so a price of 12 shows as "12.0", and a missing key is
		// concatenated as the text "null".
		tvGoodPrice.setText(jsonObject.getDouble("price") + "");
		tvGoodDescription.setText(jsonObject.getString("eduInfo") + "");
		String status = jsonObject.getString("status");
		tvGoodState.setText(status);

		// A null status makes equals throw here. A status matching none of the branches leaves the
		// four buttons as they were, which on a recycled view means as set for an earlier row.
		// "待提交", "驳回" and "临时下架" show copy, modify and check, "待审核" and "彻底下架" show copy only, and
		// "待上架" and "已上架" show copy and restock.
		if (status.equals("待提交")) {
			tvBtnRestock.setVisibility(View.GONE);
			tvBtnCopyAdd.setVisibility(View.VISIBLE);
			tvBtnInfoModify.setVisibility(View.VISIBLE);
			tvBtnCheck.setVisibility(View.VISIBLE);
		} else if (status.equals("驳回")) {
			tvBtnRestock.setVisibility(View.GONE);
			tvBtnCopyAdd.setVisibility(View.VISIBLE);
			tvBtnInfoModify.setVisibility(View.VISIBLE);
			tvBtnCheck.setVisibility(View.VISIBLE);
		} else if (status.equals("临时下架")) {
			tvBtnRestock.setVisibility(View.GONE);
			tvBtnCopyAdd.setVisibility(View.VISIBLE);
			tvBtnInfoModify.setVisibility(View.VISIBLE);
			tvBtnCheck.setVisibility(View.VISIBLE);
		} else if (status.equals("待审核")) {
			tvBtnCopyAdd.setVisibility(View.VISIBLE);
			tvBtnRestock.setVisibility(View.GONE);
			tvBtnInfoModify.setVisibility(View.GONE);
			tvBtnCheck.setVisibility(View.GONE);
		} else if (status.equals("彻底下架")) {
			tvBtnCopyAdd.setVisibility(View.VISIBLE);
			tvBtnRestock.setVisibility(View.GONE);
			tvBtnInfoModify.setVisibility(View.GONE);
			tvBtnCheck.setVisibility(View.GONE);
		}else if (status.equals("待上架")) {
			tvBtnCopyAdd.setVisibility(View.VISIBLE);
			tvBtnRestock.setVisibility(View.VISIBLE);
			tvBtnInfoModify.setVisibility(View.GONE);
			tvBtnCheck.setVisibility(View.GONE);
		}else if (status.equals("已上架")) {
			tvBtnCopyAdd.setVisibility(View.VISIBLE);
			tvBtnRestock.setVisibility(View.VISIBLE);
			tvBtnInfoModify.setVisibility(View.GONE);
			tvBtnCheck.setVisibility(View.GONE);
		}
		// Only teachType "2" shows the address and its divider. The address text is still set for
		// every row, even when hidden.
		String teachType = jsonObject.getString("teachType");
		if ("2".equals(teachType)) {
			tvGoodAddress.setVisibility(View.VISIBLE);
			holder.getView(R.id.line).setVisibility(View.VISIBLE);
		} else {
			tvGoodAddress.setVisibility(View.GONE);
			holder.getView(R.id.line).setVisibility(View.GONE);
		}
		tvGoodAddress.setText(jsonObject.getString("address"));
		tvScore1.setText(jsonObject.getDouble("saleCount")+"");
		tvScore2.setText(jsonObject.getDouble("starCount")+"");
		tvScore3.setText(jsonObject.getString("commentCount")+"");
		tvGoodStore.setText(jsonObject.getString("signCount")+"/"+jsonObject.getString("stock"));
		verify_number.setText(jsonObject.getString("verifiy")+"/"+jsonObject.getString("allVerifiy"));

		// Both ends must be non-empty to show a range, for example "a ~ b". If either is empty the
		// field is cleared. A missing key makes getString return null, and equals then throws.
		if(!jsonObject.getString("startTime").equals("") && !jsonObject.getString("endTime").equals("")){
			tvLimitDate.setText( jsonObject.getString("startTime") + " ~ " + jsonObject.getString("endTime"));
		}else{
			tvLimitDate.setText("");
		}
		if(!jsonObject.getString("saleStartTime").equals("") && !jsonObject.getString("saleEndTime").equals("")){
			tvShowDate.setText(jsonObject.getString("saleStartTime") + " ~ " + jsonObject.getString("saleEndTime"));
		}else{
			tvShowDate.setText("");
		}


		// The action codes passed are 1 for a tap on the whole row, 5 for copy, 6 for modify, 7
		// for restock and 8 for check.
		holder.getConverView().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mItemListener.onListViewClick(jsonObject, 1, jsonObject.getString("status"));
			}
		});
		tvBtnCopyAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mItemListener.onListViewClick(jsonObject, 5, jsonObject.getString("status"));
			}
		});
		tvBtnInfoModify.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mItemListener.onListViewClick(jsonObject, 6, jsonObject.getString("status"));
			}
		});
		// Setting this listener replaces the mListener assigned to the same tv_up_manager view
		// near the top of the method.
		tvBtnRestock.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mItemListener.onListViewClick(jsonObject, 7, jsonObject.getString("status"));
			}
		});
		tvBtnCheck.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mItemListener.onListViewClick(jsonObject, 8, jsonObject.getString("status"));
			}
		});
		return holder.getConverView();
	}


}
