/*
 * Stand-in for Qiniu Android SDK's UpProgressHandler (com.qiniu.android.storage): a plain stand-in, called on the main
 * thread with the share of the upload sent (0..1; 1 only once the server has taken the file).
 */
package com.qiniu.android.storage;

public interface UpProgressHandler {
	void progress(String key, double percent);
}
