/*
 * Stand-in for Umeng's app-update SDK UmengUpdateListener (com.umeng.update): a plain stand-in, receives the answer
 * of an update check on the main thread (UpdateStatus code; the response is null when there is no newer version).
 */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
