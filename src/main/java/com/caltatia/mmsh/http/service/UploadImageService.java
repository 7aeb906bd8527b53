/*
 * Handles image upload for the app, as a lazily created singleton. getToken asks the backend for a
 * storage upload token and an image domain. uploadFileAndListener then puts a file to Qiniu
 * storage under a name Qiniu chooses and reports a full URL. Callers must obtain a token before
 * uploading, since upload takes it as an argument. getimage and compressImage downscale and
 * recompress a bitmap independently of the upload path.
 */
package com.caltatia.mmsh.http.service;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.volley.RequestParams;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 图片上传：向服务器取七牛上传凭证，上传文件到七牛，以及上传前的图片缩放压缩
 */
public class UploadImageService {
	/**
	 * Private so the holder class gives the only instance.
	 */
	private UploadImageService() {
	}

	public static UploadImageService getInstance() {
		return IntanceHolder.INSTANCE;
	}

	/**
	 * The holder is initialised on the first getInstance call, and JVM class initialisation makes
	 * that creation happen once across threads.
	 */
	private static class IntanceHolder {
		private final static UploadImageService INSTANCE = new UploadImageService();
	}

	/** 取得上传凭证的回调 */
	public interface onSucessListener {
		void onSucess(String token, String domain);

		void onError();
	}

	/** 上传的回调，key 为调用者传入的 key（主线程） */
	public interface onAllSucessListener {
		void onSucess(String key, String url);

		void onProgress(String key, String path, double percent);

		void onAllError();
	}

	/**
	 * A single UploadManager is shared by every upload made through this instance.
	 */
	private final UploadManager uploadManager = new UploadManager();

	/**
	 * 获取七牛上传凭证(uptoken)与图片域名(domain)
	 */
	public void getToken(Activity activity, final onSucessListener listener) {
		// Identifies the logged-in business account to the backend.
		RequestParams params = new RequestParams();
		params.put("bcId", UserManager.getUserObj().getString("bcId"));
		params.put("bcType", UserManager.getUserObj().getString("bcType"));
		PublicService.getInstance().doObjectRequest(activity, params,
				"https://bservice.example/api/mmdzg/comm/getUploadToken", new JsonObjectListener() {
					@Override
					public void onJsonObject(JSONObject result) {
						listener.onSucess(result.getString("uptoken"), result.getString("domain"));
					}

					@Override
					public void onObjError() {
						listener.onError();
					}
				});
	}

	/**
	 * 上传文件到七牛（由七牛生成文件名）；成功时 url = host + 七牛返回的 key
	 *
	 * @param host 图片域名，传 "" 时 url 即七牛的 key
	 * @param key  调用者的标识，原样回传
	 */
	public void uploadFileAndListener(final String host, final String key, String token, final String path,
			final onAllSucessListener listener) {
		// The progress handler ignores Qiniu's key and reports the caller's key and path, so
		// callers can match progress to their own request.
		UploadOptions options = new UploadOptions(null, null, false, new UpProgressHandler() {
			@Override
			public void progress(String qiniuKey, double percent) {
				listener.onProgress(key, path, percent);
			}
		}, null);
		// A null key lets Qiniu name the file. The URL is built from the key in the response, so
		// host "h/" and key "k1" give "h/k1".
		uploadManager.put(new File(path), null, token, new UpCompletionHandler() {
			@Override
			public void complete(String qiniuKey, ResponseInfo info, org.json.JSONObject response) {
				// Success needs an OK status, a body, and a non-empty key; anything else,
				// including a network failure, goes to onAllError.
				if (info.isOK() && response != null && response.optString("key").length() > 0) {
					listener.onSucess(key, host + response.optString("key"));
				} else {
					listener.onAllError();
				}
			}
		}, options);
	}

	/**
	 * 按 480x800 缩小采样读取图片，再压缩
	 */
	public Bitmap getimage(String srcPath) {
		// The first decode reads only the dimensions and the second decodes with a sample size.
		// For example, 1920x1080 is landscape and wider than 480, giving (int)(1920/480) = 4;
		// 1080x1920 is portrait and taller than 800, giving (int)(1920/800) = 2. An image within
		// 480x800 keeps 1.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		opts.inJustDecodeBounds = false;
		int w = opts.outWidth;
		int h = opts.outHeight;
		float hh = 800f;
		float ww = 480f;
		int be = 1;
		if (w >= h && w > ww) {
			be = (int) (w / ww);
		} else if (w < h && h > hh) {
			be = (int) (h / hh);
		}
		// Keeps the sample size at least 1.
		if (be <= 0) {
			be = 1;
		}
		opts.inSampleSize = be;
		return compressImage(BitmapFactory.decodeFile(srcPath, opts));
	}

	/**
	 * 质量压缩到 100KB 以内
	 */
	public Bitmap compressImage(Bitmap image) {
		// A failed decode in getimage arrives here as null and passes straight through.
		if (image == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		// Quality starts at 100 and drops by 10 while the JPEG exceeds 100 KB, stopping at 10 even
		// if it is still larger. The KB test uses integer division, so anything under 103424 bytes
		// counts as 100 and stops the loop.
		while (baos.toByteArray().length / 1024 > 100 && options > 10) {
			baos.reset();
			options -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		// Re-decoding carries the JPEG loss into the bitmap, but the pixel dimensions stay the
		// same.
		return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
	}
}
