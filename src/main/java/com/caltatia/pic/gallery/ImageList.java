/*
 * Wraps a MediaStore cursor and turns its rows into Image objects by position.
 */
package com.caltatia.pic.gallery;

import android.database.Cursor;
import android.provider.MediaStore;

/**
 * 一组图片，由 ImageManager 查询 MediaStore 得到的游标
 */
public class ImageList {

	private final Cursor mCursor;

	public ImageList(Cursor cursor) {
		mCursor = cursor;
	}

	public Cursor getCursor() {
		return mCursor;
	}

	public int getCount() {
		return mCursor.getCount();
	}

	/** 第 i 张图片，游标停在该行 */
	public Image getImageAt(int i) {
		// Moves the cursor, so callers can read other columns of row i afterwards; i must lie in
		// 0..getCount()-1.
		mCursor.moveToPosition(i);
		long id = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media._ID));
		String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
		return new Image(id, path);
	}
}
