/*
 * Lets an Activity or Fragment get a picture, either by camera capture into a folder on external
 * storage or through a gallery picker screen, and can route the result through a preview screen
 * first. The caller builds the tool with its Activity (and optionally a Fragment), starts a flow
 * with showSelectDialog, openCamera or openGallery, then forwards its own onActivityResult here to
 * get back a file path. The camera file name is kept in a static field and in shared preferences,
 * so it can still be found if the process is recreated. Static helpers read EXIF orientation,
 * decode files with downsampling and retry on low memory, rotate bitmaps and write them out as
 * JPEG.
 */
package com.caltatia.mmsh.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.caltatia.mmsh.MmshApplication;
import com.caltatia.mmsh.activity.DisplayImageActivity;
import com.caltatia.mmsh.widget.CustomPicTypeSelectDialog;
import com.caltatia.pic.PhotoManagerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class SelectPhotoTool {
	private int bizType = 0;
    /*使用照相机拍照获取图片*/
	private static final int PHOTOHRAPH = 1;
    private static final int PHOTOZOOM = 2;
    /* 用来标识请求裁剪的activity */
    private static final int PHOTORESOULT = 3;                     
    private static final int NONE = 0;
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Static, so every instance shares it; it holds the latest camera file name and is also part
     * of the names rotaingImageFile writes.
     */
    private static String ImageName ;
    static float  scale= (float) 1.5;
    /**
     * Weak references avoid keeping the screen alive; get() can return null once it is collected,
     * which the launch calls check before starting an activity.
     */
    private WeakReference<Activity> activityReference= null; 
    private WeakReference<Fragment> fragmentReference= null; 
    
    /**
     * Evaluated once when the class loads; camera photos and rotated copies are written here.
     */
    public static final String ROOTDIR = Environment.
			getExternalStorageDirectory().getAbsolutePath()+File.separator+"keegoo"+File.separator+"mmshq"+File.separator+"SelectPhoto";;
    
    /**
     * Constructors that take an Activity create ROOTDIR if it is missing, so the camera app has a
     * folder to write into.
     */
    public SelectPhotoTool(Activity context){
    	activityReference = new WeakReference<Activity>(context);
    	File dir=new File(ROOTDIR);
    	if (!dir.exists())
			dir.mkdirs();
    }
    
    /**
     * Sets no activity reference, so methods that call activityReference.get() need one of the
     * other constructors.
     */
    public SelectPhotoTool(int bizType){
    	this.bizType = bizType;
    }
    
    public SelectPhotoTool(Activity context,int bizType){
    	this.bizType = bizType;
    	activityReference = new WeakReference<Activity>(context);
    	File dir=new File(ROOTDIR);
    	if (!dir.exists())
			dir.mkdirs();
    }
    
    
    /**
     * With a Fragment, activities are started from it so the result reaches the fragment's
     * onActivityResult.
     */
    public SelectPhotoTool(Activity context, Fragment fragment){
    	activityReference = new WeakReference<Activity>(context);
    	fragmentReference = new WeakReference<Fragment>(fragment);
    	File dir=new File(ROOTDIR);
    	if (!dir.exists())
			dir.mkdirs();
    }
    
    public SelectPhotoTool(Activity context, Fragment fragment,int bizType){
    	this.bizType = bizType;
    	activityReference = new WeakReference<Activity>(context);
    	fragmentReference = new WeakReference<Fragment>(fragment);
    	File dir=new File(ROOTDIR);
    	if (!dir.exists())
			dir.mkdirs();
    }
    
	/**
	 * When true, a picked or captured image goes to DisplayImageActivity first, and the final path
	 * arrives only when that screen returns.
	 */
	private boolean isUsePreview;
	
	/**
	 * Sent as the "mType" extra to DisplayImageActivity.
	 */
	private int mType=1;
	
	public void setUsePreview(boolean isUsePreview,int type) {
		this.isUsePreview = isUsePreview;
		this.mType = type;
	}

	public int getBizType() {
		return bizType;
	}

	public void setBizType(int bizType) {
		this.bizType = bizType;
	}

	/**
	 * Shows the shared dialog; its camera and album buttons lead to openCamera and openGallery.
	 */
	public void showSelectDialog(){
    	Activity context = activityReference.get();
    	CustomPicTypeSelectDialog csd = CustomPicTypeSelectDialog.getInstance();
		csd.setListener(new CustomPicTypeSelectDialog.SelectListener() {
			
			@Override
			public void onCameraClick() {
				openCamera();
			}
			
			@Override
			public void onAlbumClick() {
				openGallery();
			}

		});
		csd.showPopDialog(context);
    }
    
    public void openCamera(){
    	Activity context = activityReference.get();
    	//camera
    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// A millisecond timestamp gives each capture a new name, such as 123456789.jpg.
		ImageName = System.currentTimeMillis()+".jpg";
		// 拍照时进程可能被回收，照片名也存一份
		MmshApplication.getInstance().getSharedPreferences("select_photo", Context.MODE_PRIVATE).edit().putString("ImageName", ImageName).commit();
		// EXTRA_OUTPUT makes the camera write the full image to this file, which onActivityResult
		// later finds by name rather than from the result intent.
		Uri uri = Uri.fromFile(new File(ROOTDIR, ImageName));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		Fragment fragment = fragmentReference == null?null:fragmentReference.get();
		if(fragment != null){
			fragment.startActivityForResult(intent, PHOTOHRAPH);
		}else if(context != null){
			context.startActivityForResult(intent, PHOTOHRAPH);
		}
    }

    /**
     * Opens the picker screen with request code 600.
     */
    public void openGallery(){
    	Activity context = activityReference.get();
    	Intent in = new Intent(context,PhotoManagerActivity.class);
    	Fragment fragment = fragmentReference == null?null:fragmentReference.get();
    	if(fragment != null){
    		fragment.startActivityForResult(in, 600);
    	}else if(context != null){
    		context.startActivityForResult(in, 600);
    	}
    }
    
    /**
     * Launches the same picker from the given activity, ignoring any stored fragment.
     */
    public void openRoom(Activity activity){
    	Intent in = new Intent(activity,PhotoManagerActivity.class);
    	activity.startActivityForResult(in, 600);
    }
	
	/**
	 * Returns the absolute path of the chosen image, or null when nothing was chosen, the camera
	 * file is missing, or a preview was launched instead; result code 600 is tested first, then
	 * request code PHOTOHRAPH, then result code 888.
	 */
	public String onActivityResult(int requestCode, int resultCode, final Intent data){
		String picPath = null;
		Activity context = activityReference.get();
		// The picker and preview screens are recognised by result code (600, 888), while the
		// camera is recognised by request code.
		if(resultCode==600){
			if(data==null){
				picPath = null;
			}else{
				picPath=data.getStringExtra("data");
				if(isUsePreview){//如果使用预览
					Intent in = new Intent(context,DisplayImageActivity.class);
					in.putExtra("data", picPath);
					in.putExtra("mType", mType);
					Fragment fragment = fragmentReference == null?null:fragmentReference.get();
					if(fragment != null){
						fragment.startActivityForResult(in, 888);
			    	}else if(context != null){
			    		context.startActivityForResult(in, 888);
			    	}
					
					// Null for now: the path comes back later when the preview returns with result
					// code 888.
					picPath = null;
				}
				
			}
			
		}else
			if (requestCode == PHOTOHRAPH) {
			// Null after the process was recreated while the camera app was open; the name is
			// restored from preferences.
			if (ImageName == null) {
				ImageName = MmshApplication.getInstance().getSharedPreferences("select_photo", Context.MODE_PRIVATE).getString("ImageName", null);
			}
			File autoFile = new File(ROOTDIR+File.separator+ImageName);
			// No file exists when the user cancelled the camera, since nothing was written.
			if(!autoFile.exists())
			{
				picPath = null;
			}else{
				if(isUsePreview){//如果使用预览
					Intent in = new Intent(context,DisplayImageActivity.class);
					in.putExtra("data", autoFile.getAbsolutePath());
					in.putExtra("mType", mType);
					Fragment fragment = fragmentReference == null?null:fragmentReference.get();
					if(fragment != null){
						fragment.startActivityForResult(in, 888);
			    	}else if(context != null){
			    		context.startActivityForResult(in, 888);
			    	}
					picPath = null;
				}else{
					
					picPath = autoFile.getAbsolutePath();
				}
			}
			
		}else if(resultCode==888){//预览被点击
			if(data==null){
				picPath = null;
			}else{
				picPath=data.getStringExtra("data");
			}
		}
		
		return picPath;
	}
	
	
    /**
     * Asks a system crop activity for a 1:1 crop scaled to 300x300, with the bitmap returned
     * inside the result intent; onActivityResult has no branch for PHOTORESOULT.
     */
    public void startPhotoZoom(Uri uri) {
    /* 
     * 剪切图片功能，调用Android系统自带的剪切函数 
     */
    	Activity context = activityReference.get();
        Intent intent = new Intent("com.android.camera.action.CROP");
        Log.d("pha", "uri11:"+uri);
        intent.setDataAndType(uri, "image/*");
        Log.d("pha", "uri33:"+uri);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        Fragment fragment = fragmentReference == null?null:fragmentReference.get();
    	if(fragment != null){
    		fragment.startActivityForResult(intent, PHOTORESOULT);
    	}else if(context != null){
            context.startActivityForResult(intent, PHOTORESOULT);
    	}
    }
    
    
    /**
     * Maps the EXIF orientation tag to clockwise degrees; gives 0 for normal or other
     * orientations, or when the file cannot be read.
     */
    public static int readPictureDegree(String path){
       int degree  = 0;
       try {
              ExifInterface exifInterface = new ExifInterface(path);
              int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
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
              default :
            	  break;
              }
       } catch (IOException e) {
              e.printStackTrace();
       }
       return degree;
       }
    
    /**
     * Returns a new rotated bitmap, or null if memory runs out; the source bitmap is left as it
     * is.
     */
    public static  Bitmap rotaingImageView(int angle , Bitmap bitmap) {
        //旋转图片 动作
        Matrix matrix = new Matrix();;
        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);
        // 创建新的图片
        Bitmap resizedBitmap = null;
        try{
        	// The filter flag smooths pixels when rotating by angles other than multiples of 90.
        	resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }catch(OutOfMemoryError oom){
        }
        return resizedBitmap;
    }
    
    /**
     * 把Bitmap写入文件
     * @param mBitmap
     * @param outfile
     */
    public static void bitmap2file(Bitmap mBitmap,String outfile) {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
    	File file = new File(outfile);
    	// An existing file is deleted here; the FileOutputStream below creates it again.
    	if (file.exists()) {
			file.delete();
		}
    	else{
    		try {
    			file.createNewFile();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    	FileOutputStream fos = null;
    	try {   
    		fos = new FileOutputStream(file);   
    		fos.write(baos.toByteArray());
    		fos.flush();
    	} catch (Exception e) {   
    		e.printStackTrace();
    	} finally {
    		try {
    			if (fos != null)
    				fos.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    	// Recycled even when the write failed.
    	mBitmap.recycle();
    }
    
    /**
     * Target 1600 is doubled by revitionImageSizeHD, so each side ends up at most 3200 before any
     * retries; returns null on IOException.
     */
    public static Bitmap file2bitmap(String file){
    	Bitmap rbp = null;
    	try {
    		
    		rbp=revitionImageSizeHD(file, 1600);
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
		return rbp;
    }
    
    public static Bitmap revitionImageSizeHD(String picfile, int size) throws IOException {
    	if (size <= 0) {
			throw new IllegalArgumentException("size must be greater than 0!");
		}
		size = size * 2;
		FileInputStream in;
		in = new FileInputStream(picfile);
		// 获取文件流中图片的宽度和高度
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;// 不去读图片，不把图片读进内存中，但是会往options中写入参数
		// Bounds-only decode fills outWidth and outHeight; the stream is consumed, so the full
		// decode opens the file again.
		BitmapFactory.decodeStream(in, null, options);// 获取图片的宽高，但是不会将图片读到内存中
		try {
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 查出最接近的2的倍数
		int rate = 0;
		// Finds the smallest power of two that brings both sides within size; for 4000x3000 and
		// size 3200, rate 0 fails on 4000 and rate 1 gives 2000x1500, so inSampleSize is 2.
		for (rate = 0; options.outWidth >> rate > size
				|| options.outHeight >> rate > size; rate++) {
		}
		options.inSampleSize = (int) Math.pow(2.0, rate);// 获得2的次幂,获取大小改变后的图片。通过inSampleSize参数把图片读入内存中
		options.inJustDecodeBounds = false;// 把图片读进内存中
		
		return safeDecodeBimtapFile(picfile, options);
	}
    
	/**
	 * 载入图像 
	 */
	public static Bitmap safeDecodeBimtapFile(String bmpFile,BitmapFactory.Options opts)
	{
		Bitmap bmp = null;
		FileInputStream input = null;
		// The caller's options object is used directly, so its inSampleSize grows on retries.
		BitmapFactory.Options optsTmp = opts;
		if(optsTmp == null)
		{
			optsTmp = new BitmapFactory.Options();
			optsTmp.inSampleSize = 1;
		}
		int degree = 0;
		// Up to five attempts; each OutOfMemoryError doubles inSampleSize, for example 2, 4, 8,
		// 16, 32.
		for(int i=0; i<5; i++)
		{
			try
			{
				input = new FileInputStream(bmpFile);
				bmp = BitmapFactory.decodeStream(input, null, optsTmp);
				// Orientation is read from the file because the decoded bitmap carries no EXIF
				// data.
				degree = readPictureDegree(bmpFile);
				if(degree!=0){
					Matrix matrix = new Matrix();
					matrix.postRotate((float)degree);
					bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
				}
				try { input.close(); } catch(IOException e) { e.printStackTrace();}
			}
			catch(OutOfMemoryError e)
			{
				e.printStackTrace();
				optsTmp.inSampleSize *= 2;
				try { input.close(); } catch(IOException e1) { e1.printStackTrace();}
				continue;
			}
			catch(FileNotFoundException e) { break; }
            break;
		}
		// Null if every attempt ran out of memory.
		return bmp;
	} 
    
    
    
    
    /**
     * Returns the path of an upright copy, or the input path when no rotation is needed or
     * decoding or rotating failed.
     */
    public static String rotaingImageFile(String pathName){
    	Bitmap  bitmap = null;
    	Bitmap  rotatedBitmap = null;
    	int degree = readPictureDegree(pathName);
    	if (degree !=0) {
    		// Timestamp plus ImageName gives each call a new file in ROOTDIR.
    		String autoFile = ROOTDIR+File.separator+System.currentTimeMillis()+ImageName;
    		bitmap = file2bitmap(pathName);
    		scale = (float) 1.5;
    		rotatedBitmap = bitmap == null ? null : SelectPhotoTool.rotaingImageView(degree, bitmap);
    		if (rotatedBitmap == null) {//内存不足读不出或转不了时，用原图
    			return pathName;
    		}
    		// bitmap2file also recycles rotatedBitmap.
    		SelectPhotoTool.bitmap2file(rotatedBitmap,autoFile);		
    		return autoFile;
    	}
    	
    	return pathName;
    }
}
