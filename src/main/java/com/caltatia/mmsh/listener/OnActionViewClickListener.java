package com.caltatia.mmsh.listener;

import android.view.View;

/**
 * UI上的监听动作，等同于View.onClick
 */
public interface OnActionViewClickListener extends View.OnClickListener{

	/**
	 * Re-declares View.OnClickListener's onClick unchanged, so this type adds no new method.
	 */
	@Override
	public void onClick(View v);
}
