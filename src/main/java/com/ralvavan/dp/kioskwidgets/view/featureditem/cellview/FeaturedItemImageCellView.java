package com.ralvavan.dp.kioskwidgets.view.featureditem.cellview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ralvavan.dp.kioskwidgets.view.cellview.ImageCellView;
import com.ralvavan.dp.kioskwidgets.view.cellview.listener.CellViewStateListener;
import com.ralvavan.dp.kioskwidgets.view.featureditem.listener.FeaturedItemCellViewStateListener;
import com.ralvavan.dp.kioskwidgets.view.featureditem.listener.FeaturedItemParallaxedListener;

/**
 * Image page of the featured-item carousel. An image is shown at once, so once it is the idle page
 * it tells the carousel it may move on; a drag tells it an action is in progress. Its element
 * layer moves against the page while the pager scrolls.
 */
public class FeaturedItemImageCellView extends ImageCellView implements FeaturedItemCellViewStateListener, FeaturedItemParallaxedListener {

    private CellViewStateListener _cellViewStateListener;

    public FeaturedItemImageCellView(Context context, Drawable defaultImageDrawable, CellViewStateListener cellViewStateListener) {
        super(context, defaultImageDrawable);
        _cellViewStateListener = cellViewStateListener;
    }

    @Override
    public void cellViewDragging() {
        if (_cellViewStateListener != null) {
            _cellViewStateListener.cellViewActionInProgress();
        }
    }

    @Override
    public void cellViewIdle() {
        if (_cellViewStateListener != null) {
            _cellViewStateListener.cellViewDisplayFinished();
        }
    }

    @Override
    public void cellViewOutOfScreen() {
    }

    @Override
    public void cellViewPreRemovedFromContainer() {
    }

    @Override
    public void cellViewPostRemovedFromContainer() {
    }

    @Override
    public void parallaxeFeaturedItemInPager(View parentView, float positionOffset) {
        View element = _elementView != null ? _elementView : _htmlView;
        if (element != null) {
            // The element moves at half the page speed, so it seems to float over the background.
            element.setTranslationX(-positionOffset * getWidth() / 2f);
        }
    }
}
