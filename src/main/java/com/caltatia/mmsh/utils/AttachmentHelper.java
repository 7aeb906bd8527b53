/*
 * Launches camera, crop and file-picker screens and turns their results into local file paths.
 * Capture and crop share two fixed temp files in the external DCIM/Camera folder: openNewCamera
 * has the camera write to the source file that photoImgUri points at, cropImageUri hands that Uri
 * to ClipPictureActivity with the crop file as output, and checkFile deletes both. getPhoto is
 * meant for onActivityResult and picks its handling by request code: camera shots and oversized
 * crops are decoded at half size, turned upright from their EXIF tag and saved as recompressed
 * JPEG under a timestamped name, while album picks are resolved to a path through MediaStore.
 */
package com.caltatia.mmsh.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.caltatia.mmsh.config.Config;
import com.caltatia.mmsh.config.Constant;
import com.pmmq.pmmqproject.ui.picture.clip.ClipPictureActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * 文件助手
 */
@SuppressLint("NewApi")
public class AttachmentHelper {
	/**
	 * Request codes that getPhoto switches on, so their values must stay distinct.
	 */
	public static final int GET_PHOTO_FROM_CAMERA = 257;
	public static final int GET_PHOTO_FROM_ALUBM = 258;
	public static final int GET_FILE_FROM_SDCARD = 259;
	public static final int GET_PHOTO_FROM_CROP = 260;
	public static final int GET_PIC_FROM_CUSTOM_GALLERY = 2000;

	/**
	 * Output file of every crop; getPhoto and checkPicExist read it from here.
	 */
	private static final String CAMERAOUTPATH = Environment
			.getExternalStorageDirectory() + "/DCIM/Camera/tmp.png";

	/**
	 * Camera capture target, which is also the crop source through photoImgUri.
	 */
	private static final String CAMERAOUTPATH_SRC = Environment
			.getExternalStorageDirectory() + "/DCIM/Camera/tmp_src.png";

	private static final String PHOTODIR = Environment
			.getExternalStorageDirectory() + "/DCIM/Camera/";

	/**
	 * Square crop sizes that cropImageUri picks between by screen width.
	 */
	public final static int[] CAMERA_IMG_WIDTH_HEIGHT = { 1000, 1000 };

	public final static int[] CAMERA_IMG_WIDTH_HEIGHT_XHDPI = { 640, 640 };

	/**
	 * Built once at class load and shared by openNewCamera, cropImageUri and getPhotoImgUri, so
	 * all three refer to the same source file.
	 */
	private static Uri photoImgUri = Uri.fromFile(new File(
			CAMERAOUTPATH_SRC));

	/**
	 * 打开拍照。
	 * 
	 */
	@Deprecated
	private static void openCamera(Activity activity) {
		File photoImgFile = null;
		String outFilePath = AttachmentHelper.CAMERAOUTPATH_SRC;
		photoImgFile = new File(outFilePath);
		openCamera(activity, photoImgFile);
	}

	/**
	 * 拍照。
	 * 
	 * @param outFilePath
	 */
	@Deprecated
	private static void openCamera(Activity activity, String outFilePath) {
		File photoImgFile = null;
		photoImgFile = new File(outFilePath);
		openCamera(activity, photoImgFile);
	}

	/**
	 * 打开拍照。
	 * 
	 * @param photoImgFile
	 */
	@Deprecated
	private static void openCamera(Activity activity, File photoImgFile) {
		Uri photoImgUri = Uri.fromFile(photoImgFile);
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoImgUri);
		openCameraIntent.putExtra("return-data", true);
		try {
			activity.startActivityForResult(openCameraIntent,
					GET_PHOTO_FROM_CAMERA);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开拍照。
	 */
	public static void openNewCamera(Activity context, Fragment fragment) {
		// Removing the old file first means a cancelled capture does not leave an earlier photo at
		// this path for getPhoto to process again.
		File file = new File(CAMERAOUTPATH_SRC);
		if (file.exists()) {
			file.delete();
		}

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoImgUri);
		// With a fragment the result is delivered to the fragment's onActivityResult, otherwise to
		// the activity's.
		if (fragment != null) {
			fragment.startActivityForResult(intent, GET_PHOTO_FROM_CAMERA);
		} else {
			context.startActivityForResult(intent, GET_PHOTO_FROM_CAMERA);
		}

	}

