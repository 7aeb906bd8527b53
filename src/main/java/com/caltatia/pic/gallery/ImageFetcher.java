/*
 * Loads gallery thumbnails off the main thread. loadImage tags the ImageView with the key and
 * shows a memory-cached bitmap at once. Otherwise it shows the loading image and queues a task on
 * a shared pool. The task waits while work is paused, looks up the file path by _ID, decodes a
 * scaled copy, caches it, and posts it to the main thread. There the bitmap is set only if the
 * view still carries the key. Bitmaps are cached only after addImageCache has been called.
 */
package com.caltatia.pic.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 在后台线程按 MediaStore 的图片 id 读出文件，缩放到缩略图大小后显示到 ImageView
 */
public class ImageFetcher {

	/**
	 * The pool is static, so every ImageFetcher shares the same two threads; the threads are
	 * daemon threads, so they do not hold up JVM exit.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ImageFetcher");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final ContentResolver mResolver;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Object mPauseWorkLock = new Object();
	private int mImageWidth;
	private int mImageHeight;
	private int mLoadingImage;
	private ImageCache mImageCache;
	/**
	 * volatile because the main thread writes it and pool threads read it outside the lock;
	 * mPauseWork is only touched under mPauseWorkLock.
	 */
	private volatile boolean mExitTasksEarly = false;
	private boolean mPauseWork = false;

	public ImageFetcher(Context context, int imageSize) {
		mResolver = context.getContentResolver();
		mImageWidth = imageSize;
		mImageHeight = imageSize;
	}

	/** 加载过程中显示的图片 */
	public void setLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	public void addImageCache(int width, int height, ImageCache.ImageCacheParams cacheParams) {
		mImageWidth = width;
		mImageHeight = height;
		mImageCache = new ImageCache(cacheParams);
	}

	/**
	 * 把图片 data（MediaStore 的 _ID）的缩略图显示到 imageView
	 */
	public void loadImage(final Object data, final ImageView imageView) {
		final String key = String.valueOf(data);
		// A reused view gets a new tag here, so a task still running for its old key finds a
		// mismatch and drops its bitmap.
		imageView.setTag(key);
		Bitmap cached = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (mLoadingImage != 0) {
			imageView.setImageResource(mLoadingImage);
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (mPauseWorkLock) {
					// The wait is in a loop so the condition is checked again after every wake-up;
					// an interrupt ends the task without loading.
					while (mPauseWork && !mExitTasksEarly) {
						try {
							mPauseWorkLock.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
				if (mExitTasksEarly) {
					return;
				}
				// A null path or a failed decode yields null, and the task ends without touching
				// the view.
				final Bitmap bitmap = decodeSampledBitmap(queryPath(key), mImageWidth, mImageHeight);
				if (bitmap == null) {
					return;
				}
				if (mImageCache != null) {
					mImageCache.addBitmapToCache(key, bitmap);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// 列表项已被复用显示别的图片时不再设置
						if (!mExitTasksEarly && key.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/** 滑动时暂停加载 */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork) {
				// Waking all waiters lets every paused task continue at once.
				mPauseWorkLock.notifyAll();
			}
		}
	}

	/** 页面不可见时放弃还没完成的加载 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
		// Unpausing as well wakes waiting tasks, so they see the exit flag and return without
		// decoding.
		setPauseWork(false);
	}

	/** 只有内存缓存，没有要写出的内容 */
	public void flushCache() {
	}

	public void clearCache() {
		if (mImageCache != null) {
			mImageCache.clearCache();
		}
	}

	/** 按 _ID 查图片文件的路径 */
	private String queryPath(String id) {
		Cursor cursor = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA },
				MediaStore.Images.Media._ID + " = ?", new String[] { id }, null);
		if (cursor == null) {
			return null;
		}
		try {
			int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
			int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			while (cursor.moveToNext()) {
				// The first row whose _ID matches gives the path; with no match the method returns
				// null.
				if (id.equals(cursor.getString(idColumn))) {
					return cursor.getString(dataColumn);
				}
			}
		} finally {
			// The finally block closes the cursor on the early return as well.
			cursor.close();
		}
		return null;
	}

	/** 按目标大小取 2 的幂缩小解码 */
	private static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// The sample size doubles while both halved sides stay at or above the target; a 4000×3000
		// image with a 200 target stops at 8, decoding about 500×375.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
