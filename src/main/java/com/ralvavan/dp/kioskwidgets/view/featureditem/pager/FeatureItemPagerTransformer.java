package com.ralvavan.dp.kioskwidgets.view.featureditem.pager;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralvavan.dp.kioskwidgets.view.featureditem.listener.FeaturedItemParallaxedListener;

/**
 * Hands each page of the featured-item pager its scroll position, so pages that move their content
 * (parallax) can do so.
 */
public class FeatureItemPagerTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (page instanceof FeaturedItemParallaxedListener) {
            ((FeaturedItemParallaxedListener) page).parallaxeFeaturedItemInPager(page, position);
        }
    }
}
