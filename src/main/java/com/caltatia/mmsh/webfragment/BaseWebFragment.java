/*
 * A base class for web pages. Subclasses give the page URL, their own setup in initView, and the
 * handler for script calls. onCreateView configures the WebView and registers the bridge before
 * initData runs and the page loads, so the first page can already call it. onPageStarted records
 * every page URL, and the bridge checks that URL before passing a call on.
 */
package com.caltatia.mmsh.webfragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.view.fragment.BaseFragment;

/**
 * 网页页面基类：标题栏下一个WebView，加载loadUrl()；
 * 页面脚本调用 window.mmsh.call(json字符串) 时交给 setJavascriptCallAction，返回其字符串；
 * 只有与loadUrl()同源（协议、主机、端口）的页面能调用，跳转到别的站点后调用返回null
 */
public abstract class BaseWebFragment extends BaseFragment {

	protected WebView mWebView;
	private View mRootView;
	/**
	 * Volatile because JavascriptInterface methods run on a WebView background thread, not the UI
	 * thread.
	 */
	private volatile String mPageUrl;

	protected abstract void initView();

	protected abstract String loadUrl();

	protected abstract String setJavascriptCallAction(JSONObject args);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_base_web, container, false);
		// 页面主体就是WebView，子类的initView(inflater...)不提供布局
		initView(inflater, container, savedInstanceState);
		initView();
		mRootView.findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popBackStack();
			}
		});
		mWebView = (WebView) mRootView.findViewById(R.id.web_view);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mPageUrl = url;
			}
		});
		// Registered before loadUrl, so the bridge exists from the first page.
		mWebView.addJavascriptInterface(new JsBridge(), "mmsh");
		initData(mRootView, savedInstanceState);
		mWebView.loadUrl(loadUrl());
		return mRootView;
	}

	protected void setTitle(String title) {
		((TextView) mRootView.findViewById(R.id.actionbar_title)).setText(title);
	}

	private class JsBridge {
		@JavascriptInterface
		public String call(String json) {
			if (mPageUrl == null || !origin(mPageUrl).equals(origin(loadUrl()))) {
				return null;
			}
			// The subclass result string is returned to the page script as-is.
			return setJavascriptCallAction(JSON.parseObject(json));
		}
	}

	private static String origin(String url) {
		Uri uri = Uri.parse(url);
		return (uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort()).toLowerCase();
	}
}
