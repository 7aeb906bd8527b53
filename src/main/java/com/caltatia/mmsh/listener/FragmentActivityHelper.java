/*
 * Callback letting a fragment receive a key code and event, returning a boolean.
 */
package com.caltatia.mmsh.listener;

import android.view.KeyEvent;

/**
 * 处理Fragment按键监听
 */
public interface FragmentActivityHelper {
	boolean onKeyDown(int keyCode, KeyEvent event);
}
