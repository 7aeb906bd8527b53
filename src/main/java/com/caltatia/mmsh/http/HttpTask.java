/*
 * Runs one HTTP request on an AsyncTask background thread and hands the outcome to a callback on
 * the UI thread. The constructor used fixes GET or POST, and doInBackground dispatches to doGet,
 * doPost or doMultipartPost. Each of these returns null and sets errMsg on failure. Cookies from
 * each 200 response go into a static store that every later task reuses. onPostExecute parses a
 * String result as JSON and passes a byte array straight to the GET callback.
 */
package com.caltatia.mmsh.http;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpTask extends AsyncTask<String, Object, Object> {

	private String url;
	private List<NameValuePair> params;
	private METHOD method;
	private ICallback callback;
	private String errMsg;
	/**
	 * Static, so session cookies carry across tasks; it is replaced only after a 200 response.
	 */
	private static CookieStore cookies;
	private List<byte[]> files;

	public HttpTask(String url, IGetCallback callback) {
		super();
		this.url = url;
		this.method = METHOD.GET;
		this.callback = callback;
	}

	public HttpTask(String url, List<NameValuePair> params, IPostCallback callback) {
		super();
		this.url = url;
		this.method = METHOD.POST;
		this.params = params;
		this.callback = callback;
	}

	public HttpTask(String url, List<NameValuePair> params, List<byte[]> files, IPostCallback callback) {
		this.url = url;
		this.method = METHOD.POST;
		this.params = params;
		this.files = files;
		this.callback = callback;
	}

	private byte[] doGet() {

		byte[] b, result = null;
		Cache cache = Cache.getInstance();
		// A cached body for this url is returned without any network call; fetched bodies are
		// stored below under the same url.
		if ((b = cache.getbinaryCache(url)) != null) {
			result = b;
		} else {
			HttpGet request = new HttpGet(url);
			DefaultHttpClient client = new DefaultHttpClient();
			if (cookies != null) {
				client.setCookieStore(cookies);
			}
			HttpResponse response = null;
			try {
				try {
					response = client.execute(request);
				} catch (Exception e) {
					errMsg = "网络连接错误,请检查网络是否打开！";
					// result is still null here, so onPostExecute sees null and reports errMsg.
					return result;
				}
				int code = response.getStatusLine().getStatusCode();
				// Any status other than 200, other 2xx codes included, counts as failure.
				if (code != 200) {
					errMsg = "服务器正忙！ 返回代码为：" + code;
					return result;
				}
				cookies = client.getCookieStore();
				b = EntityUtils.toByteArray(response.getEntity());
				cache.setbinaryCache(url, b);
				return (result = b);
			} catch (UnsupportedEncodingException e) {
				errMsg = "错误：UnsupportedEncodingException";
				return result;
			} catch (IOException e) {
				errMsg = "错误：读取流出错！";
				return result;
			}
		}
		return result;
	}

	private String doPost(String... par) {

		String result = null;
		HttpPost request = new HttpPost(url);
		// A null list becomes empty so UrlEncodedFormEntity still gets a form body.
		if (params == null)
			params = new ArrayList<NameValuePair>();
		DefaultHttpClient client = new DefaultHttpClient();
		if (cookies != null) {
			client.setCookieStore(cookies);
		}
		try {
			request.setEntity(new UrlEncodedFormEntity(params,
					"UTF-8"));
			HttpResponse response = null;
			try {
				response = client.execute(request);
			} catch (Exception e) {
				errMsg = "网络连接错误,请检查网络是否打开！";
				return result;
			}
			int code = response.getStatusLine().getStatusCode();
			if (code != 200) {
				errMsg = "服务器正忙！ 返回代码为：" + code;
				return result;
			}
			cookies = client.getCookieStore();
			return (result = EntityUtils.toString(response.getEntity(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			errMsg = "错误：UnsupportedEncodingException";
			return result;
		} catch (IOException e) {
			errMsg = "错误：读取流出错！";
			return result;
		}
	}

	private String doMultipartPost() {
		String result = null;
		HttpPost request = new HttpPost(url);
		if (params == null)
			params = new ArrayList<NameValuePair>();
		DefaultHttpClient client = new DefaultHttpClient();
		if (cookies != null) {
			client.setCookieStore(cookies);
		}
		try {
			request.setEntity(new UrlEncodedFormEntity(params,
					"UTF-8"));
			HttpResponse response = null;
			try {
				response = client.execute(request);
			} catch (Exception e) {
				errMsg = "网络连接错误,请检查网络是否打开！";
				return result;
			}
			int code = response.getStatusLine().getStatusCode();
			if (code != 200) {
				errMsg = "服务器正忙！ 返回代码为：" + code;
				return result;
			}
			cookies = client.getCookieStore();
			return (result = EntityUtils.toString(response.getEntity(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			errMsg = "错误：UnsupportedEncodingException";
			return result;
		} catch (IOException e) {
			errMsg = "错误：读取流出错！";
			return result;
		}
	}

	@Override
	protected void onPreExecute() {
		if (callback != null) {
			callback.onPrePost();
		}
	}

	@Override
	protected Object doInBackground(String... par) {
		// A non-null files list selects doMultipartPost, even when that list is empty.
		return (method == METHOD.POST) ? (files == null ? doPost()
				: doMultipartPost()) : doGet();
	}

	@Override
	protected void onPostExecute(Object result) {
		if (callback != null) {
			if (result != null) {
				try {
					// POST requests return a JSON string, GET requests return raw bytes
					if (result.getClass().toString()
							.equalsIgnoreCase("class java.lang.String")) {
						// The body must be a JSON object with an int "result" field: 1 means
						// success, and any other value sends its "msg" string to onFail. Non-JSON
						// text or a missing field lands in the JSONException branch.
						JSONObject jo = new JSONObject((String) result);
						if (jo.getInt("result") == 1) {
							((IPostCallback) callback).onSuccess(jo);
						} else {
							errMsg = jo.getString("msg");
							callback.onFail(errMsg);
						}
					} else {
						((IGetCallback) callback).onSuccess((byte[]) result);
					}
				} catch (JSONException e) {
					errMsg = "错误：返回数据格式错误！";
					callback.onFail(errMsg);
				}
			} else {
				// A null result means a request method failed, and errMsg already holds its
				// message.
				callback.onFail(errMsg);
			}
		}
	}

	/**
	 * onPrePost runs on the UI thread before the request; onFail gets the message for network,
	 * status, read or parse errors or a non-1 result.
	 */
	public interface ICallback {
		void onPrePost();

		void onFail(String msg);
	}

	public interface IGetCallback extends ICallback {
		void onSuccess(byte[] result);
	}

	public interface IPostCallback extends ICallback {
		void onSuccess(JSONObject result);

	}

	public enum METHOD {
		GET, POST
	}
}
