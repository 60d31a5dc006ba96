package com.ralvavan.utils.view;

import android.content.Context;
import android.content.res.Resources;

import com.ralvavan.utils.CollectionsUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the height (in dip) of a store element or banner from its data map. The height is either
 * one number, {"height": 180}, or one number per device kind,
 * {"height": {"phone": 180, "tablet": 260}}, where a device whose smallest width is 600 dp or more
 * is a tablet. A missing height, or a missing value for the device kind, gives 0.
 */
public final class StoreModelUtils {

    public static final String HEIGHT_KEY = "height";
    public static final String PHONE_KEY = "phone";
    public static final String TABLET_KEY = "tablet";

    private static final int TABLET_SMALLEST_WIDTH_DP = 600;

    private StoreModelUtils() {
    }

    /**
     * @param context may be null: the system resources then give the screen size
     */
    public static int parseHeights(Context context, HashMap<String, Object> dataMap) {
        if (dataMap == null) {
            return 0;
        }
        Object height = dataMap.get(HEIGHT_KEY);
        if (height instanceof Map) {
            HashMap<String, Object> heights = CollectionsUtils.optHashMapFromMap(dataMap, HEIGHT_KEY, new HashMap<String, Object>());
            return CollectionsUtils.optIntFromMap(heights, isTablet(context) ? TABLET_KEY : PHONE_KEY, 0);
        }
        return CollectionsUtils.optIntFromMap(dataMap, HEIGHT_KEY, 0);
    }

    private static boolean isTablet(Context context) {
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return resources.getConfiguration().smallestScreenWidthDp >= TABLET_SMALLEST_WIDTH_DP;
    }
}
