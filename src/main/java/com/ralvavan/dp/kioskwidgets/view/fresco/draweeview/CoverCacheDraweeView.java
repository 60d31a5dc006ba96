/*
 * Adds to the offline load by always removing the requested cover URL from the cover manager when
 * the no-network path runs, including when the cache URL is null or the same as the requested one.
 * Everything else is passed to the parent's loading.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

import android.content.Context;
import android.util.AttributeSet;

import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

/**
 * Drawee view that removes the requested cover URL when there is no network.
 */
public class CoverCacheDraweeView extends CacheSimpleDraweeView {

    public CoverCacheDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public CoverCacheDraweeView(Context context) {
        super(context);
    }

    public CoverCacheDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoverCacheDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The action is set again on every call, replacing any action set earlier, and it captures
     * this call's requested URL; the parent runs it only on the offline path.
     */
    @Override
    public void setImageUrl(final String cacheImageURL, final String requestedImageURL) {
        setActionOnNoInternet(new ActionOnNoInternet() {
            @Override
            public void action() {
                if (requestedImageURL != null) {
                    CoverManager.getInstance(getContext()).removeImageURL(requestedImageURL);
                }
            }
        });

        super.setImageUrl(cacheImageURL, requestedImageURL);
    }

}
