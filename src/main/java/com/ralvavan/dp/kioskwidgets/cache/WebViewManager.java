package com.ralvavan.dp.kioskwidgets.cache;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

import com.ralvavan.utils.cache.CacheService;

/**
 * Same pattern as VideoViewManager, but it caches WebView instances directly with no saved state.
 */
public class WebViewManager {
	private static WebViewManager _webViewManager;

	private CacheService<String, WeakReference<WebView>> _webCellViewCache;

	private WebViewManager() {
		// Create cache of 3 web views
		_webCellViewCache = new CacheService<String, WeakReference<WebView>>(3, 3600 * 1000000l);
	}

	/**
	 * Singleton method to retrieve WebViewManager instance
	 *
	 * @return
	 */
	public static WebViewManager getInstance() {
		if (_webViewManager == null) {
			_webViewManager = new WebViewManager();
		}
		return _webViewManager;
	}

	/**
	 * Retrieve the web view associate to key <i>videoKey</i>
	 *
	 * @param videoKey
	 * @return
	 */
	public WebView getWebView(String videoKey) {
		WeakReference<WebView> webView = _webCellViewCache.get(videoKey);
		return webView != null ? webView.get() : null;
	}

	/**
	 * Caches the web view instance with given key
	 *
	 * @param videoKey
	 */
	public void cacheWebView(String videoKey, WebView webViewCell) {
		// The same key string must be passed to getWebView to get this view back.
		_webCellViewCache.put(videoKey, new WeakReference<WebView>(webViewCell));
	}
}
