/*
 * Binds one list row per JSON object in the inherited data array, picking between two fillings of
 * the same row layout: a shop question when the item's serviceSKU array is empty, and a course
 * question, showing the first SKU's name, picture and suitAge, otherwise. Both paths set the
 * asker's avatar, name, time and content, then rebuild the reply thread inside the viewGroup
 * container from subTopicList, one TextView per reply made by vChatView. Every clickable part (the
 * answer icon, the course detail block, each reply) goes to the one shared mListener and carries a
 * tag that tells which row or item was clicked.
 */
package com.caltatia.mmsh.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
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
import com.caltatia.mmsh.widget.RoundImageView;

public class MamaAskAdapter extends MyBaseAdapter {

	public MamaAskAdapter(Context act) {
		mContext = act;
	}

	@Override
	protected View getMyView(final int position, View convertView, ViewGroup parent) {
		// The row layout is recycled through ViewHolder, so each branch must set or reset every
		// view it touches.
		final JSONObject jsonObject = data.getJSONObject(position);
		final JSONArray serviceSKU = jsonObject.getJSONArray("serviceSKU");
		ViewHolder holder = ViewHolder.getViewHolder(mContext, convertView, parent, R.layout.view_curtomer_service_item, position);
		// An empty serviceSKU array selects the shop branch; any non-empty one selects the course
		// branch.
		if (serviceSKU.size() == 0) {
			//门店问答
			shopAsk(position, jsonObject, holder);
		} else {
			//课程问答
			classAsk(position, jsonObject, serviceSKU, holder);
		}

		return holder.getConverView();
	}

	private void shopAsk(int position, JSONObject jsonObject, ViewHolder holder) {
		RoundImageView view_round_img = (RoundImageView) holder.getView(R.id.view_round_img);
		ImageView answer = (ImageView) holder.getView(R.id.answer);
		answer.setOnClickListener(mListener);
		// The answer icon's tag is the Integer row position, so the listener can find the item to
		// reply to.
		answer.setTag(position);

		TextView tv_name = (TextView) holder.getView(R.id.name);
		TextView tv_time = (TextView) holder.getView(R.id.time);
		TextView tv_order_id = (TextView) holder.getView(R.id.order_id);
		TextView tv_comment_info = (TextView) holder.getView(R.id.comment_info);

		LinearLayout order_info_detail = (LinearLayout) holder.getView(R.id.order_info_detail);
		String objectId = jsonObject.getString("objectId");
		String fromId = jsonObject.getString("fromId");
		String toUserId = jsonObject.getString("toUserId");
		String fromName = jsonObject.getString("fromName");
		String toName = jsonObject.getString("toName");
		String content = jsonObject.getString("content");
		String createdAt = jsonObject.getString("createdAt");
		String headUrl = jsonObject.getString("headUrl");
		ImageLoaderUtil.setLoadImage(view_round_img, headUrl, headUrl);

		tv_name.setText(fromName);
		tv_time.setText(createdAt);
		tv_order_id.setText("门店问询：");
		tv_comment_info.setText(content);
		// Hidden here because a recycled row may still show the block that classAsk made visible.
		order_info_detail.setVisibility(View.GONE);

		LinearLayout mama_ask_container = (LinearLayout) holder.getView(R.id.viewGroup);
		JSONArray commentsArray = jsonObject.getJSONArray("subTopicList");
		// Clearing first keeps a recycled row from also showing the previous item's replies.
		mama_ask_container.removeAllViews();
		for (int i = 0; i < commentsArray.size(); i++) {
			JSONObject object = commentsArray.getJSONObject(i);
			String objectId_comment = object.getString("objectId");
			String fromId_comment = object.getString("fromId");
			String toUserId_comment = object.getString("toUserId");
			String fromName_comment = object.getString("fromName");
			String toName_comment = object.getString("toName");
			String content_comment = object.getString("content");

			// A reply sent from or to the id stored as bcId in UserManager.getUserObj() has that
			// side's name replaced by the fixed label 客服.
			if (fromId_comment.equals(UserManager.getUserObj().getString("bcId"))) {
				fromName_comment = "客服";
			}

			if (toUserId_comment.equals(UserManager.getUserObj().getString("bcId"))) {
				toName_comment = "客服";
			}

			TextView tvChatView;
			// With no distinct target the line reads "<b>A</b> : hi"; with fromName A and toName B
			// it reads "<b>A</b> 回复 <b>B</b> : hi".
			if (fromName_comment.equals(toName_comment) || TextUtils.isEmpty(toName_comment)) {
				tvChatView = vChatView("<b>" + fromName_comment + "</b>" + " : " + content_comment);
			} else {
				tvChatView = vChatView("<b>" + fromName_comment + "</b>" + " 回复 " + "<b>" + toName_comment + "</b>" + " : " + content_comment);
			}

			mama_ask_container.addView(tvChatView);
			// The tag is set after addView, so the index part is 1-based: the first reply under
			// row 3 gets "3/1", the second "3/2".
			tvChatView.setTag(position + "/" + mama_ask_container.getChildCount());
			tvChatView.setOnClickListener(mListener);// 2个监听 点击回复
		}
	}

