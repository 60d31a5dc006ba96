package com.ralvavan.framework.utils.widgets.sliding;

import android.content.Context;
import android.graphics.Color;

/**
 * A sliding panel over a dimmed screen, so the panel stands out from the page behind.
 */
public class DecoratedSlidingView extends SlidingView {

    private static final int DIM_COLOR = Color.argb(0x66, 0, 0, 0);

    public DecoratedSlidingView(Context context) {
        super(context);
        setBackgroundColor(DIM_COLOR);
    }
}
