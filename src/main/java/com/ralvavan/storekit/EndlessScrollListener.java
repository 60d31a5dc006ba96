package com.ralvavan.storekit;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled down to within {@link #VISIBLE_THRESHOLD}
 * items of its end. Once asked, it waits until the list has grown before asking again.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    public static final int VISIBLE_THRESHOLD = 3;

    private final RecyclerView.LayoutManager _layoutManager;

    private int _previousItemCount;

    private boolean _loading;

    public EndlessScrollListener(RecyclerView.LayoutManager layoutManager) {
        _layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy <= 0 || !(_layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int itemCount = _layoutManager.getItemCount();
        if (_loading && itemCount > _previousItemCount) {
            _loading = false;
        }
        if (itemCount < _previousItemCount) {
            // The list was reloaded from the start.
            _loading = false;
        }
        _previousItemCount = itemCount;
        int lastVisible = ((LinearLayoutManager) _layoutManager).findLastVisibleItemPosition();
        if (!_loading && lastVisible + VISIBLE_THRESHOLD >= itemCount) {
            _loading = true;
            onLoadMore();
        }
    }

    /**
     * Called when the next page should be loaded.
     */
    public abstract void onLoadMore();
}
