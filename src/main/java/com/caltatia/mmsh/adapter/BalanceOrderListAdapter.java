/*
 * Adapter for settlement bills. Each row shows the bill number, the start~end period, the order
 * count and three money fields from one JSON object. A status label and the right-hand button both
 * depend on the integer "status". Taps go to OnBalanceClickListener with type 0 for the whole row
 * and type 1 for the button.
 */
package com.caltatia.mmsh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.utils.StringUtils;

public class BalanceOrderListAdapter extends  MyBaseAdapter{

	private OnBalanceClickListener mListener;

	public BalanceOrderListAdapter(Context context, OnBalanceClickListener listener) {
		mListener = listener;
		mContext = context;
	}
	
	@Override
	protected View getMyView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.getViewHolder(mContext, convertView, parent, R.layout.view_balance_order_list_item, position);
		final JSONObject jsonObject = data.getJSONObject(position);
		TextView tvBalanceNo = (TextView)holder.getView(R.id.tv_balance_no);
		TextView tvBalanceDate = (TextView)holder.getView(R.id.tv_balance_date);
		TextView tvOrderCount = (TextView)holder.getView(R.id.tv_balance_count);
		TextView tvFinalMoney = (TextView)holder.getView(R.id.tv_balance_money);
		TextView tvChangeMoney = (TextView)holder.getView(R.id.tv_change_money);
		TextView tvRealMoney = (TextView)holder.getView(R.id.tv_real_money);
		TextView tvBalanceState = (TextView)holder.getView(R.id.tv_balance_state);
		TextView btnRight = (TextView)holder.getView(R.id.btn_order_right);
		// The numbers are shown as the server sent them. getString adds no formatting, so "12.5"
		// shows as ￥12.5.
		tvBalanceNo.setText("结算单编号：    "+jsonObject.getString("billNo"));
		tvBalanceDate.setText("结算单账期：    "+StringUtils.getDataTime2(jsonObject.get("startDate"))+"~"+StringUtils.getDataTime2(jsonObject.get("endDate")));
		tvOrderCount.setText("当期订单数：    "+jsonObject.getString("currentOrderTotal")+"单");
		tvFinalMoney.setText("老师结算款：    ￥"+jsonObject.getString("businessFunds"));
		tvChangeMoney.setText("调 整  金 额：    ￥"+jsonObject.getString("adAmount"));
		tvRealMoney.setText("实际结算款：    ￥"+jsonObject.getString("senseFunds"));
		String state = "";

		// Only status 8 shows the action button. Every case sets visibility explicitly because a
		// recycled row may still carry VISIBLE from a status-8 bill. Any code not listed, such as
		// 5, hides the button and leaves the label empty after the prefix.
		switch (jsonObject.getIntValue("status")) {
		case 0:
			state = "预生成";
			btnRight.setVisibility(View.GONE);
			break;
		case 1:
			state = "生成中";
			btnRight.setVisibility(View.GONE);
			break;
		case 8:
			state = "待确认";
			btnRight.setVisibility(View.VISIBLE);
			break;
		case 9:
			state = "已确认待支付";
			btnRight.setVisibility(View.GONE);
			break;
		case 10:
			state = "已付帐单";
			btnRight.setVisibility(View.GONE);
			break;
		default:
			btnRight.setVisibility(View.GONE);
			break;
		}
		tvBalanceState.setText("结算单状态：     "+state);
		// Type 0 means the row itself was tapped. The button below reports type 1 for the same
		// object, so one callback serves both.
		holder.getView(R.id.ll_balance_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onBalanceClick(jsonObject, 0);
			}
		});
		btnRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.onBalanceClick(jsonObject, 1);
			}
		});
		
		return holder.getConverView();
	}
	
	public interface OnBalanceClickListener {
		public void onBalanceClick(JSONObject jsonObject,int type);
	}

}
