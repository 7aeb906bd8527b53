/*
 * Shows remote images in an ImageView through the Universal Image Loader singleton, using a
 * default drawable while loading, on failure and for an empty URI. Each method builds fresh
 * options per call, with disk caching, EXIF orientation and ARGB_8888 bitmaps. The methods differ
 * in empty-URL handling, listener support and placeholder image.
 */
package com.caltatia.mmsh.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.caltatia.mmsh.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderUtil {
	/**
	 * There is no empty check here, so a null or empty url is passed to the loader, which shows
	 * the empty-URI drawable.
	 */
	public static void setLoadImage(final ImageView v, String url, final Object tag ){
		DisplayImageOptions options = new DisplayImageOptions.Builder()  
		.showImageForEmptyUri(R.drawable.img_indeximage_default)
		.showImageOnFail(R.drawable.img_indeximage_default).
		showImageOnLoading(R.drawable.img_indeximage_default)
		.resetViewBeforeLoading()  
		.cacheOnDisc()  
		.resetViewBeforeLoading(true)  
		.cacheOnDisk(true)  
		.considerExifParams(true)  
		.bitmapConfig(Bitmap.Config.ARGB_8888) 
		.build(); 
		ImageLoader.getInstance().displayImage(url, v, options);
	}

	/**
	 * An empty or null url skips the loader and sets the default drawable directly.
	 */
	public static void setLoadImage(final ImageView v, String url, final Object tag ,int w){
		
		if(!TextUtils.isEmpty(url)){
			DisplayImageOptions options = new DisplayImageOptions.Builder()  
			.showImageForEmptyUri(R.drawable.img_indeximage_default)
			.showImageOnFail(R.drawable.img_indeximage_default).
			showImageOnLoading(R.drawable.img_indeximage_default)
			.resetViewBeforeLoading()  
			.cacheOnDisc()  
			.resetViewBeforeLoading(true)  
			.cacheOnDisk(true)  
			.considerExifParams(true)  
			.bitmapConfig(Bitmap.Config.ARGB_8888) 
			.build(); 
			
			ImageLoader.getInstance().displayImage(url, v, options);
			
		}else{
			v.setImageResource(R.drawable.img_indeximage_default);
		}
	}

	/**
	 * When url is empty, call must be non-null: the else branch calls it with a null bitmap.
	 */
	public static void setLoadImageCall(final ImageView v, String url, final Object tag ,ImageLoadingListener call){
		if(!TextUtils.isEmpty(url)){
			DisplayImageOptions options = new DisplayImageOptions.Builder()  
			.showImageForEmptyUri(R.drawable.img_indeximage_default)
			.showImageOnFail(R.drawable.img_indeximage_default).
			showImageOnLoading(R.drawable.img_indeximage_default)
			.resetViewBeforeLoading()  
			.cacheOnDisc()  
			.resetViewBeforeLoading(true)  
			.cacheOnDisk(true)  
			.considerExifParams(true)  
			.bitmapConfig(Bitmap.Config.ARGB_8888) 
			.build(); 
			
			ImageLoader.getInstance().displayImage(url, v, options,call);
			
		}else{
			v.setImageResource(R.drawable.img_indeximage_default);
			// The listener is told loading completed even though no image was fetched. Callers
			// must accept a null bitmap, and this url is empty or null.
			call.onLoadingComplete(url, v, null);
		}
	}

	/**
	 * Same flow as the w overload, but uses the avatar drawable as placeholder, failure and empty
	 * image.
	 */
	public static void setLoadAvatarImage(final ImageView v, String url, final Object tag ){

		if(!TextUtils.isEmpty(url)){
			DisplayImageOptions options = new DisplayImageOptions.Builder()  
			.showImageForEmptyUri(R.drawable.default_avator_img)
			.showImageOnFail(R.drawable.default_avator_img).
			showImageOnLoading(R.drawable.default_avator_img)
			.resetViewBeforeLoading()  
			.cacheOnDisc()  
			.resetViewBeforeLoading(true)  
			.cacheOnDisk(true)  
			.considerExifParams(true)  
			.bitmapConfig(Bitmap.Config.ARGB_8888) 
			.build(); 
			ImageLoader.getInstance().displayImage(url, v, options);
		}else{
			v.setImageResource(R.drawable.default_avator_img);
		}
	}
}
