/*
 * Shows a picture-source dialog from one shared instance, with camera, album and cancel buttons.
 * Callers set a SelectListener, then call showPopDialog. The camera and album buttons dismiss the
 * dialog before calling the listener, and cancel only dismisses it. The listener is shared by
 * every caller of the single instance and stays set between shows.
 */
package com.caltatia.mmsh.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableLayout;

import com.caltatia.mmsh.R;
import com.caltatia.mmsh.utils.CommonUtil;

public class CustomPicTypeSelectDialog {
	private Dialog dialog;
	private SelectListener listener ;

	private CustomPicTypeSelectDialog(){}

	/**
	 * 获取单例
	 * @return
	 */
	public final static CustomPicTypeSelectDialog getInstance(){
        return IntanceHolder.INSTANCE;
    }  

	/**
	 * 单例获取
	 */
	private static class IntanceHolder { 
		/**
		 * The holder class is loaded on the first getInstance call, so the instance is built
		 * lazily and only once, and class loading makes that creation thread-safe.
		 */
		private static final CustomPicTypeSelectDialog INSTANCE = new CustomPicTypeSelectDialog();
	}

	
	public SelectListener getListener() {
		return listener;
	}

	public void setListener(SelectListener listener) {
		this.listener = listener;
	}

	public void showPopDialog(Activity context){
		CommonUtil.hideSoftInput(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.photo_choose_dialog, null);
		// Each call builds a new Dialog and replaces the field, so dismissDialog closes only the
		// most recently shown one.
		dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置窗口弹出动效
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		// 以下这两句是为了保证按钮可以水平满屏
		wl.x = 0;
		wl.y = context.getWindowManager().getDefaultDisplay().getHeight();
		// 设置显示位置
		wl.width = ViewGroup.LayoutParams.FILL_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// wl is the window's own attribute object, and this call pushes the new width, height and
		// offsets to the window.
		dialog.onWindowAttributesChanged(wl);
		Button camera = (Button) view.findViewById(R.id.fch_camera);
		camera.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissing first means the listener runs after the dialog is closed; with a null
				// listener the tap just closes it.
				dismissDialog();
				if(listener != null){
					listener.onCameraClick() ;
				}
			}
		}) ;
		Button photo = (Button) view.findViewById(R.id.fch_photo);
		photo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissDialog();
				if(listener != null){
					listener.onAlbumClick();	
				}
			}
		}) ;
		Button cancel = (Button) view.findViewById(R.id.fch_cacle_rl);
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		}) ;
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public void dismissDialog(){
		if(dialog != null){
			dialog.dismiss();
		}
	}

	public interface SelectListener{
		public void onCameraClick();

		public void onAlbumClick();
	}
}
