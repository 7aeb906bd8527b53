/*
 * Binds each row of the inherited JSON data to a customer-service evaluation item: the reviewer,
 * the order, the service, the comment, and then the thread of replies, which is rebuilt inside a
 * LinearLayout. Clicks on the reply icon, order number, detail area and each reply line all go to
 * the shared mListener. Each of those views carries a tag saying what was clicked: the row
 * position, the SKU id, the order id, or "position/replyIndex". vChatView builds each reply line,
 * and setTextType colors its speaker label.
 */
package com.caltatia.mmsh.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.utils.ImageLoaderUtil;

public class CustomerServiceEvaluateAdapter extends MyBaseAdapter{

	public CustomerServiceEvaluateAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}

	@Override
	protected View getMyView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.getViewHolder(mContext, convertView, parent, R.layout.view_curtomer_service_item, position);
		
		// Each row is a JSON object, and each key is read with getString, so a missing key gives
		// null. The TextViews below then show null as empty.
		JSONObject o = data.getJSONObject(position);
		JSONArray array = o.getJSONArray("comments");
		String serviceUrl = o.getString("serviceUrl");
		String scId = o.getString("scId");
		String orderNo = o.getString("orderNo");
		String serviceId = o.getString("serviceId");
		String userName  = o.getString("userName");
		String userId =o.getString("userId");
		String age = o.getString("age");
		String serviceDes = o.getString("serviceTitle");
		String iconUrl = o.getString("userIconUrl");
		String commentTime = o.getString("commentTime");
		String commentInfo = o.getString("commentInfo");
		final String orderId = o.getString("orderId");
		final String serviceSKUId = o.getString("serviceSKUId");
		final TextView name = (TextView)holder.getView(R.id.name);
		final TextView time = (TextView)holder.getView(R.id.time);
		final View order_info_detail = holder.getView(R.id.order_info_detail);
		final TextView order_id = (TextView)holder.getView(R.id.order_id);
		final TextView good_desc = (TextView)holder.getView(R.id.good_desc);
		final TextView tvAge = (TextView)holder.getView(R.id.age);//宝宝年龄（用于评论）
		final TextView tvComment_info = (TextView)holder.getView(R.id.comment_info);//评议详情
		final ImageView answer = (ImageView)holder.getView(R.id.answer);//回复
		
		// The row position is the tag, so the listener can tell which row's reply icon was tapped.
		answer.setTag(position);
		answer.setOnClickListener(mListener);
		order_info_detail.setOnClickListener(mListener);
		order_info_detail.setTag(serviceSKUId);
		// The detail area is hidden in every row, though it still gets its tag and listener.
		order_info_detail.setVisibility(View.GONE);
		order_id.setOnClickListener(mListener);
		order_id.setTag(orderId);
		ImageView iv_photo = (ImageView) holder.getView(R.id.view_round_img);
		ImageView iv_good_pic=(ImageView)holder.getView(R.id.good_icon);
		ImageLoaderUtil.setLoadImage(iv_photo, iconUrl, iconUrl);
		ImageLoaderUtil.setLoadImage(iv_good_pic, serviceUrl, serviceUrl);
		
		LinearLayout viewGroup = (LinearLayout)holder.getView(R.id.viewGroup);
		
		name.setText(userName);
		if (!TextUtils.isEmpty(commentTime)) {
			// Only the part before the first space is shown, so a "date time" value shows just the
			// date. A value with no space is shown whole.
			time.setText(commentTime.split(" ")[0]);//只展示时间，不展示具体时分秒
		} else {
			time.setText("");
		}
		
		order_id.setText("订单编号:"+orderNo);
		good_desc.setText(serviceDes);
		tvAge.setText(age);
		tvComment_info.setText(commentInfo);
		
		//对话
		viewGroup.removeAllViews();
		if(array != null && array.size()>0){
			for(int x=0,sizex=array.size();x < sizex;x ++ ){
				JSONObject cdetail = array.getJSONObject(x);
				String fromName = cdetail.getString("fromName");
				String fromType = cdetail.getString("fromType"); 
				String toType = cdetail.getString("toType");
				String toName = cdetail.getString("toName");
				String content = cdetail.getString("content");
				String fromId = cdetail.getString("fromId");
				String toUserId = cdetail.getString("toUserId");
				
				TextView text = null;
				// A message sent from, or addressed to, the logged-in account's bcId shows "客服" in
				// place of that account's name.
				if(fromId.equals(UserManager.getUserObj().getString("bcId"))){
					fromName = "客服";
				}
				if(UserManager.getUserObj().getString("bcId").equals(toUserId)){
					toName = "客服";
				}
				
				// With a distinct recipient the line reads "from 回复 to : content". When there is
				// no recipient, or the sender replies to itself, it reads "from : content". For
				// example, "A" to "A" gives "A : content".
				if(!TextUtils.isEmpty(toName) && !fromName.equals(toName)){
					text = vChatView(fromName+" 回复 "+toName+" : "+content);
				}else{
					text = vChatView(fromName+" : "+content);
				}
				viewGroup.addView(text);
				// The tag is set after addView, so getChildCount is the 1-based index of this
				// reply. The third reply of row 4 is tagged "4/3".
				text.setTag(position+"/"+viewGroup.getChildCount());
				text.setOnClickListener(mListener);
			}
		}
		
		return holder.getConverView();
	}
	/**
	 * Builds one full-width, grey-backed reply line with a 20px top gap. The text must be set
	 * before setTextType, because setTextType reads it.
	 */
	private TextView vChatView(String content){
		TextView text = new TextView(mContext);
		text.setId(R.id.myId);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 20, 0, 0);
		text.setLayoutParams(lp);
		text.setPadding(5, 10, 5, 10);
		text.setBackgroundColor(Color.parseColor("#F3F1F2"));
		text.setText(content);
		setTextType(text);
		return text;
	}
	
	private void setTextType(TextView testText){
		SpannableString spannableString = new SpannableString(testText.getText());
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLUE);
        // The span runs from the start to the first colon, which colors the speaker part blue.
        // Both formats above insert " : ", so a colon is always found for these callers.
        int end = testText.getText().toString().indexOf(":");
        spannableString.setSpan(foregroundColorSpan, 0, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		testText.setText(spannableString);
	}

}
