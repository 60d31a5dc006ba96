package com.ralvavan.dp.kioskwidgets.view.featureditem.cellview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;

import com.ralvavan.dp.kioskwidgets.view.cellview.VideoCellView;
import com.ralvavan.dp.kioskwidgets.view.cellview.listener.CellViewStateListener;
import com.ralvavan.dp.kioskwidgets.view.featureditem.listener.FeaturedItemCellViewStateListener;

/**
 * Video page of the featured-item carousel: it plays while it is the idle page and stops when
 * dragged or out of screen. The carousel moves on when the video ends (or at once if it does not
 * play by itself), and holds while it plays.
 */
public class FeaturedItemVideoCellView extends VideoCellView implements FeaturedItemCellViewStateListener {

    private CellViewStateListener _cellViewStateListener;

    public FeaturedItemVideoCellView(Context context, Drawable defaultImageDrawable, CellViewStateListener cellViewStateListener) {
        super(context, defaultImageDrawable);
        _cellViewStateListener = cellViewStateListener;
        setViewVisible(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setVisible(true);
    }

    @Override
    public void cellViewDragging() {
        setViewVisible(false);
        if (_cellViewStateListener != null) {
            _cellViewStateListener.cellViewActionInProgress();
        }
    }

    @Override
    public void cellViewIdle() {
        setViewVisible(true);
        if (_cellViewStateListener != null) {
            if (getCellViewItem() != null && getCellViewItem().getData().isAutoplay() && !isPausedByUser()) {
                _cellViewStateListener.cellViewActionInProgress();
            } else {
                _cellViewStateListener.cellViewDisplayFinished();
            }
        }
    }

    @Override
    public void cellViewOutOfScreen() {
        setViewVisible(false);
    }

    @Override
    public void cellViewPreRemovedFromContainer() {
        setViewVisible(false);
    }

    @Override
    public void cellViewPostRemovedFromContainer() {
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        super.onCompletion(mediaPlayer);
        if (_cellViewStateListener != null) {
            _cellViewStateListener.cellViewDisplayFinished();
        }
    }
}
