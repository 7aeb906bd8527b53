/*
 * Renders preview rows for a merchandise detail screen in one of three list styles chosen by
 * tabItem, reading each row from the inherited data array of JSON objects. In the first style a
 * row's layout is picked by which key its object carries, and the past and more flags hide
 * repeated section titles so a title shows only above the first row of its group. The second style
 * binds service cards whose title opens a detail fragment through the activity given to setAct.
 * The third binds picture posts, and formatTime turns dash-separated start and end strings into a
 * Chinese date range for first-style rows.
 */
package com.caltatia.mmsh.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.utils.ImageLoaderUtil;
import com.caltatia.mmsh.view.fragment.BaseFragment;
import com.caltatia.mmsh.view.fragment.GoodsDetailEduFragment;

/**
 * 商品详情（预览）
 */
public class MerchandiseDetailViewAdapter extends MyBaseAdapter {

    /**
     * Values for setTabItem; getMyView compares tabItem with them to choose the row layout and
     * which fields are read.
     */
    public final static int TAB_1 = 1;//预览1
    public final static int TAB_2 = 2;//预览2
    public final static int TAB_3 = 3;//预览3

    /**
     * Activity handed to BaseFragment.addToBackStack when a second-style title is tapped; it is
     * read at click time, so setAct has to run before the user can tap a row.
     */
    private FragmentActivity act;

    /**
     * Starts at TAB_1, so the first style is used until setTabItem is called.
     */
    private int tabItem = 1;

    /**
     * Section-title flags for the first style: true means the next past-event or picture row still
     * shows its title. A row of that kind clears its flag after binding, and getMyView resets both
     * at position 0, so titles depend on rows being bound in order from the top.
     */
    private boolean past = true;
    private boolean more = true;

    private Context mContext;

    public MerchandiseDetailViewAdapter(Context context) {
        mContext =context;
    }



    public void setAct(FragmentActivity act){
        this.act = act;
    }
    public void setTabItem(int tabItem) {
        this.tabItem = tabItem;
    }

    /**
     * Replaces the current contents rather than appending, so calling it twice with the same array
     * leaves one copy, not two.
     */
    public void addAll(JSONArray data) {
        this.data.clear();
        this.data.addAll(data);
    }

