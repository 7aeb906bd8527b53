/*
 * Binds each played-service order from the inherited JSON data to a row showing image, title,
 * price, order number, remaining count, dates and state, plus minus, plus and confirm buttons.
 * Each position's row View is inflated once and kept in map, so later binds of that position
 * return the same View and ignore convertView. Plus and minus clicks go to onClick, which checks
 * the typed count against that row's overplusCount and passes the button and count to the
 * OnPlayOrderItemClickListener. The confirm click opens a dialog whose OK button hands the order
 * JSON and count to the OnListViewItemClickListener.
 */
package com.caltatia.mmsh.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.listener.OnListViewItemClickListener;
import com.caltatia.mmsh.listener.OnPlayOrderItemClickListener;
import com.caltatia.mmsh.utils.ImageLoaderUtil;
import com.caltatia.mmsh.utils.LogManager;

import java.util.HashMap;

public class PlayOrdersAdapter extends MyBaseAdapter implements OnClickListener {

	
	/**
	 * Row Views keyed by list position; onClick and showUpdateDialog find the row's EditText
	 * through this map, so a position must have been bound by getMyView before its buttons or
	 * dialog are used.
	 */
	HashMap<Integer, View> map = new HashMap<Integer, View>();
	private OnPlayOrderItemClickListener mItemListener;
	private OnListViewItemClickListener listViewListener;
	/**
	 * Overwritten on every bind, so it holds the value of the most recently bound row only;
	 * onClick reads its own copy from data instead.
	 */
	private int overplusNum;//剩余可消费
	private JSONObject jsonObject;
	private int currentPosition;
	private String serviceName;
	
	public PlayOrdersAdapter(Context context, OnPlayOrderItemClickListener listener,OnListViewItemClickListener listViewListener) {
		this.mItemListener = listener;
		this.listViewListener = listViewListener;
		mContext = context;
	}
	
	@Override
	protected View getMyView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		currentPosition = position;
		boolean isNewView = false;
		
