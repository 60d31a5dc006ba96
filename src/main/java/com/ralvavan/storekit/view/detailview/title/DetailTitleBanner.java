/*
 * Highlight banner variant that picks title artwork. Both URL hooks wrap the requested size in a
 * Point and ask the CoverManager singleton for a URL built from the given cover list.
 */
package com.ralvavan.storekit.view.detailview.title;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.storekit.view.detailview.generic.DetailHighlightBanner;

import java.util.List;

/**
 * Highlight banner for a title, using the title's images.
 */

public class DetailTitleBanner extends DetailHighlightBanner {

    public DetailTitleBanner(Context context) {
        super(context);
    }

    public DetailTitleBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailTitleBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DetailTitleBanner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected String getImageURL(int width, int height, List<String> urlCovers) {
        Point sizeBanner = new Point(width, height);
        // Lets CoverManager choose from the whole cover list for the banner size.
        return CoverManager.getInstance(getContext()).getImageURLForTitle(sizeBanner, urlCovers);
    }

    @Override
    protected String getBackgroundImageURL(int width, int height, List<String> urlCovers) {
        Point imageSize = new Point(width, height);
        // Uses only the first cover URL, with the FILL operation; the list must hold at least one
        // entry, or get(0) throws IndexOutOfBoundsException.
        return CoverManager.getInstance(getContext()).getHeaderTitleURL(imageSize, urlCovers.get(0), ConnectionHelper.KyashuOperation.FILL);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
    }
}
