/*
 * Stand-in for Qiniu Android SDK's UpCompletionHandler (com.qiniu.android.storage): a plain stand-in, called on the
 * main thread when an upload ends, with the key given to put, the outcome and the server's JSON answer.
 */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
	void complete(String key, ResponseInfo info, JSONObject response);
}
