/*
 * Decodes a local image in two passes: first bounds only, then pixels at a power-of-two sample
 * size. Example: 4000x3000 with w = h = 1000 stops at sample 4, giving 1000x750.
 */
package com.caltatia.mmsh.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片解码
 */
public class ImageUtil {

	/**
	 * 按比例缩小解码本地图片，结果不超过 w x h
	 */
	public static Bitmap getBitmapBySDCardPath(String path, int h, int w) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// The arguments arrive height first, then width.
		while (opts.outWidth / sample > w || opts.outHeight / sample > h) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
