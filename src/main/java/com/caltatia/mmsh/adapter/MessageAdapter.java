package com.caltatia.mmsh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.widget.RoundImageView;

/**
 * Binds each message row from a JSON object: title and context fill the two labels, isRead decides
 * whether the RoundImageView marker shows, and messageType picks the icon.
 */
public class MessageAdapter extends MyBaseAdapter {
    public MessageAdapter(Context context){
        mContext = context;
    }
    @Override
    protected View getMyView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.getViewHolder(mContext, convertView, parent, R.layout.view_message_item, position);
        ImageView ivImage = (ImageView) holder.getView(R.id.iv_message_pic);
        RoundImageView imgzhi = (RoundImageView) holder.getView(R.id.imgzhi);
        TextView tvTitle = (TextView) holder.getView(R.id.tv_message_title);
        TextView tvContent = (TextView) holder.getView(R.id.tv_message_content);
        JSONObject item = data.getJSONObject(position);
        tvTitle.setText(item.getString("title"));
        tvContent.setText(item.getString("context"));
        // Compared below as the strings 1 to 5, each mapped to its own drawable; any other value
        // sets no icon.
        String type = item.getString("messageType");
        // Unboxed to int, so the object needs an isRead value; 0 shows the marker and every other
        // value hides it, and setting visibility both ways keeps recycled rows consistent.
        int isRead = data.getJSONObject(position).getInteger("isRead");
        if (isRead==0){
          imgzhi.setVisibility(View.VISIBLE);
        }else{
            imgzhi.setVisibility(View.GONE);
        }
        // 1顶，2审,3通，4文,5平
        if (type.equals("1")) {
            ivImage.setImageResource(R.drawable.icon_ding);
        } else if (type.equals("2")) {
            ivImage.setImageResource(R.drawable.icon_shen);
        } else if (type.equals("3")) {
            ivImage.setImageResource(R.drawable.icon_tong);
        } else if (type.equals("4")) {
            ivImage.setImageResource(R.drawable.icon_wen);
        } else if (type.equals("5")) {
            ivImage.setImageResource(R.drawable.icon_ping);
        }

        return holder.getConverView();
    }
}
