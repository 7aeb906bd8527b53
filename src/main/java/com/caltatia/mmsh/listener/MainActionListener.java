package com.caltatia.mmsh.listener;

/**
 * 首页动作监听
 */
public interface MainActionListener {
	/**
	 * 退出监听
	 */
	void onExit();
}
