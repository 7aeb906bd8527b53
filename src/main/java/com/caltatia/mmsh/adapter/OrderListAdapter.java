/*
 * Binds one order row per list position. It reads that position's JSON object from the inherited
 * data, fills the item layout through a ViewHolder with labeled text, and maps the numeric bill
 * code to a status label. Clicks go to the inherited shared listener. The order-number view
 * carries a tag combining the order id and status, so the listener can tell which order was
 * tapped.
 */
package com.caltatia.mmsh.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;

/**
 * 订单列表
 */
public class OrderListAdapter extends MyBaseAdapter {
    public OrderListAdapter(Context context)
    {
        // Kept in the inherited field that ViewHolder.getViewHolder uses to inflate item layouts.
        mContext = context;
    }
    @Override
    protected View getMyView(int position, View convertView, ViewGroup parent) {
        //最终的view
        ViewHolder holder = ViewHolder.getViewHolder(mContext, convertView, parent, R.layout.view_order_list_item, position);
        LinearLayout llItem = (LinearLayout)holder.getView(R.id.ll_orderlist_item);
        TextView tvOrderNO = (TextView)holder.getView(R.id.tv_order_no);
        TextView tvGoodName = (TextView)holder.getView(R.id.tv_good_name);
        TextView tvGoodPrice = (TextView)holder.getView(R.id.tv_good_price);
        TextView tvBuyCount = (TextView)holder.getView(R.id.tv_buy_count);
        TextView tvOrderPrice = (TextView)holder.getView(R.id.tv_order_price);
        TextView tvPayPrice = (TextView)holder.getView(R.id.tv_pay_price);
        TextView tvOrderTime = (TextView)holder.getView(R.id.tv_order_time);
        TextView tvOrderScore = (TextView)holder.getView(R.id.tv_order_score);
        TextView tvOrderComment = (TextView)holder.getView(R.id.tv_order_comment);
        TextView tv_pay_state =(TextView)holder.getView(R.id.tv_pay_state);
        TextView tvVoucherCount = (TextView)holder.getView(R.id.tv_order_count);
        JSONObject item = data.getJSONObject(position);
        String orderId = item.getString("orderId");
        String orderNo = item.getString("orderNo");
        String serviceName = item.getString("serviceName");
        String price = item.getString("price");
        String count = item.getString("count");
        String sum = item.getString("sum");
        String payPrice = item.getString("payPrice");
        String payTime = item.getString("payTime");
        String starCount = item.getString("starCount");
        int commentCount = item.getIntValue("commentCount");
        String bill = item.getString("bill");
        String verify = item.getString("verify");
        tvOrderNO.setText("订单编号："+orderNo);
        tvGoodName.setText("课程名称："+serviceName);
        tvGoodPrice.setText("课程单价：￥"+price);
        tvBuyCount.setText("购买数量："+count+"份");
        tvOrderPrice.setText("订单总价：￥"+sum);
        tvPayPrice.setText("实付费用：￥"+payPrice);
        tvOrderTime.setText("下单时间："+payTime);
        // This line may be overwritten just below when the order has no comments.
        tvOrderScore.setText("订单评分："+starCount);

        String commentStr;
        // A count of zero rewrites the score line as unrated, overriding the star count set above;
        // 3 comments gives "3条" instead.
        if(commentCount==0){
            commentStr="未评价";
            tvOrderScore.setText("订单评分：未评分");
        }
        else{
            commentStr=commentCount+"条";
        }
        tvOrderComment.setText("订单评价："+ commentStr);
        tvVoucherCount.setText("验券数量："+verify);

        // Stays as the unknown-status label for any code not listed, such as 1, 3, 8 or 9.
        String pay_="未知状态";
        // Trimming lets a code like " 2 " parse as 2 and show 已支付.
        switch (Integer.parseInt(bill.trim())){
            case 0:
                pay_="待支付";
                break;
            case 2:
                pay_="已支付";
                break;
            case 4:
                pay_="订单取消";
                break;
            case 5:
                pay_="交易超时";
                break;
            case 6:
                pay_="退赔完成";
                break;
            case 7:
                pay_="退赔中";
                break;
            case 10:
                pay_="服务中";
                break;
            case 11:
                pay_="已完成";
                break;
            case 12:
                pay_="已评价";
                break;
        }
        // Html.fromHtml colors only the status word orange after the plain label.
        String buyCountHtml="订单状态：<font color='#FA9A58'>"+pay_+"</font>";
        tv_pay_state.setText(Html.fromHtml(buyCountHtml));
        tvOrderNO.setOnClickListener(mListener);
        // Joins id and status with "//", for example "88//待支付", so the shared listener can split
        // them apart.
        tvOrderNO.setTag(orderId+"//"+pay_);
        // The whole row shares the same listener but gets no tag here.
        llItem.setOnClickListener(mListener);
        return holder.getConverView();
    }
}
