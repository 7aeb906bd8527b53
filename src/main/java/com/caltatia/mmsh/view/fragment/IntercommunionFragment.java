/*
 * Shows a screen with two entries: one opens a question-and-answer fragment, the other opens an
 * education-record fragment for the current store. On setup it requests the store info for the
 * user's bcId and keeps the returned storeId and teacherId in fields, which the second entry
 * passes on. Until that request succeeds, both fields stay null.
 */
package com.caltatia.mmsh.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.volley.RequestParams;

public class IntercommunionFragment extends BaseFragment implements View.OnClickListener {
	private LinearLayout ll_intercommunition;
	private LinearLayout ll_class_photos;
	/**
	 * Set by getShopInfo's success callback and read by onClick.
	 */
	String storeId;
	String teacherId;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_intercommunion, container, false);
	}

	@Override
	protected void initData(View view, Bundle savedInstanceState) {
		ll_intercommunition = (LinearLayout) view.findViewById(R.id.ll_intercommunition);
		ll_class_photos = (LinearLayout) view.findViewById(R.id.ll_class_photos);
		
		ll_intercommunition.setOnClickListener(this);
		ll_class_photos.setOnClickListener(this);
		getShopInfo();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_intercommunition:
			addToBackStack(new MamaAskFragment());
			break;

		case R.id.ll_class_photos:
			addToBackStack(EducationRecordFragment.getInstance(teacherId, storeId));
			break;
		}
	}

	public void getShopInfo() {
		RequestParams keyMap = new RequestParams();
		// The store is looked up by the current user's bcId, sent under the key "cId".
		keyMap.put("cId", UserManager.getUserObj().getString("bcId"));
		PublicService.getInstance().doMSMRequest(getActivity(), keyMap,
				"https://api.example/api/mmdzg/client/store/getInfo", new JsonObjectListener() {
					@Override
					public void onJsonObject(JSONObject obj) {
						storeId = obj.getString("storeId");
						teacherId = obj.getString("teacherId");
					}

					@Override
					public void onObjError() {
						// On failure only the progress dialog is closed, and storeId and teacherId
						// keep their previous values.
						dismissProgressDialog();
					}
				});
	}
}
