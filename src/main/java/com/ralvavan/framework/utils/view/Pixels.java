package com.ralvavan.framework.utils.view;

import android.content.res.Resources;

/**
 * dip to pixel conversion with the screen density of the device.
 */
public final class Pixels {

    private Pixels() {
    }

    public static int convertDipsToPixels(float dips) {
        return Math.round(dips * Resources.getSystem().getDisplayMetrics().density);
    }
}
