/*
 * Sends form-encoded POST requests through one lazily created Volley queue and hands the reply
 * body or error to a RequestListener. The URL first passes through serverUrl, which keeps its path
 * and query but, when the mmsh.server system property is non-empty, takes scheme, host and port
 * from that property. The request reads its fields from the RequestParams map, decodes the body as
 * UTF-8 and bypasses Volley's cache.
 */
package com.caltatia.mmsh.volley;

import android.app.Activity;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.caltatia.mmsh.MmshApplication;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Map;

/**
 * Volley 表单POST；系统属性 mmsh.server（如 http://127.0.0.1:18080）设置时替换地址的协议与主机
 */
public class IRequest {

	private static RequestQueue queue;

	public static synchronized RequestQueue getQueue() {
		if (queue == null) {
			queue = Volley.newRequestQueue(MmshApplication.getInstance());
		}
		return queue;
	}

	public static String serverUrl(String url) {
		String server = System.getProperty("mmsh.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		URI uri = URI.create(url);
		String tail = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
		return server.replaceAll("/+$", "") + tail;
	}

	public static void post(Activity activity, String url, final RequestParams params, final RequestListener l) {
		StringRequest request = new StringRequest(Request.Method.POST, serverUrl(url),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						l.requestSuccess(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						l.requestError(error);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				try {
					// The body is decoded as UTF-8 whatever charset the response headers name.
					return Response.success(new String(response.data, "UTF-8"),
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					return Response.error(new VolleyError(e));
				}
			}
		};
		request.setShouldCache(false);
		getQueue().add(request);
	}
}
