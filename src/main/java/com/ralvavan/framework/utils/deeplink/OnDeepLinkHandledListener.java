package com.ralvavan.framework.utils.deeplink;

import android.content.Intent;

/**
 * Answer of a DeepLinkHandlerInterface: the intent to start for the link, or null when the link
 * is not handled.
 */
public interface OnDeepLinkHandledListener {

    void onDeepLinkHandled(Intent intentToStart);
}
