package com.caltatia.mmsh.volley;

import com.android.volley.VolleyError;

/**
 * 
 * @ClassName: RequestJsonListener
 * @Description:json请求回调接口定义
 * @param <T>
 */
public interface RequestJsonListener<T> {

	/**
	 * 
	 * @Title: requestSuccess
	 * @Description: 请求成功回调函数
	 * @param jsonObj
	 */
	public void requestSuccess(T jsonObj);

	/**
	 * 
	 * @Title: requestError
	 * @Description: 请求错误
	 * @param error
	 */
	public void requestError(VolleyError error);
}
