/*
 * Writes error messages to Android's log under the tag "pic".
 */
package com.caltatia.pic.util;

import android.util.Log;

/**
 * 相册模块的日志
 */
public class Logger {

	private static final String TAG = "pic";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
