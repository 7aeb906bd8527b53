/*
 * Keeps thumbnail bitmaps in an LruCache keyed by string and sized in kilobytes; nothing is
 * written to disk.
 */
package com.caltatia.pic.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 缩略图的内存缓存
 */
public class ImageCache {

	private final LruCache<String, Bitmap> mMemoryCache;

	public ImageCache(ImageCacheParams params) {
		mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counted in KB to match memCacheSize; the floor of 1 stops a bitmap under 1 KB
				// from counting as 0.
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		mMemoryCache.put(key, bitmap);
	}

	public void clearCache() {
		mMemoryCache.evictAll();
	}

	/**
	 * 缓存参数；只有内存缓存，不写磁盘，所以不用目录名
	 */
	public static class ImageCacheParams {

		/** 内存缓存大小，单位 KB */
		public int memCacheSize = 5 * 1024;

		public ImageCacheParams(Context context, String diskCacheDirectoryName) {
		}

		/** 按应用可用内存的比例设置内存缓存大小 */
		public void setMemCacheSizePercent(float percent) {
			// Example: percent 0.25 with a 64 MB heap gives 16384 KB; this must run before the
			// ImageCache is built, as the size is read there.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}
