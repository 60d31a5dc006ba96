package com.ralvavan.storekit.util.deeplink;

import android.content.Intent;
import android.net.Uri;

/**
 * Reading of the query parameters of a store deep link.
 */
public class StoreKitDeepLinkUtils {

    private static final String EXTRA_ITEM_ID = "EXTRA_ITEM_ID";

    private StoreKitDeepLinkUtils() {
    }

    /**
     * @return the value of the query parameter key of the uri, or null when absent
     */
    public static String getIntentParamFromUrl(String key, Uri uri) {
        if (uri == null || key == null || uri.isOpaque()) {
            return null;
        }
        return uri.getQueryParameter(key);
    }

    /**
     * Puts the query parameter key of the uri into the detail intent as the item id, the
     * "EXTRA_ITEM_ID" extra read by StoreKitDetailActivity.
     */
    public static void setDetailIntentParamFromLink(Intent intent, Uri uri, String key) {
        intent.putExtra(EXTRA_ITEM_ID, getIntentParamFromUrl(key, uri));
    }
}
