package com.norbemex.wisdom.study.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 内嵌浏览器控件
 * 普通模式下页面内的链接在本控件中打开，返回键先在页面历史中后退；
 * 通知模式下（setNotifyMode(true)）页面内点开的链接交给系统浏览器，本控件一直显示通知页面。
 */
public class NorbemexWebView extends WebView {

	private String sHomeUrl = "";
	private boolean bNotifyMode = false;

	public NorbemexWebView(Context context) {
		super(context);
		initNorbemexWebView();
	}

	public NorbemexWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initNorbemexWebView();
	}

	public NorbemexWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initNorbemexWebView();
	}

	private void initNorbemexWebView() {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		setWebViewClient(new NorbemexWebViewClient());
	}

	/**
	 * 打开首页，isHomePage 以此地址为准
	 * @param url 首页地址
	 */
	public void load(String url) {
		sHomeUrl = url == null ? "" : url;
		if (!sHomeUrl.equals("")) {
			loadUrl(sHomeUrl);
		}
	}

	/**
	 * 重新加载当前页面，还没有页面时打开首页
	 */
	public void refresh() {
		if (getUrl() != null) {
			reload();
		} else {
			load(sHomeUrl);
		}
	}

	/**
	 * 当前页面是否是首页（还没有打开任何页面时也算首页）
	 */
	public boolean isHomePage() {
		String sUrl = getUrl();
		return sUrl == null || sUrl.equals(sHomeUrl);
	}

	/**
	 * 设置通知模式
	 * @param notifyMode TRUE:页面内的链接用系统浏览器打开、FALSE：在本控件中打开
	 */
	public void setNotifyMode(boolean notifyMode) {
		this.bNotifyMode = notifyMode;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history until the home page; there it is left to the activity, so
		// PageBrowser.onBackPressed closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && !isHomePage() && canGoBack()) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class NorbemexWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (bNotifyMode || !(url.startsWith("http") || url.startsWith("file"))) {
				// tel:, mailto: and the like, and every link in notify mode, go to the system.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
				return true;
			}
			return false;
		}
	}
}
