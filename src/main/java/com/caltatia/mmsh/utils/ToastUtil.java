/*
 * Shows toasts, using the application instance as context except in the fast variant. Only the
 * short text variant posts its work through the application's handler rather than showing
 * directly. showFastToast reuses one shared toast, so rapid calls replace the visible text instead
 * of queueing new toasts.
 */
package com.caltatia.mmsh.utils;

import android.content.Context;
import android.widget.Toast;

import com.caltatia.mmsh.MmshApplication;

public class ToastUtil {
	/**
	 * Held across calls and created with the context of the first showFastToast caller.
	 */
	private static Toast toast;
	
	public static void showNormalShortToast(final CharSequence content){
		MmshApplication.getInstance().handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MmshApplication.getInstance(), content, Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	public static void showNormalLongToast(final CharSequence content){
		Toast.makeText(MmshApplication.getInstance(), content, Toast.LENGTH_LONG).show();
	}
	public static void showNormalShortToast(final int resid){
		Toast.makeText(MmshApplication.getInstance(), resid, Toast.LENGTH_SHORT).show();
	}
	public static void showNormalLongToast(final int resid){
		Toast.makeText(MmshApplication.getInstance(), resid, Toast.LENGTH_LONG).show();
	}
	
	public static void showFastToast(Context c, String msg) {
		// Later calls ignore c and only change the text of the existing toast.
		if (toast == null) {
			toast = Toast.makeText(c, msg, Toast.LENGTH_SHORT);
		}
		toast.setText(msg); // 设置内容
		toast.show();
	}
	
	
	
}