	/**
	 * 得到屏幕的宽度
	 */
	public static int getScreenWidth(Activity context) {
		// Width in pixels of the default display, as the metrics report it for the current
		// orientation.
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		return mDisplayMetrics.widthPixels;
	}

	/**
	 * 裁剪图片
	 */
	public static void cropImageUri(Activity context, Fragment fragment) {
		// Crops the camera's temp file, so openNewCamera must have finished first.
		cropImageUri(context, fragment, photoImgUri);
	}

	/**
	 * 裁剪图片
	 */
	private static void cropImage(Activity context, Fragment fragment,
			Uri photoImgUri, int width, int hight) {
		Intent intent = new Intent();
		intent.setClass(context, ClipPictureActivity.class);
		// The Uri itself is sent as a Parcelable extra, not a path string, while the output path
		// is always CAMERAOUTPATH whatever the input.
		intent.putExtra("picPath", photoImgUri);
		intent.putExtra("outFilePath", CAMERAOUTPATH);
		intent.putExtra("outWidth", width);
		intent.putExtra("outHeight", hight);
		if (fragment != null) {
			fragment.startActivityForResult(intent, GET_PHOTO_FROM_CROP);
		} else {
			context.startActivityForResult(intent, GET_PHOTO_FROM_CROP);
		}
	}

	/**
	 * 裁剪图片
	 */
	public static void cropImageUri(Activity context, Fragment fragment,
			Uri photoImgUri) {
		// Example: a 1080-pixel-wide screen gets a 1000x1000 crop, a 720-pixel one gets 640x640.
		if (getScreenWidth(context) > 1000) {
			cropImage(context, fragment, photoImgUri,
					CAMERA_IMG_WIDTH_HEIGHT[0], CAMERA_IMG_WIDTH_HEIGHT[1]);
		} else {
			cropImage(context, fragment, photoImgUri,
					CAMERA_IMG_WIDTH_HEIGHT_XHDPI[0],
					CAMERA_IMG_WIDTH_HEIGHT_XHDPI[1]);
		}

	}

	/**
	 * 裁剪宽为屏幕宽度减去2个像素、高为屏幕宽度一半的图片
	 */
	public static void cropSpeicialImageUri(Activity context, Fragment fragment,
			Uri photoImgUri) {
		// Example: with displayWidth 1080 the crop is 1078 wide and 540 high; integer division
		// drops the half for odd widths.
		cropImage(context, fragment, photoImgUri, Config.displayWidth -2,
				Config.displayWidth  / 2);
	}

