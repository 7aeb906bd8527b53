/*
 * Holds one immutable gallery entry, set once by the constructor: a media type code, bucket id,
 * name, image and count; needsBucketId decides from the type code alone whether the entry is tied
 * to a bucket.
 */
package com.caltatia.pic;

import com.caltatia.pic.gallery.Image;

class Item {

    /**
     * The type of media that the Item can contain.
     */
    public static final int TYPE_NONE        = -1;
    public static final int TYPE_ALL_IMAGES   = 0;
    public static final int TYPE_CAMERA_IMAGES = 2;
    public static final int TYPE_NORMAL_FOLDERS = 5;

    public final int mType;
    public final String mBucketId;
    public final String mName;
    public final Image mImage;
    public final int mCount;


    public Item(int type, String bucketId, String name, Image image, int count) {
    	mType = type;
        mBucketId = bucketId;
        mName = name;
        mImage = image;
        mCount = count;
    }

    public boolean needsBucketId() {
    	    // The check compares numbers, so it is true for camera images (2) and normal folders
    	    // (5), false for none (-1) and all images (0), and true for any new code of 2 or
    	    // higher.
    	    return mType >= TYPE_CAMERA_IMAGES;
    }
}
