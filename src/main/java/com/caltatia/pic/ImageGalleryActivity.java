/*
 * Shows the images of one media bucket as a grid of square thumbnails and returns the tapped
 * image's data path to the caller. onCreate reads the bucket id from the intent, sizes thumbnails
 * so three fit across the screen, and sets up an ImageFetcher with a cache. It then starts a
 * background thread that queries the images and hands them to the adapter on the UI thread through
 * mHandler. The adapter's column count is set once from the grid's measured width, and its padding
 * choices depend on it.
 */
package com.caltatia.pic;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltatia.pic.gallery.Image;
import com.caltatia.pic.gallery.ImageCache;
import com.caltatia.pic.gallery.ImageFetcher;
import com.caltatia.pic.gallery.ImageList;
import com.caltatia.pic.gallery.ImageManager;
import com.caltatia.pic.gallery.RecyclingImageView;
import com.caltatia.pic.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ImageGalleryActivity extends Activity {
	private String bucket_id;
	public static final String KEY_BUCKET_ID = "bucket_id";
	private static final String IMAGE_CACHE_DIR = "thumbs";

	private int mImageThumbSize;
	private int mImageThumbSpacing;
	private LocalImageAdpater localImageAdapter;
	private GridView glCover;
	Handler mHandler = new Handler();
	private ImageFetcher mImageFetcher;
	private ImageButton btnBack;
	private TextView tvTitle;
	private Activity activity;
	private boolean isEditTrip;
	public static final String KEY_IMAGE = "image";
	public static final String KEY_IS_EDIT_TRIP = "isEditTrip";
	public static final String KEY_SELECT_IMAGES = "select_images";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chose_local_image_activity);
		analysisIntent();
		mImageThumbSize = getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_size);
		mImageThumbSpacing = getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_spacing);
		findView();
		bindEvent();
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				this, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.15f); // Set memory cache to 15%
													// of app memory

		// The ImageFetcher takes care of loading images into our ImageView
		// children asynchronously
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		// Three thumbnails with four gaps fill the screen width: at 1080 px wide with 6 px
		// spacing, (1080 - 24) / 3 = 352 px per side.
		mImageThumbSize = (width - mImageThumbSpacing * 4) / 3;
		mImageFetcher = new ImageFetcher(this, mImageThumbSize);
		mImageFetcher.setLoadingImage(R.drawable.photo_placeholder);
		// The fetcher and its cache must exist before startWorker, because the worker's posted
		// update is what first makes getView call mImageFetcher.loadImage.
		mImageFetcher.addImageCache(mImageThumbSize, mImageThumbSize,
				cacheParams);

		startWorker();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets fetch tasks run again after onPause, and redraws the grid so getView requests the
		// thumbnails again.
		mImageFetcher.setExitTasksEarly(false);
		localImageAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Work paused by a fling is released before tasks are told to exit early, and then the
		// cache is flushed while the activity goes to the background.
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageFetcher.clearCache();
		System.gc();
	}

	/**
	 * 设置各button事件 ImageGalleryActivity
	 */
	private void bindEvent() {
		glCover.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItem returns null, so the image is taken from imageList by position; the
				// caller gets the path under the "data" extra with RESULT_OK.
				Image image=localImageAdapter.imageList.get(position);
				String path=image.getDataPath();
				System.out.println(path);
				Intent intent=new Intent();
				intent.putExtra("data", path);
				setResult(RESULT_OK,intent);
				finish();
			}
		});

		glCover.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Runs on every layout pass but only acts while the column count is still
						// 0: a grid 1080 px wide with 352 + 6 px per cell gives 1080 / 358 = 3
						// columns; a width of 0 gives 0, which leaves the count unset for a later
						// pass.
						if (localImageAdapter.getNumColumns() == 0) {
							final int numColumns = (int) Math
									.floor(glCover.getWidth()
											/ (mImageThumbSize + mImageThumbSpacing));
							if (numColumns > 0) {
								localImageAdapter.setNumColumns(numColumns);
							}
						}
					}
				});

		glCover.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView gv, int scrollState) {
				// Thumbnail loading is paused only while flinging and resumes on idle or touch
				// scrolling.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mImageFetcher.setPauseWork(true);
				} else {
					mImageFetcher.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView gv, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes without calling setResult, so the caller receives the activity's
				// default result, RESULT_CANCELED.
				activity.finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void startWorker(){
		// One worker thread is started per onCreate; it queries the media store off the UI thread.
		Thread mWorkerThread = new Thread("GalleryPicker Worker") {
			@Override
			public void run() {
				workerRun();
			}
		};
		mWorkerThread.start();
	}
	
	/**
	 * 线程执行送程
	 */
	private void workerRun() {
		ImageList allImages = createImageList(1,
				bucket_id, getContentResolver());
		// The images are copied into a local list on this thread; the adapter's own list is only
		// changed inside the posted runnable, on the thread that owns mHandler.
		int len = allImages.getCount();
		final List<Image> images = new ArrayList<Image>();
		for (int i = 0; i < len; i++) {
			Image image = allImages.getImageAt(i);
			images.add(image);
		}

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				localImageAdapter.imageList.addAll(images);
				localImageAdapter.updateDisplay();
			}
		});
		// The cursor is closed once every Image has been taken from it; the posted runnable only
		// uses the copied list.
		allImages.getCursor().close();
	}

	private ImageList createImageList(int acceptedTypes, String bucket_id,
			ContentResolver res) {
		return ImageManager.makeImageList(res, ImageManager.DataLocation.ALL, acceptedTypes, 2,
				bucket_id);
	}

	private void analysisIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			// bucket_id stays null if the extra is absent, and isEditTrip defaults to false.
			bucket_id = intent.getStringExtra(KEY_BUCKET_ID);
			isEditTrip=intent.getBooleanExtra(KEY_IS_EDIT_TRIP, false);
		}
	}

	private void findView() {
		glCover = (GridView) findViewById(R.id.glLocalImage);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("选择照片");
		localImageAdapter = new LocalImageAdpater();
		glCover.setAdapter(localImageAdapter);
		activity = this;
	}

	private class LocalImageAdpater extends BaseAdapter {
		private List<Image> imageList = new ArrayList<Image>();
		/**
		 * Stays 0 until the global layout listener sets it; while it is 0, no item gets the
		 * first-row padding.
		 */
		private int mNumColumns = 0;
		private int paddingTop;
		private int paddingBottom;
		private int paddingLeft;
		private int paddingRight;
		private SparseBooleanArray selection = new SparseBooleanArray();
		private ViewHolder holder;

		public LocalImageAdpater() {
		}

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.item_local_image_gridview, null);
				holder = new ViewHolder();
				holder.ivPhoto = (RecyclingImageView) convertView
						.findViewById(R.id.ivPhoto);
				holder.rlCheck = (RelativeLayout) convertView
						.findViewById(R.id.rlCheck);
				convertView.setTag(holder);
				// Takes the base padding from the first inflated cell; if the layout's top padding
				// is 0, this re-reads the same values on each inflation.
				if (paddingTop == 0) {
					paddingLeft = convertView.getPaddingLeft();
					paddingRight = convertView.getPaddingRight();
					paddingTop = convertView.getPaddingTop();
					paddingBottom = convertView.getPaddingBottom();
				}
				// Forces the photo and its check overlay to the computed square size, whatever the
				// item layout declares.
				holder.ivPhoto.getLayoutParams().height = mImageThumbSize;
				holder.ivPhoto.getLayoutParams().width = mImageThumbSize;
				holder.rlCheck.getLayoutParams().height = mImageThumbSize;
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Padding is set on every call because cells are recycled. The first row gets extra
			// top spacing, and items near the end get bottom spacing: with 10 images and 3
			// columns, position 9 gives 10 - 9 = 1 < 2, but position 8 gives 2, which is not less
			// than 2.
			if (position < mNumColumns) {
				convertView.setPadding(paddingLeft, mImageThumbSpacing,
						paddingRight, paddingBottom);
			} else if ((imageList.size() - position) < (mNumColumns - 1)) {
				convertView.setPadding(paddingLeft, paddingTop, paddingRight,
						mImageThumbSpacing);
			} else {
				convertView.setPadding(paddingLeft, paddingTop, paddingRight,
						paddingBottom);
			}
			Image image = imageList.get(position);
			Logger.e("position = " + position);
			if (image != null) {
				mImageFetcher.loadImage(image.mId, holder.ivPhoto);
			}
			// The overlay's visibility is set in both branches so a recycled cell does not keep
			// the previous item's check mark.
			boolean isSeleted = selection.get(position, false);
			if (isSeleted) {
				holder.rlCheck.setVisibility(View.VISIBLE);
			} else {
				holder.rlCheck.setVisibility(View.GONE);
			}
			return convertView;
		}

		public void updateDisplay() {
			notifyDataSetChanged();
		}

		/**
		 * 获取选中的Item的photoInfo
		 */
		public ArrayList<Image> getSelectedImageInfo() {
			// Walks the sparse array's entries in ascending key order, keeps those marked true,
			// and uses each key as a position in imageList.
			ArrayList<Image> selectedImage = new ArrayList<Image>();
			int count = selection.size();
			for (int i = 0; i < count; i++) {
				if (selection.valueAt(i)) {
					int position = selection.keyAt(i);
					Image photoInfo = imageList.get(position);
					selectedImage.add(photoInfo);
				}
			}
			return selectedImage;
		}

		public void setNumColumns(int numColumns) {
			mNumColumns = numColumns;
		}

		public int getNumColumns() {
			return mNumColumns;
		}

		private class ViewHolder {
			RecyclingImageView ivPhoto;
			RelativeLayout rlCheck;
		}
	}
}
