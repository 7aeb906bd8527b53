package com.caltatia.pic.gallery;

/**
 * 相册中的一张图片（MediaStore.Images 的一行）
 */
public class Image {

	/** MediaStore 中的 _ID，ImageFetcher 用它取缩略图 */
	public final long mId;
	private final String mDataPath;

	public Image(long id, String dataPath) {
		mId = id;
		mDataPath = dataPath;
	}

	/** 图片文件的路径 */
	public String getDataPath() {
		return mDataPath;
	}
}
