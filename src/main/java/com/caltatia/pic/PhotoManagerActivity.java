/*
 * Lists the device's image albums, opens ImageGalleryActivity for the tapped one and passes the
 * chosen path back to its caller. onCreate sets up a thumbnail ImageFetcher, fills mItems once
 * through loadAlbums and binds them to the list; the adapter and click handler both index mItems
 * by position. A gallery result is copied into a new Intent under "data" and returned with code
 * 600; other results leave this screen open.
 */
package com.caltatia.pic;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caltatia.pic.gallery.Image;
import com.caltatia.pic.gallery.ImageCache;
import com.caltatia.pic.gallery.ImageFetcher;
import com.caltatia.pic.gallery.ImageList;
import com.caltatia.pic.gallery.ImageManager;
import com.caltatia.pic.gallery.RecyclingImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册列表：按相册（bucket）分组列出 MediaStore 中的图片，点击进入 ImageGalleryActivity 选一张，
 * 选中的路径以 setResult(600, "data") 返回
 */
public class PhotoManagerActivity extends Activity {

	private static final int REQUEST_GALLERY = 1;
	private static final int RESULT_PHOTO = 600;

	/**
	 * Position 0 is the all-images entry when any image exists, followed by one entry per album.
	 */
	private final List<Item> mItems = new ArrayList<Item>();
	private ImageFetcher mImageFetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_manager);
		int size = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		mImageFetcher = new ImageFetcher(this, size);
		mImageFetcher.setLoadingImage(R.drawable.photo_placeholder);
		// The params keep their default 5120 KB memory cache; the directory name is not used.
		mImageFetcher.addImageCache(size, size, new ImageCache.ImageCacheParams(this, "albums"));

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadAlbums();
		ListView listView = (ListView) findViewById(R.id.lvAlbum);
		listView.setAdapter(new AlbumAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Item item = mItems.get(position);
				Intent intent = new Intent(PhotoManagerActivity.this, ImageGalleryActivity.class);
				if (item.needsBucketId()) {
					intent.putExtra(ImageGalleryActivity.KEY_BUCKET_ID, item.mBucketId);
				}
				startActivityForResult(intent, REQUEST_GALLERY);
			}
		});
	}

	/** 查询所有图片，按相册分组；第一项为"所有图片" */
	private void loadAlbums() {
		// Sort 2 orders newest first by DATE_ADDED, then _ID, over all albums.
		ImageList all = ImageManager.makeImageList(getContentResolver(), ImageManager.DataLocation.ALL, 1, 2, null);
		Cursor cursor = all.getCursor();
		Map<String, Image> covers = new LinkedHashMap<String, Image>();
		Map<String, String> names = new HashMap<String, String>();
		Map<String, Integer> counts = new HashMap<String, Integer>();
		int total = all.getCount();
		for (int i = 0; i < total; i++) {
			// getImageAt moves the shared cursor to row i, so the bucket columns read next belong
			// to the same image.
			Image image = all.getImageAt(i);
			String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
			// Rows come newest first, so each album's cover is its newest image and albums keep
			// the order of their newest image. Example: rows in buckets A, B, A give A then B,
			// with counts A=2 and B=1.
			if (!covers.containsKey(bucketId)) {
				covers.put(bucketId, image);
				names.put(bucketId, cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
				counts.put(bucketId, 0);
			}
			counts.put(bucketId, counts.get(bucketId) + 1);
		}
		if (total > 0) {
			mItems.add(new Item(Item.TYPE_ALL_IMAGES, null, "所有图片", all.getImageAt(0), total));
		}
		for (Map.Entry<String, Image> entry : covers.entrySet()) {
			String bucketId = entry.getKey();
			mItems.add(new Item(Item.TYPE_NORMAL_FOLDERS, bucketId, names.get(bucketId), entry.getValue(),
					counts.get(bucketId)));
		}
		// Closing here means the ImageList can't be read after loading.
		cursor.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The gallery must answer RESULT_OK, while this screen answers with 600, which callers
		// must check for.
		if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK && data != null) {
			Intent intent = new Intent();
			intent.putExtra("data", data.getStringExtra("data"));
			setResult(RESULT_PHOTO, intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mImageFetcher.clearCache();
	}

	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PhotoManagerActivity.this).inflate(R.layout.item_photo_album,
						parent, false);
			}
			Item item = mItems.get(position);
			RecyclingImageView cover = (RecyclingImageView) convertView.findViewById(R.id.ivAlbumCover);
			mImageFetcher.loadImage(item.mImage.mId, cover);
			((TextView) convertView.findViewById(R.id.tvAlbumName)).setText(item.mName);
			((TextView) convertView.findViewById(R.id.tvAlbumCount)).setText(String.valueOf(item.mCount));
			return convertView;
		}
	}
}