	/**
	 * 从相册中获取图片
	 */
	@Deprecated
	private static void openAlubm(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoImgUri);
		try {
			activity.startActivityForResult(intent, GET_PHOTO_FROM_ALUBM);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从相册中获取图片
	 */
	@Deprecated
	private static void openAlubm(Fragment fragment) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		try {
			fragment.startActivityForResult(intent, GET_PHOTO_FROM_ALUBM);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检查文件
	 */
	public static void checkFile() {
		// Deletes both temp files; a file that does not exist is simply skipped.
		File file = new File(CAMERAOUTPATH);
		if (file.exists()) {
			file.delete();
		}

		file = new File(CAMERAOUTPATH_SRC);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 打开相册，并且裁剪
	 */
	@Deprecated
	private static Intent handleOpenAlubmAndCrop() {
		Uri photoImgFile = Uri.fromFile(new File(
				AttachmentHelper.CAMERAOUTPATH));
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// Extras for the system crop screen: 1:1 aspect, output size from Constant, and the image
		// written to CAMERAOUTPATH instead of being returned inside the Intent.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX",
				Constant.CAMERA_IMG_WIDTH_HEIGHT[0]);
		intent.putExtra("outputY",
				Constant.CAMERA_IMG_WIDTH_HEIGHT[1]);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("output", photoImgFile);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		return intent;
	}

	/**
	 * 打开相册，并且裁剪
	 */
	@Deprecated
	private static void openAlubmAndCrop(Activity context) {
		Intent intent = handleOpenAlubmAndCrop();
		context.startActivityForResult(intent, GET_PHOTO_FROM_CROP);
	}

	/**
	 * 打开相册，并且裁剪
	 */
	@Deprecated
	private static void openAlubmAndCrop(Fragment fragment) {
		Intent intent = handleOpenAlubmAndCrop();
		fragment.startActivityForResult(intent, GET_PHOTO_FROM_CROP);
	}

	/**
	 * 获取图片的地址
	 */
	public static Uri getPhotoImgUri() {
		return photoImgUri;
	}

	/**
	 * 通过文件管理器选择文件
	 */
	public static void openFileManager(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// Any MIME type is allowed; when no app can handle the chooser a toast is shown instead of
		// letting the exception escape.
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			activity.startActivityForResult(
					Intent.createChooser(intent, "选择文件上传"),
					GET_FILE_FROM_SDCARD);
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(activity, "请安装文件管理器", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 判断裁剪出来的图片是否存在
	 */
	public static boolean checkPicExist() {
		// Checks only the crop output, not the camera source file.
		File temp = new File(AttachmentHelper.CAMERAOUTPATH);
		if (temp.exists()) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 获取图片的地址
	 */
	public static String getPhoto(Activity activity, int requestCode,
			int resultCode, Intent data) {
		// Stays empty for the file-picker code and unknown codes; resultCode is never read, so a
		// cancelled result is handled the same way as a successful one.
		String actualPhotoPath = "";
		switch (requestCode) {
		case AttachmentHelper.GET_PHOTO_FROM_CAMERA:
			Bitmap smallBmp = null;
			// The timestamped path is returned even if decoding or saving threw, so the file there
			// may not have been written.
			File outFile = new File(getCameraOutPath());
			try {
				smallBmp = getSmallBitmap(AttachmentHelper.CAMERAOUTPATH_SRC);
				// Rotation is applied to the pixels before saving because a Bitmap carries no
				// EXIF, so the re-encoded JPEG would lose the orientation tag.
				int degree = readPictureDegree(AttachmentHelper.CAMERAOUTPATH_SRC);
				smallBmp = rotaingImageView(degree, smallBmp);
				saveBitmap2file(smallBmp, outFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Recycled in finally so the pixel memory is freed even when saving fails.
				if (smallBmp != null) {
					smallBmp.recycle();
				}
			}
			actualPhotoPath = outFile.getAbsolutePath();
			break;
		case AttachmentHelper.GET_PHOTO_FROM_ALUBM:
			// Requires a non-null result Intent carrying a content Uri.
			Uri originalUri = data.getData(); // 获得图片的uri

			String[] proj = { MediaStore.Images.Media.DATA };

			// 通过ContentResolver查询图片的文件路径
			Cursor cursor = activity.getContentResolver().query(originalUri,
					proj, null, null, null);
			// Without a cursor the Uri's own path is used; otherwise the DATA column of the first
			// row gives the file path.
			if (cursor == null) {
				actualPhotoPath = originalUri.getPath();
			} else {
				cursor.moveToFirst();
				// 最后根据索引值获取图片路径
				int column_index = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				actualPhotoPath = cursor.getString(column_index);
				// 获取到图片的路径
			}
			break;
		case AttachmentHelper.GET_PHOTO_FROM_CROP:
			File croppedPhoto = new File(AttachmentHelper.CAMERAOUTPATH);
			LogManager.i(" -->> 文件原始size为" + croppedPhoto.length());
			// Limit is 524288 bytes: a 600 KB crop is recompressed into a new timestamped file, a
			// 300 KB crop is returned as is.
			int imageSize = 1024 * 512;// 裁剪后图片超过512k则重新压缩
			long cropSize = croppedPhoto.length();
			if (cropSize > imageSize) {
				LogManager.i(" -->> 重新裁剪小图");
				Bitmap cropBmp = null;
				File cropOutFile = new File(getCameraOutPath());
				try {
					cropBmp = getSmallBitmap(AttachmentHelper.CAMERAOUTPATH);
					int degree = readPictureDegree(AttachmentHelper.CAMERAOUTPATH);
					LogManager.i(" -->> 旋转角度为" + degree);
					cropBmp = rotaingImageView(degree, cropBmp);
					saveBitmap2file(cropBmp, cropOutFile);
					LogManager.i(" -->> 处理后文件大小为" + cropOutFile.length());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (cropBmp != null) {
						cropBmp.recycle();
					}
				}
				actualPhotoPath = cropOutFile.getAbsolutePath();

			} else {
				actualPhotoPath = croppedPhoto.getAbsolutePath();
			}
			break;
		case AttachmentHelper.GET_FILE_FROM_SDCARD:
			break;

		default:
			break;
		}

		return actualPhotoPath;
	}

	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A sample size of 2 halves each side, so a 4000x3000 photo decodes to 2000x1500, a
		// quarter of the pixels.
		opts.inSampleSize = 2;
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, opts);

	}

	public static Bitmap getBitmap(String filePath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A sample size of 0 is treated as 1, so the bitmap returned is at full resolution.
		opts.inSampleSize = 0;
		BitmapFactory.decodeFile(filePath, opts);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, opts);
	}

	/**
	 * 将bitmap对象写到文件中
	 */
	public static void saveBitmap2file(Bitmap bmp, File file_out)
			throws IOException {
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		int quality = 100;
		ByteArrayOutputStream baos = null;
		FileOutputStream fos = null;
		// When external storage is not mounted the method returns without writing and without
		// throwing.
		boolean isMounted = Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState());

		if (!isMounted) {
			return;
		}
		if (!file_out.getParentFile().exists()) {
			file_out.getParentFile().mkdirs();
		}
		// An existing file is deleted first so the write below starts from an empty file.
		if (file_out.exists()) {
			file_out.delete();
		}
		try {
			baos = new ByteArrayOutputStream();
			bmp.compress(format, quality, baos);
			fos = new FileOutputStream(file_out);
			// 超过200k时逐步降低质量重新压缩
			while (baos.toByteArray().length / 1024 > 200) {
				if (quality > 10) {
					baos.reset();
					bmp.compress(format, quality, baos);
					quality -= 20;
				} else {
					break;
				}
			}
			if (fos != null) {
				fos.write(baos.toByteArray());
			}
		} finally {
			if (fos != null) {
				fos.close();
			}
			if (baos != null) {
				baos.close();
			}
		}
	}

	/**
	 * 旋转图片
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		// A 90 or 270 degree turn swaps the sides, so 2000x1500 becomes 1500x2000.
		matrix.postRotate(angle);
		// 创建新的图片
		return Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 读取照片exif信息中的旋转角度
	 * 
	 * @param path
	 *            照片路径
	 * @return角度
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			// Missing tags default to normal, giving 0; flipped orientations and read errors also
			// give 0.
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// Example: 4000x3000 with a 1000x1000 target gives ratios 3 and 4, so 3 is returned;
		// images within the target give 1.
		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			// 一定都会大于等于目标的宽和高。
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	private static String getCameraOutPath() {
		// Named from the current time to the second, so the name changes from one second to the
		// next.
		return PHOTODIR
				+ DateFormat.format("yyyy-MM-dd-hh-mm-ss", new Date()) + ".png";
	}
}
