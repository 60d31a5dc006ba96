package com.ralvavan.utils;

import android.content.Context;

/**
 * Device screen facts.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * The smallest screen width in dp (600 and more is a 7" tablet).
     */
    public static int getSmallestScreenWithDP(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp;
    }
}
