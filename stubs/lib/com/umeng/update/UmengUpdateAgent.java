/*
 * Stand-in for Umeng's app-update SDK UmengUpdateAgent (com.umeng.update): a plain stand-in with no update service:
 * forceUpdate compares the app's versionCode (PackageManager) with the latest version code in the system property
 * "umeng.latestVersion" (an int; absent = no newer version) and answers the listener on the main thread with
 * UpdateStatus.Yes and an UpdateResponse (that version) when it is newer, else UpdateStatus.No. It neither shows
 * Umeng's update dialog nor downloads anything.
 */
package com.umeng.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static UmengUpdateListener listener;

	private UmengUpdateAgent() {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void forceUpdate(Context context) {
		int current;
		try {
			current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			current = Integer.MAX_VALUE;
		}
		Integer latest = Integer.getInteger("umeng.latestVersion");
		final boolean newer = latest != null && latest > current;
		final UpdateResponse response = newer ? new UpdateResponse(String.valueOf(latest)) : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(newer ? UpdateStatus.Yes : UpdateStatus.No, response);
				}
			}
		});
	}
}
