package com.ralvavan.storekit.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;
import android.util.Log;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.ralvavan.storekit.util.palette.StoreKitPalette;
import com.ralvavan.storekit.view.R;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.view.StoreModelUtils;

import java.util.HashMap;

/**
 * Sizes, ratios and colours shared by the StoreKit views.
 */
public final class StoreKitViewUtil {

    private static final String LOG_TAG = "StoreKitViewUtil";

    /**
     * Width / height ratio of a cover when the metadata gives none (a portrait magazine cover).
     */
    public static final float DEFAULT_RATIO = 0.75f;

    public static final String RATIO_KEY = "ratio";
    public static final String RATIO_WIDTH_KEY = "width";
    public static final String RATIO_HEIGHT_KEY = "height";

    private static final int BLUR_RADIUS = 12;

    private StoreKitViewUtil() {
    }

    /**
     * A share of the screen width, in pixels: (screen width - margin) * percent / 100, rounded
     * down to a multiple of {@code step} (so image sizes asked from the image server fall into few
     * buckets) and never below {@code step}.
     *
     * @param step     rounding step in pixels (1 or less: no rounding)
     * @param percent  share of the width
     * @param marginPx pixels taken off the width first
     */
    public static int getPercentScreen(Context context, int step, int percent, int marginPx) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int size = Math.max(0, screenWidth - marginPx) * percent / 100;
        if (step > 1) {
            size = Math.max(step, size - size % step);
        }
        return size;
    }

    /**
     * The width / height ratio of the covers of a title or category, from its metadata: "ratio",
     * else "width" / "height"; any missing or non-positive value gives {@link #DEFAULT_RATIO}.
     */
    public static float getRatioDimensions(@Nullable HashMap<String, Object> metadata) {
        float ratio = CollectionsUtils.optFloatFromMap(metadata, RATIO_KEY, 0f);
        if (ratio <= 0) {
            float width = CollectionsUtils.optFloatFromMap(metadata, RATIO_WIDTH_KEY, 0f);
            float height = CollectionsUtils.optFloatFromMap(metadata, RATIO_HEIGHT_KEY, 0f);
            ratio = (width > 0 && height > 0) ? width / height : DEFAULT_RATIO;
        }
        return ratio;
    }

    /**
     * The banner height, in dip, given by the metadata (see {@link StoreModelUtils#parseHeights}).
     */
    public static int parseHeights(Context context, HashMap<String, Object> metadata) {
        return StoreModelUtils.parseHeights(context, metadata);
    }

    /**
     * A blurred copy of the source bitmap, owned by the caller; null when the blur fails.
     */
    public static CloseableReference<Bitmap> postProcessorActionBlur(Context context, Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
        CloseableReference<Bitmap> bitmapRef = null;
        try {
            bitmapRef = bitmapFactory.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight());
            BitmapUtils.fastblur(context, sourceBitmap, bitmapRef.get(), BLUR_RADIUS);
            return CloseableReference.cloneOrNull(bitmapRef);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Cannot blur bitmap", e);
            return null;
        } finally {
            CloseableReference.closeSafely(bitmapRef);
        }
    }

    /**
     * Sets the dark and light colours of the screen palette (when the context is a
     * {@link StoreKitPalette.StoreKitPaletteInterface}) from the palette, falling back to the app's
     * primary colours, then notifies the palette listeners. A null palette resets both colours.
     */
    public static void changeTheme(Context context, @Nullable Palette palette) {
        if (!(context instanceof StoreKitPalette.StoreKitPaletteInterface)) {
            return;
        }
        StoreKitPalette storeKitPalette = ((StoreKitPalette.StoreKitPaletteInterface) context).getStoreKitPalette();
        if (storeKitPalette == null) {
            return;
        }
        int defaultDark = ContextCompat.getColor(context, R.color.app_solid_primary_dark_color);
        int defaultLight = ContextCompat.getColor(context, R.color.app_solid_primary_color);
        if (palette != null) {
            storeKitPalette.setDarkColor(palette.getDarkMutedColor(palette.getDarkVibrantColor(defaultDark)));
            storeKitPalette.setLightColor(palette.getLightMutedColor(palette.getLightVibrantColor(defaultLight)));
        } else {
            storeKitPalette.setDarkColor(defaultDark);
            storeKitPalette.setLightColor(defaultLight);
        }
        storeKitPalette.notifyPaletteListener(palette);
    }
}
