/*
 * A form-field map that keeps insertion order and stores a null value passed to put as the empty
 * string.
 */
package com.caltatia.mmsh.volley;

import java.util.LinkedHashMap;

/**
 * 请求参数（表单字段）
 */
public class RequestParams extends LinkedHashMap<String, String> {

	/**
	 * 值为null时按空串提交，不影响请求
	 */
	@Override
	public String put(String key, String value) {
		return super.put(key, value == null ? "" : value);
	}
}
