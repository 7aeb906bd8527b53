/*
 * Turns each JSON order record in the adapter's inherited data array into a list row showing
 * product, order number, prices, count, time, score, comment count and voucher count, each with a
 * Chinese caption. The product-name text is the only view here that gets the inherited click
 * listener, and it carries the row's orderId as its tag.
 */
package com.caltatia.mmsh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;

public class BalanceDetailAdapter extends MyBaseAdapter{

	/**
	 * Only the context is set here; data and mListener are inherited and not assigned in this
	 * class.
	 */
	public BalanceDetailAdapter(Context context) {
		mContext = context;
	}
	
	@Override
	protected View getMyView(int position, View convertView, ViewGroup parent) {
		// The holder is keyed to this layout and position and may reuse convertView.
		ViewHolder holder = ViewHolder.getViewHolder(mContext, convertView, parent, R.layout.view_balance_detail_item, position);
		TextView tvGoodName = (TextView)holder.getView(R.id.tv_good_name);
		TextView tvBalanceNo = (TextView)holder.getView(R.id.tv_balance_no);
		TextView tvGoodPrice = (TextView)holder.getView(R.id.tv_good_price);//商品单价
		TextView tvBuyCount = (TextView)holder.getView(R.id.tv_buy_count);
		TextView tvOrderMoney = (TextView)holder.getView(R.id.tv_order_money);
		TextView tvPayMoney = (TextView)holder.getView(R.id.tv_pay_price);
		TextView tvOrderDate = (TextView)holder.getView(R.id.tv_order_date);
		TextView tvOrderScore = (TextView)holder.getView(R.id.tv_order_score);
		TextView tvOrderComment = (TextView)holder.getView(R.id.tv_order_comment);
		TextView tvVoucherCount = (TextView)holder.getView(R.id.tv_voucher_count);
		
		JSONObject jsonObject = data.getJSONObject(position);
		tvGoodName.setText("商品名称    ："+jsonObject.getString("serviceName"));
		tvGoodName.setOnClickListener(mListener);
		// Because every row shares mListener, the orderId string tag is what tells the listener
		// which order was clicked.
		tvGoodName.setTag(data.getJSONObject(position).getString("orderId"));
		tvBalanceNo.setText("订单编号    ："+jsonObject.getString("orderNo"));
		// Unit price goes through a Double, so 12 is shown as "12.0", while the string fields show
		// exactly what the JSON holds.
		tvGoodPrice.setText("商品单价    ："+jsonObject.getDouble("unitPrice"));
		tvBuyCount.setText("购买数量    ："+jsonObject.getString("sellCount"));
		tvOrderMoney.setText("订单总价    ："+jsonObject.getString("totalPrice"));
		tvPayMoney.setText("实付费用    ："+jsonObject.getString("payPrice"));
		tvOrderDate.setText("下单时间    ："+jsonObject.getString("orderTime"));
		tvOrderScore.setText("订单评分    ："+jsonObject.getShort("orderScore"));
		tvOrderComment.setText("订单评价    ："+jsonObject.getString("commentCount"));
		tvVoucherCount.setText("验券数量    ："+jsonObject.getString("totalCode"));
		// The holder's root view is what the list displays for this position.
		return holder.getConverView();
	}

}
