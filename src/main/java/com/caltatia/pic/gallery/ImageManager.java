/*
 * Builds the MediaStore external-images query behind an ImageList: an optional album filter, four
 * fixed columns and date order.
 */
package com.caltatia.pic.gallery;

import android.content.ContentResolver;
import android.provider.MediaStore;

/**
 * 从 MediaStore 查询图片
 */
public class ImageManager {

	/** 图片所在的存储位置 */
	public enum DataLocation {
		ALL
	}

	/** 查询时取的列：图片 id、路径和所在相册 */
	private static final String[] PROJECTION = new String[] {
			MediaStore.Images.Media._ID,
			MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.BUCKET_ID,
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME };

	/**
	 * @param inclusion 只有图片（1）
	 * @param sort 1 按时间升序，2 按时间降序
	 * @param bucketId 相册 id，null 为所有图片
	 */
	public static ImageList makeImageList(ContentResolver cr, DataLocation location, int inclusion, int sort,
			String bucketId) {
		String selection = null;
		String[] selectionArgs = null;
		// The id goes in as a bound argument rather than into the selection text.
		if (bucketId != null) {
			selection = MediaStore.Images.Media.BUCKET_ID + " = ?";
			selectionArgs = new String[] { bucketId };
		}
		// Any sort other than 1 means descending; _ID breaks ties between images with the same
		// DATE_ADDED. Example: sort 2 gives "date_added DESC, _id DESC".
		String order = sort == 1 ? " ASC" : " DESC";
		String sortOrder = MediaStore.Images.Media.DATE_ADDED + order + ", " + MediaStore.Images.Media._ID + order;
		return new ImageList(cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection,
				selectionArgs, sortOrder));
	}
}
