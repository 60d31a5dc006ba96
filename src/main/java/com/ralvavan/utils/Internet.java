/*
 * Reports whether the device has an active network that is connected, answering false rather than
 * failing when the context or connectivity service is absent.
 */
package com.ralvavan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network availability check.
 */
public final class Internet {

    private Internet() {
    }

    /**
     * True when the device has an active, connected network.
     */
    public static boolean checkInternetConnection(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // An active network that exists but is not connected yet still counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
