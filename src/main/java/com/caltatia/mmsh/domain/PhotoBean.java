/*
 * Holds one photo's id, key and URL together with the image view, progress bar and text field that
 * show it, all as public fields.
 */
package com.caltatia.mmsh.domain;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.Serializable;

public class PhotoBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public int id;

	public String key;

	public String url;

	public ImageView img;
	public ProgressBar pro;
	public EditText editText;

	public PhotoBean() {
	}

	/**
	 * Leaves editText null, so callers that need it must assign the field directly.
	 */
	public PhotoBean(int id, String key, String url, ImageView img,
			ProgressBar pro) {
		this.id = id;
		this.key = key;
		this.url = url;
		this.img = img;
		this.pro = pro;
	}

}
