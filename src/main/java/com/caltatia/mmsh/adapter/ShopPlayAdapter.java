/*
 * Binds each service entry to a shop row: its name, icon image, sold-count label, price and
 * suitable-age label, all read by key from the adapter's JSON data. The values pass through
 * instance fields, which after each call hold the last bound row's entry.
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

public class ShopPlayAdapter extends MyBaseAdapter {
	private String serviceId;
	private String serviceName;
	private String serviceIconUrl;
	private Double saleCount;
	private Double price;
	private String age;

	public ShopPlayAdapter(Context context) {
	    super();
	    this.mContext = context;
    }

	@Override
	protected View getMyView(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder = ViewHolder.getViewHolder(mContext,convertView, parent,R.layout.view_shop_play_item, position);
		JSONObject obj = data.getJSONObject(position);
		serviceId = obj.getString("serviceId");
		serviceName = obj.getString("serviceName");
		serviceIconUrl = obj.getString("serviceIconUrl");
		// A boxed Double joins text with its decimal part, so a count of 12 shows as "已售出12.0份".
		saleCount = obj.getDouble("saleCount");
		// Joined to an empty string below to become text, so 25 shows as "25.0".
		price =  obj.getDouble("price");
		age =  obj.getString("age");
		((TextView)holder.getView(R.id.tv_good_name)).setText(serviceName);
		ImageLoaderUtil.setLoadImage((ImageView)holder.getView(R.id.iv_shop_detail_head), serviceIconUrl, serviceIconUrl);
		((TextView)holder.getView(R.id.tv_good_count)).setText("已售出"+saleCount+"份");
		((TextView)holder.getView(R.id.tv_shop_money)).setText(""+price);
		((TextView)holder.getView(R.id.tv_sute_baby_age)).setText("适合"+age+"岁宝宝");
		return holder.getConverView();
	}
}
