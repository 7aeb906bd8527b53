/*
 * Binds order rows showing number, phone, pay and class times, price, service name, picture and a
 * colored status line, and forwards button taps to the OnClickItemListener given to
 * setOnClickItemListener. The view button passes the order id and serviceStatus, while the
 * check-in button passes the order id and the row's codes array after storing it in jsonArray.
 * hasStu decides whether check-in can be tapped.
 */
package com.caltatia.mmsh.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.utils.ImageLoaderUtil;

/**
 * 订单列表
 */
public class OrderPerListAdapter extends MyBaseAdapter {
    /**
     * Called from both button listeners at tap time, so it must be set before any row can be
     * clicked.
     */
    OnClickItemListener onClickItemListener;

    public OrderPerListAdapter(Context context) {
        mContext = context;
    }

    @TargetApi(16)
    @Override
    protected View getMyView(final int position, View convertView, ViewGroup parent) {
        //最终的view
        ViewHolder holder = ViewHolder.getViewHolder(mContext, convertView, parent, R.layout.view_order_list_item_per, position);
        LinearLayout llItem = (LinearLayout) holder.getView(R.id.ll_orderlist_item);
        TextView tvOrderNO = (TextView) holder.getView(R.id.tv_order_no);
        TextView tvMobile = (TextView) holder.getView(R.id.tv_order_phone);
        TextView tvPayTime = (TextView) holder.getView(R.id.tv_order_paytime);
        TextView tvClassTime = (TextView) holder.getView(R.id.tv_order_shang);
        TextView tvDanjia = (TextView) holder.getView(R.id.tv_order_danjia);
        TextView tvDes = (TextView) holder.getView(R.id.tv_order_des);
        ImageView img_or = (ImageView) holder.getView(R.id.img_order_);
        TextView tv_pay_state = (TextView) holder.getView(R.id.tv_pay_state);
        Button btn_check_des = (Button) holder.getView(R.id.btn_check_des);
        Button btn_qian = (Button) holder.getView(R.id.btn_qiandao);
        final String orderId = data.getJSONObject(position).getString("orderId");
        final String orderNo = data.getJSONObject(position).getString("orderNo");
        final String mobile = data.getJSONObject(position).getString("mobile");
        final String payTime = data.getJSONObject(position).getString("payTime");
        final String classTime = data.getJSONObject(position).getString("classTime");
        final String serviceStatus = data.getJSONObject(position).getString("serviceStatus");
        final String price = data.getJSONObject(position).getString("price");
        final String serviceName = data.getJSONObject(position).getString("serviceName");
        final String imgUrl = data.getJSONObject(position).getString("imgUrl");
        // Unboxed to int, so each order needs hasStu; 0 disables check-in with a gray background
        // and white text, any other value enables it with the blue one. Both branches set all
        // three properties, so a recycled row never keeps the previous order's state.
        final int hasStu = data.getJSONObject(position).getInteger("hasStu");
        if (hasStu == 0) {
            btn_qian.setEnabled(false);
            btn_qian.setBackgroundResource(R.drawable.button_backgroud_gray);
            btn_qian.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            btn_qian.setEnabled(true);
            btn_qian.setBackgroundResource(R.drawable.button_backgroud_blue_b);
            btn_qian.setTextColor(mContext.getResources().getColor(R.color.title_bg));
        }

        //查看
        btn_check_des.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickItemListener.OnClick(v, orderId, null, serviceStatus);
            }
        });
        //签到
        btn_qian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // codes is looked up at tap time using the position captured at bind time, and
                // serviceStatus is passed as null for this button.
                JSONArray asArray = data.getJSONObject(position).getJSONArray("codes");
                jsonArray =asArray;
                onClickItemListener.OnClick(v, orderId, jsonArray, null);
            }
        });

        tvOrderNO.setTag(orderId);
        tvOrderNO.setText("订单编号：" + orderNo);
        tvMobile.setText("用户手机：" + mobile);
        tvPayTime.setText("付款时间：" + payTime);
        tvClassTime.setText("上课时间：" + classTime);
        tvDanjia.setText("零售价：￥" + price);
        tvDes.setText(serviceName);
        ImageLoaderUtil.setLoadImage(img_or, imgUrl, "");

        String info= "订单状态：" + serviceStatus;
        SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder(info);
        // The prefix 订单状态： is five characters, so the orange span starts at index 5 and covers
        // exactly the status text; a three-character status colors indices 5 to 8.
        mSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FC6500")),
                5, serviceStatus.length()+5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_pay_state.setText(mSpannableStringBuilder);
        // The whole row uses the inherited mListener, not onClickItemListener.
        llItem.setOnClickListener(mListener);
        return holder.getConverView();
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    /**
     * Holds the codes array from the most recent check-in tap; each such tap overwrites it.
     */
    JSONArray jsonArray;

    /**
     * The details button passes null for jsonArray and the check-in button passes null for
     * serviceStatus, so a receiver can tell them apart by the view's id.
     */
    public interface OnClickItemListener {
        void OnClick(View view, String orderId, JSONArray jsonArray,String serviceStatus);
    }
}
