package com.ralvavan.storekit;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Asks for the next page when the user, with the last item fully shown, keeps dragging the list
 * upwards (a pull past the end, where scrolling alone no longer moves the list). The touch is not
 * consumed.
 */
public abstract class EndlessTouchListener implements View.OnTouchListener {

    private final RecyclerView.LayoutManager _layoutManager;

    private float _downY;

    private boolean _pulled;

    public EndlessTouchListener(RecyclerView.LayoutManager layoutManager) {
        _layoutManager = layoutManager;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _downY = event.getY();
                _pulled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int touchSlop = android.view.ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                if (!_pulled && _downY - event.getY() > touchSlop && isLastItemFullyVisible()) {
                    _pulled = true;
                    onLoadMore();
                }
                break;
            default:
                break;
        }
        return false;
    }

    private boolean isLastItemFullyVisible() {
        if (!(_layoutManager instanceof LinearLayoutManager)) {
            return false;
        }
        int itemCount = _layoutManager.getItemCount();
        return itemCount > 0 && ((LinearLayoutManager) _layoutManager).findLastCompletelyVisibleItemPosition() == itemCount - 1;
    }

    /**
     * Called when the next page should be loaded.
     */
    public abstract void onLoadMore();
}
