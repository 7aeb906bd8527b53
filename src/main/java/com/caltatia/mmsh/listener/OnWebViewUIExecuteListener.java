/*
 * Two callbacks that receive the WebView and URL at start and finish.
 */
package com.caltatia.mmsh.listener;

import android.webkit.WebView;

/**网页UI自动线程监听
 */
public interface OnWebViewUIExecuteListener {
	void onUIStartedExecute(WebView webView, String url);
	void onUIFinishedExecute(WebView webView,String url);
}
