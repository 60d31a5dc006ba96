/*
 * Web page of the featured-item carousel that tells the carousel it may move on only once its page
 * has loaded and it is the idle page, whichever of the two happens last. The pager's state calls
 * set or clear _isIdle and show or hide the web view, while the load callback and cellViewIdle
 * each check the other's condition before notifying.
 */
package com.ralvavan.dp.kioskwidgets.view.featureditem.cellview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvavan.dp.kioskwidgets.view.cellview.WebCellView;
import com.ralvavan.dp.kioskwidgets.view.cellview.listener.CellViewStateListener;
import com.ralvavan.dp.kioskwidgets.view.featureditem.listener.FeaturedItemCellViewStateListener;

/**
 * Web page of the featured-item carousel: the web view runs only while the page is the idle one.
 * The carousel may move on once the page has loaded and the page is idle.
 */
public class FeaturedItemWebCellView extends WebCellView implements FeaturedItemCellViewStateListener {

    private CellViewStateListener _cellViewStateListener;
    /**
     * True from cellViewIdle until the page is dragged, leaves the screen or is removed from its
     * container.
     */
    private boolean _isIdle;

    public FeaturedItemWebCellView(Context context, Drawable defaultImageDrawable, CellViewStateListener cellViewStateListener) {
        super(context, defaultImageDrawable);
        _cellViewStateListener = cellViewStateListener;
        setWebClientListener(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // A page that finishes loading while it is not idle notifies nothing here;
                // cellViewIdle catches it later through the finished flags.
                if (_isIdle) {
                    notifyDisplayFinished();
                }
            }
        });
    }

    private void notifyDisplayFinished() {
        if (_cellViewStateListener != null) {
            _cellViewStateListener.cellViewDisplayFinished();
        }
    }

    @Override
    public void cellViewDragging() {
        _isIdle = false;
        if (_cellViewStateListener != null) {
            _cellViewStateListener.cellViewActionInProgress();
        }
    }

    @Override
    public void cellViewIdle() {
        _isIdle = true;
        setWebViewIsVisible(true);
        // Either the cell's own finished flag or the web view's counts; if neither is set yet,
        // onPageFinished sends the notice later.
        if (_isPageFinished || (getWebView() != null && getWebView().isPageFinished())) {
            notifyDisplayFinished();
        }
    }

    @Override
    public void cellViewOutOfScreen() {
        _isIdle = false;
        setWebViewIsVisible(false);
    }

    @Override
    public void cellViewPreRemovedFromContainer() {
        _isIdle = false;
        setWebViewIsVisible(false);
    }

    @Override
    public void cellViewPostRemovedFromContainer() {
    }
}
