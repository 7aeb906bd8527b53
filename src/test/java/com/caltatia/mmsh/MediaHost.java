/*
 * Holds an in-memory image table that tests fill through add or call, and answers queries on it
 * with a cursor of id, path, album id, album name and date-added columns. path turns a content uri
 * back into its file path by row id. Inserts, updates and deletes change nothing.
 */
package com.caltatia.mmsh;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The device's MediaStore, as the host gives it: a table of pictures that the camera's files are scanned into. */
public class MediaHost extends ContentProvider {

	/**
	 * Static, so the rows outlive any one provider instance, and onCreate empties them. Each row's
	 * five values line up with the five query columns.
	 */
	private static final List<Object[]> rows = new ArrayList<Object[]>();

	/** Adds a picture file to the store, in an album, and returns its uri. */
	public static Uri add(File file, String bucketId, String bucketName) {
		// Ids start at 1 and follow insertion order. The same number also fills the date column,
		// so the third picture added is also the newest.
		long id = rows.size() + 1;
		rows.add(new Object[]{id, file.getAbsolutePath(), bucketId, bucketName, id});
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
	}

	public static String path(Uri uri) {
		// Subtracts 1 because ids start at 1: id 2 reads list entry 1.
		return (String) rows.get((int) ContentUris.parseId(uri) - 1)[1];
	}

	@Override
	public boolean onCreate() {
		rows.clear();
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		// Ignores the method name and files the picture at path arg under the camera album.
		out.putParcelable(android.content.Intent.EXTRA_STREAM, add(new File(arg), "camera", "Camera"));
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};
		MatrixCursor c = new MatrixCursor(columns);
		for (Object[] row : rows) {
			// Only two selection forms can match: one starting with the album-id column, compared
			// with args[0], and one starting with the id column, compared as text. A null
			// selection returns every row, and any other selection returns none.
			boolean match = selection == null
					|| selection.startsWith(MediaStore.Images.Media.BUCKET_ID) && row[2].equals(args[0])
					|| selection.startsWith(MediaStore.Images.Media._ID) && String.valueOf(row[0]).equals(args[0]);
			if (match) {
				c.addRow(row);
			}
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
