/*
 * Callback delivering a fastjson array with an int skip value, or an error without details.
 */
package com.caltatia.mmsh.listener;

import com.alibaba.fastjson.JSONArray;

public interface JsonArrayListener {
	void onJsonArray(int skip,JSONArray jArray);
	void onError();
}
