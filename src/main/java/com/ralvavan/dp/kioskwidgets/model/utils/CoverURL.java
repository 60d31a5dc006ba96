package com.ralvavan.dp.kioskwidgets.model.utils;

/**
 * The two URLs an image view is given for a cover: the one it needs (requested, at the size of the
 * view) and one already fetched before for the same image (cached), shown first and used when the
 * network is down. The cached one may be null.
 */
public class CoverURL {

    private String _cachedURL;
    private String _requestedURL;

    public CoverURL(String cachedURL, String requestedURL) {
        _cachedURL = cachedURL;
        _requestedURL = requestedURL;
    }

    public String getCachedURL() {
        return _cachedURL;
    }

    public String getRequestedURL() {
        return _requestedURL;
    }
}