    private void setTextType(ViewHolder holder) {
        TextView testText = (TextView) holder.getView(R.id.textView1);
        SpannableString spannableString = new SpannableString(testText.getText());
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(40);
        int endIndex=testText.getText().toString().indexOf("/");
        if(endIndex>1){
            spannableString.setSpan(absoluteSizeSpan,1,endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        testText.setText(spannableString);
    }

    @Override
    protected View getMyView(final int position, View convertView, ViewGroup parent) {
        //最终的view
        ViewHolder holder = null;

        // Position 0 starts a fresh pass, so both titles become visible again for the first
        // matching row bound after it.
        if (position == 0) {//每次重新填充时，各部分的标题重新只显示在其第一条上
            past = true;
            more = true;
        }
        if (tabItem == TAB_1) {
            // Keys are tested in this order and the first one present decides the layout, so an
            // object holding both expStart and picpath is drawn as a past event.
            if (data.getJSONObject(position).containsKey("personalinfo")) {
                holder = ViewHolder.getViewHolder(mContext, convertView, parent, R.layout.preview1, position);
                TextView info = (TextView) holder.getView(R.id.personalinfo);
                info.setText(data.getJSONObject(position).getString("personalinfo"));
            } else if (data.getJSONObject(position).containsKey("expStart")) {
                // Past-event row: past is still true only for the first such row since position 0,
                // so only that row shows past_title.
                holder = ViewHolder.getViewHolder(mContext, convertView, parent, R.layout.preview_1_past_thing, position);
                TextView past_title = (TextView) holder.getView(R.id.past_title);
                past_title.setVisibility(past ? View.VISIBLE : View.GONE);
                JSONObject obj = data.getJSONObject(position);
                String start = (String) obj.get("expStart");
                String end = (String) obj.get("expEnd");
                //格式化时间
                String usetime = formatTime(start, end);
                TextView personalinfo_time = (TextView) holder.getView(R.id.personalinfo_time);
                personalinfo_time.setText(usetime);

                String info = (String) obj.get("info");
                TextView tv_past_thing = (TextView) holder.getView(R.id.tv_past_thing);
                tv_past_thing.setText(info);

                past = false;
            } else if (data.getJSONObject(position).containsKey("picpath")) {
                holder = ViewHolder.getViewHolder(mContext, convertView, parent, R.layout.preview_1_more_pic, position);
                TextView more_title = (TextView) holder.getView(R.id.more_title);
                more_title.setVisibility(more ? View.VISIBLE : View.GONE);
                JSONObject obj = data.getJSONObject(position);

                String picpath = (String) obj.get("picpath");
                String imgDesc = (String) obj.get("imgDesc");
                ImageView iv = (ImageView) holder.getView(R.id.iv_more_pic);
                TextView tv = (TextView) holder.getView(R.id.tv_more_pic);


                // Paths beginning with http are loaded through ImageLoaderUtil; anything else is
                // treated as a local file path and decoded synchronously on the calling thread.
                if (picpath.startsWith("http")) {
                    ImageLoaderUtil.setLoadImage(iv, picpath, picpath);
                } else {
                    //本地预览
                    iv.setImageBitmap(BitmapFactory.decodeFile(picpath));
                }

                tv.setText(imgDesc);

                more = false;
            }else if (data.getJSONObject(position).containsKey("hTime")) {
                // Second kind of past-event row: it reuses the past-event layout and the same past
                // flag, so expStart and hTime rows share one section title, and hTime is shown
                // as-is without formatTime.
                holder = ViewHolder.getViewHolder(mContext, convertView, parent, R.layout.preview_1_past_thing, position);
                TextView past_title = (TextView) holder.getView(R.id.past_title);
                past_title.setVisibility(past ? View.VISIBLE : View.GONE);
                JSONObject obj = data.getJSONObject(position);
                String start = (String) obj.get("hTime");
                TextView personalinfo_time = (TextView) holder.getView(R.id.personalinfo_time);
                personalinfo_time.setText(start);

                String info = (String) obj.get("hInfo");
                TextView tv_past_thing = (TextView) holder.getView(R.id.tv_past_thing);
                tv_past_thing.setText(info);

                past = false;
            }else if (data.getJSONObject(position).containsKey("mPicUrl")) {
                // Picture row read from mPicUrl and mInfo; it shares the more flag with picpath
                // rows, so both kinds fall under one title.
                holder = ViewHolder.getViewHolder(mContext, convertView, parent, R.layout.preview_1_more_pic, position);
                TextView more_title = (TextView) holder.getView(R.id.more_title);
                more_title.setVisibility(more ? View.VISIBLE : View.GONE);
                JSONObject obj = data.getJSONObject(position);

                String picpath = (String) obj.get("mPicUrl");
                String imgDesc = (String) obj.get("mInfo");
                ImageView iv = (ImageView) holder.getView(R.id.iv_more_pic);
                TextView tv = (TextView) holder.getView(R.id.tv_more_pic);


                if (picpath.startsWith("http")) {
                    ImageLoaderUtil.setLoadImage(iv, picpath, picpath);
                } else {
                    //本地预览
                    iv.setImageBitmap(BitmapFactory.decodeFile(picpath));
                }

                tv.setText(imgDesc);

                more = false;
            }
        } else if (tabItem == TAB_2) {
            holder = ViewHolder.getViewHolder(mContext, convertView, parent, R.layout.view_preview2fragment_item, position);
            // Final so the click listener can capture it; serviceId and skuId are read from this
            // object when the title is tapped, not when the row is bound.
            final JSONObject obj = data.getJSONObject(position);

            final String iconUrl = obj.getString("iconUrl");
            String km = obj.getString("km");
            String serviceId = obj.getString("serviceId");
            String serviceName = obj.getString("serviceName");
            String price = obj.getString("price");
            String saleCount = obj.getString("saleCount");
            String starCount = obj.getString("starCount");
            String commentCount = obj.getString("commentCount");
            String address = obj.getString("address");
            String time = obj.getString("time");
            String info = obj.getString("info");
            View preview_title = holder.getView(R.id.preview_title);
            preview_title.setTag(obj);
            preview_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseFragment.addToBackStack(act, GoodsDetailEduFragment.newInstance(obj.getString("serviceId"), obj.getString("skuId")));
                }
            });

            TextView title = (TextView) holder.getView(R.id.title);
            ImageView iv_pic = (ImageView) holder.getView(R.id.iv_pic);
            TextView tv_goods_address = (TextView) holder.getView(R.id.tv_goods_address);
            TextView tvPrice = (TextView) holder.getView(R.id.textView1);
            TextView score1 = (TextView) holder.getView(R.id.score1);
            TextView score2 = (TextView) holder.getView(R.id.score2);
            TextView score3 = (TextView) holder.getView(R.id.score3);
            TextView tvTime = (TextView) holder.getView(R.id.textView2);
            TextView tvInfo = (TextView) holder.getView(R.id.textView3);


            // A null iconUrl skips the image load entirely.
            if (iconUrl != null) {
                ImageLoaderUtil.setLoadImage(iv_pic, iconUrl, iconUrl);
            }

            // Distance text comes first, then four spaces and the address label, all in one
            // TextView.
            tv_goods_address.setText(km + "    地址:" + address);
            tvPrice.setText(price);
            score1.setText(saleCount);
            score2.setText(starCount);
            score3.setText(commentCount);
            tvTime.setText(time);
            title.setText(serviceName);
            tvInfo.setText(info);
        } else if (tabItem == TAB_3) {
            holder = ViewHolder.getViewHolder(mContext, convertView, parent, R.layout.view_preview3fragment_item, position);

            JSONObject obj = data.getJSONObject(position);
            String picUrl = obj.getString("picUrl");
            String pInfo = obj.getString("pInfo");
            String pTime = obj.getString("pTime");
            String likes = obj.getString("likes");
            ImageView iv_title = (ImageView) holder.getView(R.id.iv_title);
            TextView tvDesc = (TextView) holder.getView(R.id.desc);
            TextView tvTime = (TextView) holder.getView(R.id.time);
            TextView tvLikes = (TextView) holder.getView(R.id.likes);
            if (picUrl != null) {
                ImageLoaderUtil.setLoadImage(iv_title, picUrl, picUrl);
            }
            tvDesc.setText(pInfo);
            tvTime.setText("上传时间:" + pTime);
            tvLikes.setText(likes);
        }

        return holder.getConverView();
    }

    //格式化时间
    private String formatTime(String start, String end) {
        // TextUtils.isEmpty also covers null, so a missing start or end yields an empty range
        // rather than a half-filled one.
        if (TextUtils.isEmpty(start)||TextUtils.isEmpty(end)){
            return "";
        }
        String fs="";
        // Both values need dashes and the same number of parts: three give year, month and day,
        // two give year and month. For example start a-b-c and end d-e-f produce a年b月c日~d年e月f日,
        // while start a-b with end d-e-f matches neither case and returns the empty fs.
        if (start.contains("-")&&end.contains("-")){
            String[] starts = start.split("-");
            String[] ends = end.split("-");
            if (starts.length==3&&ends.length==3){
                fs= starts[0] + "年" + starts[1] + "月" + starts[2] + "日~" + ends[0] + "年" + ends[1] + "月" + ends[2] + "日";
            }else if (starts.length==2&&ends.length==2){
                fs= starts[0] + "年" + starts[1] + "月~" + ends[0] + "年" + ends[1] + "月";
            }
        }
        return fs;
    }

}
