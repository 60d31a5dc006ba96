package com.ralvavan.dp.kioskwidgets.view.featureditem.listener;

import android.view.View;

/**
 * A carousel page that moves its content while the pager scrolls; positionOffset is the page's
 * position relative to the centre (-1 left, 0 centred, 1 right).
 */
public interface FeaturedItemParallaxedListener {
    void parallaxeFeaturedItemInPager(View parentView, float positionOffset);
}
