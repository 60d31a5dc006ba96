/*
 * Contract for deep links: isUrlDeepLink tests whether a Uri qualifies, and handleDeepLink acts on
 * it, given a Context, an OnDeepLinkHandledListener and a DeepLinkOrigin naming the link's source.
 */
package com.ralvavan.framework.utils.deeplink;

import android.content.Context;
import android.net.Uri;

/**
 * Interface used to handle deep links
 */
public interface DeepLinkHandlerInterface {

    enum DeepLinkOrigin {
        deepLinkFromBanner,
        deepLinkFromExternal,
        deepLinkFromWebView,
        deepLinkFromReader,
    }

    boolean isUrlDeepLink(Uri uri);

    void handleDeepLink(final Context context, final Uri uri, final OnDeepLinkHandledListener onDeepLinkHandledListener, final DeepLinkOrigin deepLinkOrigin);
}
