/*
 * Wraps IRequest.post calls to the server and turns each JSON reply into a listener callback.
 * Every successful reply goes through getResult, which passes on the "result" field only when
 * "status" is "10000", shows the server's "msg" as a toast otherwise, and gives back null on any
 * other outcome. The request methods differ only in how they read that result: as an object, as an
 * object that must not be "{}", as an array tagged with the caller's skip value, or as a raw
 * string for code checks. A Volley network error goes to the same error or failure callback as a
 * bad status.
 */
package com.caltatia.mmsh.http.service;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.caltatia.mmsh.listener.JsonArrayListener;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.listener.OnCheckCodeListener;
import com.caltatia.mmsh.utils.LogManager;
import com.caltatia.mmsh.utils.ToastUtil;
import com.caltatia.mmsh.volley.IRequest;
import com.caltatia.mmsh.volley.RequestListener;
import com.caltatia.mmsh.volley.RequestParams;

public class PublicService{
	private PublicService(){}
	
	/**
	 * Lazy singleton through a holder class: the JVM creates INSTANCE once, on the first call
	 * here, with class initialisation handling thread safety.
	 */
	public static final PublicService getInstance(){
		return IntanceHolder.INSTANCE;
	}
	
	private static class IntanceHolder {
		private final static PublicService INSTANCE = new PublicService();
	}
	
	public void doMSMRequest(Activity activity, RequestParams params,
			final String serviceUrl, final JsonObjectListener listener) {
		// Under status 10000 an empty result comes back from getResult as "{}", so this method
		// delivers an empty JSONObject rather than calling onObjError.
		IRequest.post(activity, serviceUrl, params, new RequestListener() {
			@Override
			public void requestSuccess(String response) {
				String result = getResult(response, 0);
				if (!TextUtils.isEmpty(result)) {
					listener.onJsonObject(JSON.parseObject(result));
				} else {
					listener.onObjError();
				}
			}

			@Override
			public void requestError(VolleyError error) {
				listener.onObjError();
			}
		});
	}

	/**
	 * 请求JsonObject数据，无数据({})时回调onObjError
	 */
	public void doObjectRequest(Activity activity, RequestParams params,
			final String serviceUrl, final JsonObjectListener listener) {
		IRequest.post(activity, serviceUrl, params, new RequestListener() {
			@Override
			public void requestSuccess(String response) {
				String result = getResult(response, 0);
				// Unlike doMSMRequest, "{}" is rejected here, so both an empty result and a
				// literal empty object end in onObjError.
				if (!TextUtils.isEmpty(result) && !"{}".equals(result)) {
					listener.onJsonObject(JSON.parseObject(result));
				} else {
					listener.onObjError();
				}
			}

			@Override
			public void requestError(VolleyError error) {
				listener.onObjError();
			}
		});
	}

	/**
	 * @param skip
	 *            跳过页数，原样回传给listener
	 */
	public void doArrayRequest(Activity activity, final int skip,
			RequestParams params, final String serviceUrl, final JsonArrayListener listener) {
		IRequest.post(activity, serviceUrl, params, new RequestListener() {
			@Override
			public void requestSuccess(String result) {
				String finalResult = getResult(result, 1);
				if (!TextUtils.isEmpty(finalResult)) {
					// Array mode turns an empty result into "[]", so an empty page reaches
					// onJsonArray as a zero-length array with the same skip, not onError.
					listener.onJsonArray(skip,JSON.parseArray(finalResult));
				} else {
					listener.onError();
				}
			}

			@Override
			public void requestError(VolleyError error) {
				listener.onError();
			}
		});
	}

	/**
	 * 获取状态为10000时的result（为空时返回{}或[]），否则为null
	 */
	private static String getResult(String result, int isArray) {
		// Stays null unless status is "10000" with a usable result; parse errors are swallowed by
		// the empty catch and also end as null.
		String finalResult = null;
		try {
			if (result != null && !"".equals(result)) {
				LogManager.i(result);
				// A reply that is not a JSON object makes parseObject throw, which lands in the
				// catch and returns null.
				JSONObject jObj = JSON.parseObject(result.toString());
				if (jObj.containsKey("status")) {
					String status = jObj.getString("status");
					if ("10000".equals(status)) {
						finalResult = jObj.getString("result");

						// Example: {"status":"10000","result":""} returns "{}" when isArray is 0
						// and "[]" when it is 1, before the null check below.
						if (TextUtils.isEmpty(finalResult)) {
							if (isArray == 0) {
								return "{}";
							} else if (isArray == 1) {
								return "[]";
							}
						}

						// Reached with an empty result only when isArray is neither 0 nor 1.
						if (TextUtils.isEmpty(finalResult)) {
							finalResult = null;
						}
					} else {
						// For any non-10000 status the toast shows only if "msg" is present and
						// non-empty, and null is returned either way.
						if (jObj.containsKey("msg")
								&& !"".equals(jObj.getString("msg"))) {
							ToastUtil.showNormalShortToast(jObj
									.getString("msg"));
						}
					}
				}
			}
		} catch (Exception e) {

		}
		return finalResult;
	}
	
	/**
	 * 验证返回码请求
	 */
	public void doCheckCodeRequest(Activity activity, RequestParams params,
			final String serviceUrl, final OnCheckCodeListener listener) {
		IRequest.post(activity, serviceUrl, params, new RequestListener() {
			@Override
			public void requestSuccess(String obj) {
				// Uses array mode, so an empty result under status 10000 arrives as "[]" and
				// counts as success.
				String result = getResult(obj, 1);
				if (!TextUtils.isEmpty(result)) {
					listener.onSuccess(result);
				} else {
					listener.onFail("");
				}
			}

			@Override
			public void requestError(VolleyError error) {
				listener.onFail("");
			}
		});
	}

}
