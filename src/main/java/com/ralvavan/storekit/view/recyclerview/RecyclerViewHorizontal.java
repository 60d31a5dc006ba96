package com.ralvavan.storekit.view.recyclerview;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

/**
 * A horizontal list inside a store row. Given a unique id, it keeps its scroll state when its row
 * is recycled and shown again (the state is stored by id when the view leaves the window and given
 * back to the layout manager when a view with that id comes back).
 */
public class RecyclerViewHorizontal extends RecyclerView {

    /**
     * Static so the state outlives the view, which is rebuilt each time its row is bound.
     */
    private static final Map<String, Parcelable> _layoutStateMap = new HashMap<>();

    private String _uniqueId;

    public RecyclerViewHorizontal(Context context) {
        super(context);
    }

    public RecyclerViewHorizontal(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewHorizontal(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setUniqueId(String id) {
        _uniqueId = id;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (_uniqueId != null && getLayoutManager() != null) {
            Parcelable state = _layoutStateMap.get(_uniqueId);
            if (state != null) {
                getLayoutManager().onRestoreInstanceState(state);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (_uniqueId != null && getLayoutManager() != null) {
            _layoutStateMap.put(_uniqueId, getLayoutManager().onSaveInstanceState());
        }
        super.onDetachedFromWindow();
    }
}
