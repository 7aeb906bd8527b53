/*
 * Fills a service preview row from one JSON object of the inherited data: image, distance and
 * address, price, three counts, time and info. After the price text is set, setTextType enlarges
 * the part of it between the first character and the first slash.
 */
package com.caltatia.mmsh.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.utils.ImageLoaderUtil;

public class Preview2Adapter extends MyBaseAdapter {

	public Preview2Adapter(Context context) {
		mContext = context;
	}
	
	@Override
	protected View getMyView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.getViewHolder(mContext, convertView, parent, R.layout.view_preview2fragment_item, position);
		JSONObject jsonObject = data.getJSONObject(position);
		String iconUrl = jsonObject.getString("iconUrl");
		String km = jsonObject.getString("km");
		final String serviceId = jsonObject.getString("serviceId");
		String serviceName = jsonObject.getString("serviceName");
		String price = jsonObject.getString("price");
		
		String saleCount = jsonObject.getString("saleCount");
		String starCount = jsonObject.getString("starCount");
		String commentCount = jsonObject.getString("commentCount");
		String address = jsonObject.getString("address");
		String time = jsonObject.getString("time");
		String info = jsonObject.getString("info");

		ImageView iv_pic = holder.getView(R.id.iv_pic);
		TextView tv_goods_address = holder.getView(R.id.tv_goods_address);
		TextView tvPrice = holder.getView(R.id.textView1);
		TextView score1 = holder.getView(R.id.score1);
		TextView score2 = holder.getView(R.id.score2);
		TextView score3 = holder.getView(R.id.score3);
		TextView tvTime = holder.getView(R.id.textView2);
		TextView tvInfo = holder.getView(R.id.textView3);
		
		// The image is loaded only when iconUrl is present; otherwise the ImageView is left
		// untouched.
		if(iconUrl!=null) {
			//设置请求到的图片资源
			ImageLoaderUtil.setLoadImage(iv_pic, iconUrl, iconUrl);
		}
		tv_goods_address.setText(km+"    "+address);
		
		tvPrice.setText("￥"+price);
		// Must run after tvPrice gets its text, because setTextType styles whatever text textView1
		// already holds.
		setTextType(holder);
		score1.setText(saleCount);
		score2.setText(starCount);
		score3.setText(commentCount);
		tvTime.setText(time);
		tvInfo.setText(info);
		
		return holder.getConverView();
	}
	
	/**
	 * Applies a 40 px AbsoluteSizeSpan from index 1 up to the first slash, skipping index 0, the
	 * currency sign added above. Example: a slash at index 5 styles characters 1 to 4; with no
	 * slash indexOf returns -1, and a slash at index 1 would leave an empty range, so both cases
	 * leave the text unstyled.
	 */
	private void setTextType(ViewHolder holder) {
		TextView testText = holder.getView(R.id.textView1);
		SpannableString spannableString = new SpannableString(testText.getText());
		AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(40);
		int endIndex = testText.getText().toString().indexOf("/");
		if(endIndex > 1) {
			spannableString.setSpan(absoluteSizeSpan, 1, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		testText.setText(spannableString);
	}
}
