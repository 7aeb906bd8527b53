/*
 * Shows the image file whose path arrives in the "data" extra and, when the user confirms, hands
 * the same path back to the caller. Cancelling ends the screen without setting a result, so the
 * caller gets RESULT_CANCELED.
 */
package com.caltatia.mmsh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.caltatia.mmsh.R;
import com.caltatia.mmsh.utils.SelectPhotoTool;

/**
 * 预览选中的图片：确定后以 setResult(888, "data"=路径) 返回，取消直接关闭。
 * SelectPhotoTool 还传入 "mType"（1 相册/老师照片，2 头像/证件照），两种预览相同。
 */
public class DisplayImageActivity extends BaseActicity implements OnClickListener {

	private static final int RESULT_CONFIRM = 888;

	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_image);
		// Kept in a field because the confirm click returns this exact path unchanged.
		path = getIntent().getStringExtra("data");
		ImageView image = (ImageView) findViewById(R.id.display_image);
		image.setImageBitmap(SelectPhotoTool.file2bitmap(path));
		findViewById(R.id.confirm).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			Intent intent = new Intent();
			intent.putExtra("data", path);
			setResult(RESULT_CONFIRM, intent);
			finish();
			break;
		case R.id.cancel:
			finish();
			break;
		}
	}
}