	private void classAsk(int position, JSONObject jsonObject, JSONArray serviceSKU, ViewHolder holder) {
		String objectId = jsonObject.getString("objectId");
		String fromId = jsonObject.getString("fromId");
		String toUserId = jsonObject.getString("toUserId");
		String fromName = jsonObject.getString("fromName");
		String toName = jsonObject.getString("toName");
		String content = jsonObject.getString("content");
		String createdAt = jsonObject.getString("createdAt");
		String headUrl = jsonObject.getString("headUrl");

		ImageView view_round_img = (ImageView) holder.getView(R.id.view_round_img);
		ImageView answer = (ImageView) holder.getView(R.id.answer);
		answer.setOnClickListener(mListener);
		answer.setTag(position);

		TextView tv_name = (TextView) holder.getView(R.id.name);
		TextView tv_time = (TextView) holder.getView(R.id.time);
		TextView tv_order_id = (TextView) holder.getView(R.id.order_id);
		TextView tv_comment_info = (TextView) holder.getView(R.id.comment_info);

		LinearLayout order_info_detail = (LinearLayout) holder.getView(R.id.order_info_detail);
		// Made visible again because a recycled row may have been hidden by shopAsk.
		order_info_detail.setVisibility(View.VISIBLE);
		// Only the first SKU is shown, even when serviceSKU holds more than one.
		JSONObject objectClass = serviceSKU.getJSONObject(0);

		String className = objectClass.getString("name");
		String classSkuId = objectClass.getString("objectId");
		String classPicUrl = objectClass.getString("picUrl");
		String classSuitAge = objectClass.getString("suitAge");

		order_info_detail.setOnClickListener(mListener);
		// The tag holds the SKU JSONObject itself, unlike the String and Integer tags on the other
		// click targets.
		order_info_detail.setTag(objectClass);

		ImageView good_icon = (ImageView) holder.getView(R.id.good_icon);
		TextView good_desc = (TextView) holder.getView(R.id.good_desc);
		TextView age = (TextView) holder.getView(R.id.age);

		ImageLoaderUtil.setLoadImage(view_round_img, headUrl, headUrl);
		ImageLoaderUtil.setLoadImage(good_icon, classPicUrl, classPicUrl);

		tv_name.setText(fromName);
		tv_time.setText(createdAt);
		tv_order_id.setText("课程问询：" + className);
		tv_comment_info.setText(content);
		good_desc.setText(className);
		age.setText(classSuitAge);

		LinearLayout mama_ask_container = (LinearLayout) holder.getView(R.id.viewGroup);
		JSONArray commentsArray = jsonObject.getJSONArray("subTopicList");
		// Rebuilds the reply thread the same way as shopAsk, with the same 客服 label rule and
		// "position/index" tags.
		mama_ask_container.removeAllViews();
		for (int i = 0; i < commentsArray.size(); i++) {
			JSONObject object = commentsArray.getJSONObject(i);
			String objectId_comment = object.getString("objectId");
			String fromId_comment = object.getString("fromId");
			String toUserId_comment = object.getString("toUserId");
			String fromName_comment = object.getString("fromName");
			String toName_comment = object.getString("toName");
			String content_comment = object.getString("content");

			if (fromId_comment.equals(UserManager.getUserObj().getString("bcId"))) {
				fromName_comment = "客服";
			}

			if (toUserId_comment.equals(UserManager.getUserObj().getString("bcId"))) {
				toName_comment = "客服";
			}

			TextView tvChatView;
			if (fromName_comment.equals(toName_comment) || TextUtils.isEmpty(toName_comment)) {
				tvChatView = vChatView("<b>" + fromName_comment + "</b>" + " : " + content_comment);
			} else {
				tvChatView = vChatView("<b>" + fromName_comment + "</b>" + " 回复 " + "<b>" + toName_comment + "</b>" + " : " + content_comment);
			}

			mama_ask_container.addView(tvChatView);
			tvChatView.setTag(position + "/" + mama_ask_container.getChildCount());
			tvChatView.setOnClickListener(mListener);// 2个监听 点击回复
		}

	}

	/**
	 * Builds one reply line. Every reply gets the same id R.id.MamaAskReply, and Html.fromHtml
	 * turns the <b> tags into bold names. The 20 top margin and the 5/10 padding are raw pixels.
	 */
	private TextView vChatView(String msg) {
		TextView tv = new TextView(mContext);
		tv.setId(R.id.MamaAskReply);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 20, 0, 0);
		tv.setLayoutParams(params);
		tv.setPadding(5, 10, 5, 10);

		tv.setText(Html.fromHtml(msg));
		return tv;

	}

}
