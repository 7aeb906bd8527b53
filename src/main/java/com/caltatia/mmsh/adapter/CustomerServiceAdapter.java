/*
 * Adapter for customer-service questions. Each row shows the asker's name, time, content and
 * avatar, plus a list of reply TextViews built from "subTopicList". When a sender or recipient id
 * equals the current user's bcId, the name is replaced by the service label. The answer icon and
 * every reply share mListener and are told apart by their tags.
 */
package com.caltatia.mmsh.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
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

public class CustomerServiceAdapter extends MyBaseAdapter{

	public CustomerServiceAdapter(Context context) {
		mContext = context;
	}
	
	@Override
	protected View getMyView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.getViewHolder(mContext, convertView, parent,R.layout.view_curtomer_service_question_item, position);
		JSONObject object = data.getJSONObject(position);
		JSONArray commentsArray = object.getJSONArray("subTopicList");
		
		String name = object.getString("fromName");
		String iconUrl = object.getString("headUrl");
		String time = object.getString("createdAt");
		String qaInfo = object.getString("content");
		
		TextView tvName = (TextView)holder.getView(R.id.name);
		TextView tvTime = (TextView)holder.getView(R.id.time);
		TextView tvQuestion = (TextView)holder.getView(R.id.question);
		ImageView ivAnswer = (ImageView)holder.getView(R.id.answer);
		
		tvName.setText(name);
		tvTime.setText(time);
		tvQuestion.setText(qaInfo);
		ivAnswer.setOnClickListener(mListener);
		// The answer icon is tagged with the Integer row position, while reply views get a
		// "position/index" String. The listener can tell them apart by the tag.
		ivAnswer.setTag(position);
		
		ImageLoaderUtil.setLoadImage((ImageView)holder.getView(R.id.view_round_img), iconUrl, iconUrl);
		
		LinearLayout viewGroup = (LinearLayout) holder.getView(R.id.mama_ask_container);
		if (viewGroup != null) {
			// The row view may be recycled, so replies from the previous question are removed
			// before this question's replies are added.
			viewGroup.removeAllViews();
		}
		for (int i = 0 ;i < commentsArray.size(); i ++) {
			JSONObject object2 = commentsArray.getJSONObject(i);
			String fromName = object2.getString("fromName");
			String toName = object2.getString("toName");
			String content = object2.getString("content");
			String objectId = object2.getString("objectId");
			String fromId = object2.getString("fromId");
			String toUserId = object2.getString("toUserId");
		
			if(fromId.equals(UserManager.getUserObj().getString("bcId"))){
				fromName = "客服";
			}
			if(UserManager.getUserObj().getString("bcId").equals(toUserId)){
				toName = "客服";
			}
			
			TextView textView;
			// With no recipient a reply reads "from : content". Otherwise it uses the reply form
			// that names both sides. Either way the first colon comes after the names.
			if(TextUtils.isEmpty(toName)){
				textView = vChatView(fromName + " : " + content);
			}else {
				textView = vChatView(fromName + " 回复 "+ toName + " : " + content);
			}
			
			if (viewGroup != null) {
				viewGroup.addView(textView);
				// The child count is read after the add, so the index is 1-based. The third reply
				// of row 4 is tagged "4/3".
				textView.setTag(position + "/" + viewGroup.getChildCount());
			}

			textView.setOnClickListener(mListener);
		}
		
		return holder.getConverView();
	}
	
	private TextView vChatView(String msg) {
		TextView tv = new TextView(mContext);
		// Every reply view gets the same id, so listeners must use the tag, not the id, to tell
		// replies apart.
		tv.setId(R.id.MamaAskReply);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.MATCH_PARENT,		LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 20, 0, 0);
		tv.setLayoutParams(params);
		tv.setPadding(5, 10, 5, 10);
		tv.setBackgroundColor(Color.parseColor("#F3F1F2"));
		tv.setText(msg);
		setTextType(tv);
		return tv;
	}
	
	/**
	 * Colours the text blue from the start up to, but not including, the first colon, which covers
	 * the sender part and, when present, the recipient part.
	 */
	private void setTextType(TextView testText) {
		SpannableString spannableString = new SpannableString(testText.getText());
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLUE);
		int start = 0;
		int end = testText.getText().toString().indexOf(":");
		spannableString.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		testText.setText(spannableString);
	}

}
