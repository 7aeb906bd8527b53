package com.caltatia.mmsh.volley;

import com.android.volley.VolleyError;

/**
 * 
 * @ClassName: RequestListener
 * @Description:网络请求回调定义对象
 */
public interface RequestListener {

	/**
	 * 
	 * @Title: requestSuccess
	 * @Description: 请求成功回调
	 * @param responseStr
	 */
	public void requestSuccess(String responseStr);

	/**
	 * 
	 * @Title: requestError
	 * @Description:网络请求失败
	 * @param error
	 */
	public void requestError(VolleyError error);
}
