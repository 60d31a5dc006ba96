package com.ralvavan.afdptemplatemodule.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.ralvavan.afdptemplatenextgen.R;

/**
 * Device and app parameters read by the template views.
 */
public class KioskParams {

    private KioskParams() {
    }

    /**
     * @return true when the screen is currently in landscape orientation
     */
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * @return the app_is_tablet resource (true on the sw600dp configurations)
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.app_is_tablet);
    }

    /**
     * @return the app_is_palette_enable resource: whether colours follow the palette of the shown
     * cover
     */
    public static boolean isPaletteEnable(Context context) {
        return context.getResources().getBoolean(R.bool.app_is_palette_enable);
    }
}
