/*
 * Stand-in for Qiniu Android SDK's ResponseInfo (com.qiniu.android.http): a plain stand-in, the outcome of an upload:
 * the HTTP status code, or a negative code when no answer came (-1 network / no server set, -2 cancelled, -3 file
 * unreadable), and the error text.
 */
package com.qiniu.android.http;

public final class ResponseInfo {

	public final int statusCode;
	public final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	public boolean isOK() {
		return statusCode == 200 && error == null;
	}

	@Override
	public String toString() {
		return "{ResponseInfo: status:" + statusCode + ", error:" + error + "}";
	}
}
