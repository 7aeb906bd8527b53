/*
 * Hides the soft keyboard when the given context is an Activity and does nothing for any other
 * context.
 */
package com.caltatia.mmsh.utils;

import android.app.Activity;
import android.content.Context;

public class CommonUtil {

	public static void hideSoftInput(Context context) {
		if (context instanceof Activity) {
			KeyboardUtil.hideKeyBoard((Activity) context);
		}
	}
}
