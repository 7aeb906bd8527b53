/*
 * Callback delivering one fastjson object, or an error signal carrying no details.
 */
package com.caltatia.mmsh.listener;

import com.alibaba.fastjson.JSONObject;

public interface JsonObjectListener {
	void onJsonObject(JSONObject jObj);
	void onObjError();
}
