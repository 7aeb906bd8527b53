/*
 * Callback passing the clicked View and the item's position.
 */
package com.caltatia.mmsh.listener;

import android.view.View;

public interface OnPlayOrderItemClickListener {
	public void onPlayItemClick(View v, int position);
}
