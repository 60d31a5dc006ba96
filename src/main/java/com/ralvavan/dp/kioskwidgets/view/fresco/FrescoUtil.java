/*
 * Turns a decoded image held by a Fresco reference into a bitmap or drawable that the caller owns.
 * The drawable helper passes straight through the bitmap helper, so both share its checks and its
 * copying, and neither one closes the reference passed in.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.facebook.common.internal.Preconditions;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;

/**
 * Fresco Util
 */
public class FrescoUtil {

    /**
     * Throws IllegalStateException for a closed or null reference, and
     * UnsupportedOperationException for any image that is not a static bitmap. It returns a
     * mutable copy in the same config, so the result stays usable after the caller closes the
     * reference.
     */
    public static Bitmap getBitmap(CloseableReference<? extends CloseableImage> closeableReference) {
        Preconditions.checkState(CloseableReference.isValid(closeableReference));
        CloseableImage closeableImage = closeableReference.get();
        if (!(closeableImage instanceof CloseableStaticBitmap)) {
            throw new UnsupportedOperationException("Unrecognized image class: " + closeableImage);
        }
        CloseableStaticBitmap closeableStaticBitmap = (CloseableStaticBitmap) closeableImage;
        Bitmap sourceBitmap = closeableStaticBitmap.getUnderlyingBitmap();
        return sourceBitmap.copy(sourceBitmap.getConfig(), true);
    }

    /**
     * Resources are passed so the drawable is scaled for the display density.
     */
    public static BitmapDrawable createDrawable(Resources res, CloseableReference<CloseableImage> closeableReference) {
        return new BitmapDrawable(res, getBitmap(closeableReference));
    }

}
