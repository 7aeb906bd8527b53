/*
 * Binds order rows from the view_playorders_adapter layout, keeping per-position state in map
 * entries rather than whole Views so row Views can be recycled through the holder helper. Each
 * entry records the chosen pay count, its upper limit, the order JSON and the EditText currently
 * showing that position. Plus and minus change the entry and its EditText together, and the
 * confirm button opens a dialog that reports the order and typed count to the
 * OnListViewItemClickListener. Whether the confirm area is active depends both on the remaining
 * count and on the numeric status.
 */
package com.caltatia.mmsh.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.listener.OnListViewItemClickListener;
import com.caltatia.mmsh.utils.ImageLoaderUtil;

import java.util.HashMap;

public class PlayOrdersAdapter2 extends MyBaseAdapter {

	/**
	 * Entries are created on a position's first bind and are not removed by this class, so the
	 * chosen count outlives scrolling.
	 */
	public HashMap<Integer, myClass> map = new HashMap<Integer, myClass>();
	private OnListViewItemClickListener listViewListener;
	/**
	 * Value parsed for the row being bound; it is only meaningful within getMyView.
	 */
	private int overplusNum;//剩余可消费
	private JSONObject jsonObject;
	private int currentPosition;
	private String serviceName;
	
	public PlayOrdersAdapter2(Context context, OnListViewItemClickListener listViewListener) {
		this.listViewListener = listViewListener;
		mContext = context;
	}
	
