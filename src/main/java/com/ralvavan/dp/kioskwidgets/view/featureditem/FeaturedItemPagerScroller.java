package com.ralvavan.dp.kioskwidgets.view.featureditem;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller put into the featured-item pager for its automatic page changes, which it runs with a
 * slower, fixed duration once {@link #setDurationForAnimation()} is called.
 */
public class FeaturedItemPagerScroller extends Scroller {

    private static final int ANIMATION_DURATION_IN_MS = 1000;

    private int _fixedDuration = -1;

    public FeaturedItemPagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDurationForAnimation() {
        _fixedDuration = ANIMATION_DURATION_IN_MS;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, _fixedDuration > 0 ? _fixedDuration : duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        startScroll(startX, startY, dx, dy, _fixedDuration > 0 ? _fixedDuration : 250);
    }
}