		// A View is built once per position and then reused only for that position, so the count
		// typed into its EditText survives scrolling; any convertView passed in is replaced in
		// both branches.
		if (map.get(position) == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_playorders_adapter, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
			map.put(position, convertView);
			isNewView = true;// 标识view实例成功 
		} else {
			convertView = map.get(position);
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		jsonObject = data.getJSONObject(position);
		ImageLoaderUtil.setLoadImage(holder.play_item_img, jsonObject.getString("imgUrl"), jsonObject.getString("imgUrl"));
		serviceName = jsonObject.getString("serviceName");
		holder.play_item_title_tv.setText(serviceName);
		holder.play_item_price_tv.setText(jsonObject.getString("price"));
		holder.play_item_order_number_tv.setText(jsonObject.getString("orderNo"));
		String overplusCount=jsonObject.getString("overplusCount");
		// Integer.parseInt throws NumberFormatException when overplusCount is missing or not a
		// whole number.
		overplusNum=Integer.parseInt(overplusCount);
		holder.play_item_usable_count_tv.setText(overplusCount);
		// A remaining count of 0 or below disables the confirm button and switches it to the grey
		// background.
		if(overplusNum>0){
			//消费即提交按钮
			holder.play_item_pay_confirm_tv.setEnabled(true);
			holder.play_item_pay_confirm_tv.setBackgroundResource(R.drawable.shape_good_item_button_bg);
			holder.play_item_pay_confirm_tv.setTextColor(Color.parseColor("#507ff2"));
		}else{
			holder.play_item_pay_confirm_tv.setEnabled(false);
			holder.play_item_pay_confirm_tv.setBackgroundColor(Color.parseColor("#d8d8d8"));
			holder.play_item_pay_confirm_tv.setTextColor(Color.parseColor("#ffffff"));
		}
		
		holder.play_item_buy_count_tv.setText(jsonObject.getString("quantity"));
		holder.play_item_pay_time_tv.setText(jsonObject.getString("payTime"));
		holder.play_item_expire_time_tv.setText(jsonObject.getString("endTime"));
		
		// Only three status values are copied to the label; any other value leaves the label's
		// earlier text, and a missing serviceStatus makes status null so equals throws.
		String status = jsonObject.getString("serviceStatus");
		if(status.equals("未开始")) {
			holder.play_item_order_state_tv.setText("未开始");
		} else if(status.equals("服务中")) {
			holder.play_item_order_state_tv.setText("服务中");
		} else if(status.equals("已结束")) {
			holder.play_item_order_state_tv.setText("已结束");
		} 
		
		holder.play_item_pay_confirm_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showUpdateDialog(position);
			}
		});
		// The pay count starts at the full remaining count only when the row is first built; after
		// that it keeps whatever the user or the listener set.
		if(isNewView){
			holder.play_item_pay_count_tv.setText(overplusNum+"");
		}
		holder.play_item_add_tv.setTag(position);
		holder.play_item_cut_tv.setTag(position);
		// Plus and minus get listeners only while something remains; the position tag set above
		// tells onClick which row was pressed.
		if(overplusNum>0){
			holder.play_item_add_tv.setOnClickListener(this);
			holder.play_item_cut_tv.setOnClickListener(this);
		}
		
		return convertView;
	}
	
	@Override
	public void onClick(View v) {
		String count = null;
		int position = (Integer) v.getTag();
		EditText play_item_pay_count_tv = ((ViewHolder) map.get(position).getTag()).play_item_pay_count_tv;
		int overplusNum = data.getJSONObject(position).getIntValue("overplusCount");
		switch(v.getId()) {
		case R.id.play_item_add_tv:
			//点击加
			count = play_item_pay_count_tv.getText().toString().trim();
			if(TextUtils.isEmpty(count)||Integer.parseInt(count)>=overplusNum){//大于可用数字
				return;
			}else {
				LogManager.i("------add-----/"+position);
				v.setTag(R.id.play_item_add_tv, play_item_pay_count_tv);
				this.mItemListener.onPlayItemClick(v, Integer.parseInt(count));
			}
			break;
		case R.id.play_item_cut_tv:
			//点击减
			count = play_item_pay_count_tv.getText().toString();
			if(TextUtils.isEmpty(count)||Integer.parseInt(count)<=1){//不大于1
				return;
			}else {
				LogManager.i("-----cut-------/"+position);
				v.setTag(R.id.play_item_cut_tv,play_item_pay_count_tv);
				this.mItemListener.onPlayItemClick(v, Integer.parseInt(count));
			}
			break;
		}
	}
	
	/**
	 * Looks up every child of view_playorders_adapter once, so a cached row can be rebound without
	 * further findViewById calls.
	 */
	public static class ViewHolder {
		public ViewHolder(View convertView) {
			play_item_img = (ImageView) convertView.findViewById(R.id.play_item_img);
			play_item_title_tv = (TextView) convertView.findViewById(R.id.play_item_title_tv);
			play_item_price_tv = (TextView) convertView.findViewById(R.id.play_item_price_tv);
			play_item_order_number_tv = (TextView) convertView.findViewById(R.id.play_item_order_number_tv);
			play_item_usable_count_tv = (TextView) convertView.findViewById(R.id.play_item_usable_count_tv);
			play_item_pay_confirm_tv = (TextView) convertView.findViewById(R.id.play_item_pay_confirm_tv);
			play_item_buy_count_tv = (TextView) convertView.findViewById(R.id.play_item_buy_count_tv);
			play_item_pay_time_tv = (TextView) convertView.findViewById(R.id.play_item_pay_time_tv);
			play_item_expire_time_tv = (TextView) convertView.findViewById(R.id.play_item_expire_time_tv);
			play_item_order_state_tv = (TextView) convertView.findViewById(R.id.play_item_order_state_tv);
			
			play_item_add_tv =  (ImageButton)convertView.findViewById(R.id.play_item_add_tv);
			play_item_cut_tv =  (ImageButton)convertView.findViewById(R.id.play_item_cut_tv);
			play_item_pay_count_tv =(EditText) convertView.findViewById(R.id.play_item_pay_count_tv);
		}
		
		ImageView play_item_img;
		
		TextView play_item_title_tv;
		
		TextView play_item_price_tv;
		
		TextView play_item_order_number_tv;
		
		TextView play_item_usable_count_tv;
		
		TextView play_item_pay_confirm_tv;
		
		TextView play_item_buy_count_tv;
		
		TextView play_item_pay_time_tv;
		
		TextView play_item_expire_time_tv;
		
		TextView play_item_order_state_tv;
		
		ImageButton play_item_add_tv,play_item_cut_tv;
		
		EditText play_item_pay_count_tv;
	}
	private TextView show_dialog_tv;
    /**
     * Reads the count from the row's EditText; if it is not one or more digits, for example empty,
     * the method returns before show() and no dialog appears. Count and the order JSON are
     * captured in final locals, so OK sends the values as they were when the dialog opened.
     */
    private void showUpdateDialog(int position){
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.show_dialog, null);
		builder.setView(view);
		// Not cancelable, so the dialog closes only through its two buttons.
		builder.setCancelable(false);
		
		show_dialog_tv = (TextView) view.findViewById(R.id.show_dialog_tv);
		final String count =  ((ViewHolder) map.get(position).getTag()).play_item_pay_count_tv.getText().toString();
		if (!count.matches("[0-9]+")) {
			return;
		}
		final JSONObject jsonObject = data.getJSONObject(position);
		
		show_dialog_tv.setText("确定此用户消费  \" "+jsonObject.getString("serviceName")+"\" "+count+"份?");
		
		// The buttons are wired after show() so both can dismiss this instance.
		final AlertDialog show = builder.show();
		
		TextView show_dialog_cl = (TextView) view.findViewById(R.id.show_dialog_cl);
		TextView show_dialog_btn = (TextView) view.findViewById(R.id.show_dialog_btn);
		show_dialog_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				listViewListener.onListViewClick(jsonObject, Integer.parseInt(count), "");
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
