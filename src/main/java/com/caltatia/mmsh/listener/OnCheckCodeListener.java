/*
 * Callback reporting either a check code string on success or a failure message.
 */
package com.caltatia.mmsh.listener;

public interface OnCheckCodeListener{

	public void onSuccess(String checkCode);
	
	public void onFail(String msg);
}