	@Override
	protected View getMyView(final int position, View convertView, ViewGroup parent) {
		// The holder comes from the package's ViewHolder.getViewHolder helper given convertView,
		// so the returned View may have shown another position before.
		ViewHolder holder = ViewHolder.getViewHolder(mContext, convertView, parent, R.layout.view_playorders_adapter, position);
		
		jsonObject = data.getJSONObject(position);
		ImageView play_item_img = holder.getView(R.id.play_item_img);
		TextView play_item_title_tv = holder.getView(R.id.play_item_title_tv);
		TextView play_item_price_tv = holder.getView(R.id.play_item_price_tv);
		TextView play_item_order_number_tv = holder.getView(R.id.play_item_order_number_tv);
		TextView play_item_usable_count_tv = holder.getView(R.id.play_item_usable_count_tv);
		TextView play_item_pay_confirm_tv = holder.getView(R.id.play_item_pay_confirm_tv);
		TextView play_item_buy_count_tv = holder.getView(R.id.play_item_buy_count_tv);
		TextView play_item_pay_time_tv = holder.getView(R.id.play_item_pay_time_tv);
		TextView play_item_expire_time_tv = holder.getView(R.id.play_item_expire_time_tv);
		TextView play_item_order_state_tv = holder.getView(R.id.play_item_order_state_tv);
		EditText play_item_pay_count_tv = holder.getView(R.id.play_item_pay_count_tv);
		ImageButton play_item_add_tv =  holder.getView(R.id.play_item_add_tv);
		ImageButton play_item_cut_tv =  holder.getView(R.id.play_item_cut_tv);
		LinearLayout order_ll = holder.getView(R.id.order_ll);
		
		
		ImageLoaderUtil.setLoadImage(play_item_img, jsonObject.getString("imgUrl"), jsonObject.getString("imgUrl"));
		serviceName = jsonObject.getString("serviceName");
		play_item_title_tv.setText(serviceName);
		play_item_price_tv.setText(jsonObject.getString("price"));
		play_item_order_number_tv.setText(jsonObject.getString("orderNo"));
		String overplusCount=jsonObject.getString("overplusCount");
		overplusNum=Integer.parseInt(overplusCount);
		play_item_usable_count_tv.setText(overplusCount);
		
		// A new entry starts with num and totalNum both equal to the remaining count, e.g.
		// overplusCount 4 gives 4 of 4; later binds do not refresh totalNum from newer data.
		if(!map.containsKey(position)) {
			map.put(position, new myClass(overplusNum, overplusNum, play_item_pay_count_tv,  data.getJSONObject(position)));
		}
		map.get(position).editText = play_item_pay_count_tv;// 复用的行视图属于当前位置
		
		if(overplusNum>0){
			//消费即提交按钮
			order_ll.setVisibility(View.VISIBLE);
			
			play_item_pay_confirm_tv.setEnabled(true);
			play_item_pay_confirm_tv.setBackgroundResource(R.drawable.shape_good_item_button_bg);
			play_item_pay_confirm_tv.setTextColor(Color.parseColor("#507ff2"));
		}else{
			order_ll.setVisibility(View.GONE);
			play_item_pay_confirm_tv.setEnabled(false);
			play_item_pay_confirm_tv.setBackgroundColor(Color.parseColor("#d8d8d8"));
			play_item_pay_confirm_tv.setTextColor(Color.parseColor("#ffffff"));
		}
		
		play_item_buy_count_tv.setText(jsonObject.getString("quantity"));
		play_item_pay_time_tv.setText(jsonObject.getString("payTime"));
		play_item_expire_time_tv.setText(jsonObject.getString("endTime"));
		
		// status is a numeric string; 0 through 12 map to payment, refund and service labels, and
		// any other value leaves the label as it was.
		String status = jsonObject.getString("status");
		
		if(status.equals("0")) {
			play_item_order_state_tv.setText("未支付");
		} else if(status.equals("1")) {
			play_item_order_state_tv.setText("支付中");
		} else if(status.equals("2")) {
			play_item_order_state_tv.setText("支付成功");
		} else if(status.equals("3")) {
			play_item_order_state_tv.setText("支付失败");
		} else if(status.equals("4")) {
			play_item_order_state_tv.setText("取消订单");
		} else if(status.equals("5")) {
			play_item_order_state_tv.setText("交易超时");
		} else if(status.equals("6")) {
			play_item_order_state_tv.setText("已退款");
		} else if(status.equals("7")) {
			play_item_order_state_tv.setText("退款中");
		} else if(status.equals("8")) {
			play_item_order_state_tv.setText("部分退款");
		} else if(status.equals("9")) {
			play_item_order_state_tv.setText("退款失败");
		} else if(status.equals("10")) {
			play_item_order_state_tv.setText("服务中");
		} else if(status.equals("11")) {
			play_item_order_state_tv.setText("服务完成待评价");
		} else if(status.equals("12")) {
			play_item_order_state_tv.setText("已评价");
		}
		
		// Confirm is wired only for status 2, or status 10 with something remaining; every other
		// case hides order_ll and greys the button even when overplusNum is positive. Example:
		// status 10 with 0 remaining fails the test and falls to the else branch.
		if((status.equals("2")) || (status.equals("10") && overplusNum > 0)) {
			play_item_pay_confirm_tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showUpdateDialog(position);
				}
			});
		} else {
			order_ll.setVisibility(View.GONE);
			play_item_pay_confirm_tv.setEnabled(false);
			play_item_pay_confirm_tv.setBackgroundColor(Color.parseColor("#d8d8d8"));
			play_item_pay_confirm_tv.setTextColor(Color.parseColor("#ffffff"));
		}
		
		// The EditText always shows the entry's stored num, so a recycled row displays this
		// position's count rather than the previous position's.
		map.get(position).editText.setText(""+map.get(position).num);
		
		// Plus stops at totalNum and updates text and entry together, so the stored num matches
		// what the dialog reads. Example: num 2, totalNum 3: one press shows 3, a second press
		// does nothing.
		play_item_add_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer num = map.get(position).num;
				 if(num<map.get(position).totalNum) {
					 map.get(position).editText.setText(""+(num+1));
					 map.get(position).setNum(num+1);
				 }
			}
		});
		// Minus stops at 1, so the chosen count never drops below one through these buttons.
		play_item_cut_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer num = map.get(position).num;
				 if(num>1) {
					 map.get(position).editText.setText(""+(num-1));
					 map.get(position).setNum(num-1);
				 }
			}
		});
		return holder.getConverView();
	}
	
	
	/**
	 * Per-position state: num is the selected count, totalNum the cap for plus, editText the field
	 * currently showing this position, and objs the order JSON captured on first bind.
	 */
	private class myClass {
		public int num;
		
		public int totalNum;
		
		public EditText editText;
		
		public JSONObject objs;
		
		myClass(int num, int totalNum, EditText et, JSONObject obj) {
			this.num = num;
			this.totalNum = totalNum;
			this.editText = et;
			this.objs = obj;
		}
		
		public void setNum(int i) {
			this.num = i;
		}
	}
	
	private TextView show_dialog_tv;
    /**
     * Validates the text of the position's current EditText; if it is not all digits, for example
     * after the user clears it, no dialog is shown. OK rereads editText and objs from map when
     * pressed, not when the dialog opened.
     */
    private void showUpdateDialog(final int position){
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.show_dialog, null);
		builder.setView(view);
		builder.setCancelable(false);
		
		show_dialog_tv = (TextView) view.findViewById(R.id.show_dialog_tv);
		if (!map.get(position).editText.getText().toString().matches("[0-9]+")) {
			return;
		}
		
		show_dialog_tv.setText("确定此用户消费  \" "+map.get(position).objs.getString("serviceName")+"\" "+map.get(position).editText.getText().toString()+"份?");
		
		final AlertDialog show = builder.show();
		
		TextView show_dialog_cl = (TextView) view.findViewById(R.id.show_dialog_cl);
		TextView show_dialog_btn = (TextView) view.findViewById(R.id.show_dialog_btn);
		show_dialog_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				listViewListener.onListViewClick(map.get(position).objs, Integer.parseInt(map.get(position).editText.getText().toString()), "");
				show.dismiss();
			}
		});
		show_dialog_cl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				show.dismiss();
			}
		});
    }
 }
