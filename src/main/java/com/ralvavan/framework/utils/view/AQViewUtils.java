/*
 * Wraps View.setBackground so callers set a view's background through one static helper.
 */
package com.ralvavan.framework.utils.view;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * View helpers.
 */
public final class AQViewUtils {

    private AQViewUtils() {
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
