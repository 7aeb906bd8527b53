/*
 * Shows a web page inside a fragment. getInstance stores the URL and title in the argument bundle,
 * and the overridden hooks read them back: loadUrl returns the URL and initData sets the title.
 */
package com.caltatia.mmsh.webfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;

/**
 * 
 * @类名: WebFragment
 */
public class WebFragment extends BaseWebFragment {

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData(View view, Bundle savedInstanceState) {
		// Relies on the fragment having been built by getInstance, since the title is read from
		// the bundle it sets under the same key.
		setTitle(getArguments().getString("web_title"));
	}

	@Override
	protected String loadUrl() {
		return getArguments().getString("web_url");
	}

	@Override
	protected String setJavascriptCallAction(JSONObject args) {
		return null;
	}

	/**
	 * 
	 * @Title: getInstance
	 * @Description: 初始化Fragment
	 * @param url
	 * @param title
	 * @return WebFragment
	 */
	public static WebFragment getInstance(String url, String title) {
		WebFragment fragment = new WebFragment();
		// Passing values through the argument bundle instead of fields lets the fragment recover
		// them when the system re-creates it.
		Bundle bundle = new Bundle();
		bundle.putString("web_url", url);
		bundle.putString("web_title", title);
		fragment.setArguments(bundle);
		return fragment;
	}

}
