/*
 * Dialog in a transparent-frame style whose content is an image that starts its frame animation as
 * soon as the dialog is built.
 */
package com.caltatia.mmsh.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.caltatia.mmsh.R;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.transparentFrameWindowStyle);
		View view = View.inflate(context, R.layout.view_custom_dialog, null);
		ImageView loading = (ImageView) view.findViewById(R.id.pb_loding);
		// Set as background so getBackground returns the animation for the cast below.
		loading.setBackgroundResource(R.drawable.loading_animation);
		((AnimationDrawable) loading.getBackground()).start();
		setContentView(view);
	}
}
