/*
 * Stand-in for Qiniu Android SDK's UpCancellationSignal (com.qiniu.android.storage): a plain stand-in, asked while an
 * upload is sent; true stops it (the upload then completes with status -2).
 */
package com.qiniu.android.storage;

public interface UpCancellationSignal {
	boolean isCancelled();
}
