package com.ralvavan.dp.kioskwidgets.view.fresco;

import android.graphics.PointF;

/**
 * Focus point of an image taller than its view, so that the image slides as the view crosses the
 * list: the top of the image shows when the view enters at the bottom of the list, the bottom of
 * the image when it leaves at the top.
 */
public final class FrescoParallax {

    private FrescoParallax() {
    }

    /**
     * @param parentHeight       height of the view showing the image
     * @param recyclerViewHeight visible height of the list
     * @param parentTop          top of the view in the list
     * @param realImageHeight    height at which the image is drawn (taller than the view)
     * @return the focus point, x centred, y between 0 and 1
     */
    public static PointF calculateNewFocusPoint(int parentHeight, int recyclerViewHeight, int parentTop, float realImageHeight) {
        float travel = recyclerViewHeight + parentHeight;
        float progress = travel > 0 ? (recyclerViewHeight - parentTop) / travel : 0.5f;
        progress = Math.max(0f, Math.min(1f, progress));
        float y = 0.5f;
        if (realImageHeight > parentHeight && realImageHeight > 0) {
            // The focus runs over the part of the image that can be shown at the view's centre.
            float half = parentHeight / 2f / realImageHeight;
            y = half + progress * (1f - 2f * half);
        }
        return new PointF(0.5f, y);
    }
}
