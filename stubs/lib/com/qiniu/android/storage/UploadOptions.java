/*
 * Stand-in for Qiniu Android SDK's UploadOptions (com.qiniu.android.storage): a plain stand-in, the optional settings
 * of one upload: extra form fields, the file's MIME type, whether to send its CRC32, the progress handler and the
 * cancellation signal (each may be null / false).
 */
package com.qiniu.android.storage;

import java.util.Map;

public final class UploadOptions {

	final Map<String, String> params;
	final String mimeType;
	final boolean checkCrc;
	final UpProgressHandler progressHandler;
	final UpCancellationSignal cancellationSignal;

	public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
			UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
		this.params = params;
		this.mimeType = mimeType;
		this.checkCrc = checkCrc;
		this.progressHandler = progressHandler;
		this.cancellationSignal = cancellationSignal;
	}
}
