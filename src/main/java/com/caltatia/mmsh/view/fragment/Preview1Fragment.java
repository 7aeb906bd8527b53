/*
 * Renders a read-only resume preview from data handed in through getDateToShow: an intro text,
 * past-experience rows and image-with-description rows. getDateToShow must run before initData,
 * because both arrays are dereferenced there. Each list container is assumed to already hold one
 * row from its layout. The init methods inflate size-1 more rows and then fill child i from array
 * element i.
 */
package com.caltatia.mmsh.view.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.utils.ImageLoaderUtil;

/**
 * 个人简历预览页面
 *
 */
public class Preview1Fragment extends BaseFragment {
	
	private TextView tvPersonalinfo;//自我介绍
	private LinearLayout ll_pastthing;//工作经历
	private LinearLayout ll_more_pic;//多张图片和描述
	private String personalinfo;//自我介绍
	private JSONArray passthing;//工作经历
	private JSONArray morepath;//多张图片和描述

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_preview_first,container,false);
	}

	@Override
	protected void initData(View view, Bundle savedInstanceState) {
		
		tvPersonalinfo = (TextView) view.findViewById(R.id.personalinfo);
		ll_pastthing = (LinearLayout) view.findViewById(R.id.ll_pastthing);
		ll_more_pic = (LinearLayout) view.findViewById(R.id.ll_more_pic);
		// personalinfo is whatever getDateToShow stored; it is still null if that method was never
		// called.
		tvPersonalinfo.setText(personalinfo);
		initPastThing();
		initMorePic();
	}
	
	/**
	 * 初始化工作经历
	 */
	private void initPastThing() {
		
		try {
			// With 3 entries, 2 rows are inflated, which together with the layout's first row
			// gives children 0 to 2 for the loop below.
			if (passthing.size() > 1) {
				for (int i = 0; i < passthing.size() - 1; i++) {
					View view = View.inflate(getActivity(),
							R.layout.preview_1_past_thing, null);
					ll_pastthing.addView(view);
				}
			}

			for (int i = 0; i < passthing.size(); i++) {

				JSONObject object = (JSONObject) passthing.get(i);
				// Both values are cast straight to String and passed to formatTime.
				String startTime = (String) object.get("expStart");
				String endTime = (String) object.get("expEnd");
				String time = formatTime(startTime, endTime);
				TextView tv_personalinfo_time = (TextView) ll_pastthing
						.getChildAt(i).findViewById(R.id.personalinfo_time);
				tv_personalinfo_time.setText(time);
				String info = (String) object.get("info");
				TextView tv_past_thing = (TextView) ll_pastthing.getChildAt(i).findViewById(R.id.tv_past_thing);
				tv_past_thing.setText(info);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置工作经历的显示时间
	 */
	private String formatTime(String startTime, String endTime) {
		// Each non-empty value needs at least three dash-separated parts, for example "2015-03-01"
		// becomes "2015年03月01日" and the two dates are joined with "~"; if either value is empty,
		// the time label stays blank.
		if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
			return "";
		}
		String[] startTimes = startTime.split("-");
		String[] endTimes = endTime.split("-");
		return startTimes[0]
				+ "年" + startTimes[1] + "月" + startTimes[2] + "日~"
				+ endTimes[0] + "年" + endTimes[1] + "月" + endTimes[2] + "日";
	}
	
	/**
	 * 初始化更多图片和描述
	 */
	private void initMorePic(){
		
		try {
			
			// Same row-count rule as initPastThing: one row from the layout plus size-1 inflated
			// rows.
			if (morepath.size() > 1) {
				for (int i = 0; i < morepath.size() - 1; i++) {
					View view = View.inflate(getActivity(),
							R.layout.preview_1_more_pic, null);
					ll_more_pic.addView(view);
				}
			}
			

			for(int i = 0; i<morepath.size(); i++){
				JSONObject object = (JSONObject) morepath.get(i);
				String picpath = (String) object.get("picpath");
				
				String imgDesc = (String) object.get("imgDesc");
				ImageView iv = (ImageView) ll_more_pic.getChildAt(i).findViewById(R.id.iv_more_pic);
				TextView tv = (TextView) ll_more_pic.getChildAt(i).findViewById(R.id.tv_more_pic);
				
				// Values starting with "http" go through the image loader, with the path also used
				// as its key; anything else is decoded as a local file on the calling thread.
				if (picpath.startsWith("http")) {
					ImageLoaderUtil.setLoadImage(iv,picpath,picpath);
				}else {
					iv.setImageBitmap(BitmapFactory.decodeFile(picpath));
				}
				tv.setText(imgDesc);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置要显示的数据
	 */
	public void getDateToShow(String personalinfo,JSONArray passthing,JSONArray morepath) {
		// Only the references are stored, and the views are filled from them later in initData.
		this.personalinfo = personalinfo;
		this.passthing = passthing;
		this.morepath = morepath;
	}

	/**
	 * The arguments bundle is empty; the data arrives through getDateToShow instead.
	 */
	public static Preview1Fragment getInstance() {
		Preview1Fragment mFragment = new Preview1Fragment();
		Bundle bundle = new Bundle();
		mFragment.setArguments(bundle);
		return mFragment;
	}


	
}
