/*
 * Builds a popup with save, preview and commit buttons from view_popupwindow_option, inflated with
 * the application context when the instance is created. The constructor wires one shared listener
 * to all three buttons and sizes the window from their measured sizes.
 */
package com.caltatia.mmsh.widget;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caltatia.mmsh.MmshApplication;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.config.Config;

public class PopWinOption extends PopupWindow {
	/**
	 * Field initializers run right after the super call, so these views already exist when the
	 * constructor body uses them.
	 */
	private View mainView= LayoutInflater.from(MmshApplication.getInstance()
			.getApplicationContext()).inflate(R.layout.view_popupwindow_option,null);
	private TextView btnSave=(TextView)mainView.findViewById(R.id.btn_save);
	private TextView btnPreview=(TextView)mainView.findViewById(R.id.btn_preview);
	private TextView btnCommit=(TextView)mainView.findViewById(R.id.btn_commit);
	public PopWinOption(View.OnClickListener itemsOnClick,int leftIcon,int rightIcon){
		super(MmshApplication.getInstance().getApplicationContext());
		
		// 设置按钮监听  
		if(itemsOnClick!=null){
			btnSave.setOnClickListener(itemsOnClick);
			btnPreview.setOnClickListener(itemsOnClick);
			btnCommit.setOnClickListener(itemsOnClick);
		}
		
		this.setContentView(mainView);
		
		// A measure spec of 0 means unspecified with no size, so each button reports its natural
		// size before the window is shown.
		btnSave.measure(0, 0);
		btnPreview.measure(0, 0);
		btnCommit.measure(0, 0);
		 int width = btnSave.getMeasuredWidth();
		 int height1 = btnSave.getMeasuredHeight();
		 int height2= btnPreview.getMeasuredHeight();
		 int height3=btnCommit.getMeasuredHeight();
		 
		// Width is twice the save button's width. Height is the three button heights plus 21
		// scaled by Config.density: three 40px buttons at density 2 give 120+42=162px.
		this.setWidth(width*2);
		this.setHeight((int)(height1+height3+height2+21.0F*Config.density));
		this.setAnimationStyle(R.style.AnimTools);
		// The transparent background leaves only the inflated layout visible.
		this.setBackgroundDrawable(new ColorDrawable(0x00000000)); 
		this.setFocusable(true);
	}
}
