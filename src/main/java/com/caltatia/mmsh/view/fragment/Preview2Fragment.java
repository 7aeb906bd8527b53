/*
 * Shows a list of client services fetched from a remote endpoint in a MyListView, and loads the
 * first page as soon as the view is ready. Each request uses the adapter's current row count as
 * its offset, asks for 20 rows, and sends the user's bcId with the stored longitude and latitude.
 * The rows and their offset are handed to the adapter on success; on error only the progress
 * dialog is closed.
 */
package com.caltatia.mmsh.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.adapter.Preview2Adapter;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.listener.JsonArrayListener;
import com.caltatia.mmsh.listener.OnActionViewClickListener;
import com.caltatia.mmsh.volley.RequestParams;
import com.caltatia.mmsh.widget.MyListView;

public class Preview2Fragment extends BaseFragment implements OnActionViewClickListener {

	private Preview2Adapter mAdapter;
	private MyListView mListView;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.my_listview,null);
	}

	@Override
	protected void initData(View view, Bundle savedInstanceState) {

		mListView = (MyListView) view.findViewById(R.id.listview);
		mAdapter = new Preview2Adapter(getActivity());
		// The fragment registers itself as the adapter's action-view listener, and those clicks
		// reach onClick below.
		mAdapter.setOnActionViewClickListener(this);
		mListView.setAdapter(mAdapter);
		getDataFromNet();
	}

	public static Preview2Fragment getInstance() {
		Preview2Fragment mFragment = new Preview2Fragment();
		Bundle bundle = new Bundle();
		mFragment.setArguments(bundle);
		return mFragment;
	}

	/**
	 * The body is empty, so clicks routed here do nothing.
	 */
	@Override
	public void onClick(View v) {
	}
	
	public void getDataFromNet() {

		showProgressDialog(getActivity());
		RequestParams keyMap = new RequestParams();
		keyMap.put("cId", UserManager.getUserObj().getString("bcId"));
		// The offset is the adapter's row count, 0 on the first call; the same value is passed as
		// skip to doArrayRequest and comes back in onJsonArray.
		keyMap.put("skip", ""+ mAdapter.getCount());
		keyMap.put("size", "20");
		keyMap.put("longitude", UserManager.getLocationLon());
		keyMap.put("latitude", UserManager.getLocationLat());
		PublicService.getInstance().doArrayRequest(getActivity(),
				mAdapter.getCount(), keyMap,
				"https://bservice.service-host.example/api/mmdzg/client/clientIndexServiceList", new JsonArrayListener() {

					@Override
					public void onJsonArray(int skip, JSONArray array) {

						mAdapter.notifyDataSetChanged(skip, array);
						dismissProgressDialog();
					}
					
					@Override
					public void onError() {
						
						dismissProgressDialog();
					}
				});
		
	}
}
