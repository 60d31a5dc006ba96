/*
 * Gives every RecyclerView item the same fixed padding on all four sides, with one value used for
 * left and right and another for top and bottom. Items whose adapter positions have been
 * registered as exceptions get no offset at all.
 */
package com.ralvavan.storekit.view.itemdecoration.space;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple void ItemDecoration to offset view
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Applied to both the left and right of each item, in the pixel units that getItemOffsets
     * works in.
     */
    private int _leftRightspace;
    private int _topbotspace;
    private List<Integer> _exceptionList;

    private int _leftRightGridSpanOffset = 0;

    /**
     * Constructor
     */
    public SpacesItemDecoration(int leftRightspace, int _topbotspace) {
        this._topbotspace = _topbotspace;
        this._leftRightspace = leftRightspace;

        _exceptionList = new ArrayList<>();

    }

    /**
     * Returns the live list, so entries added through it skip the duplicate check in
     * addExceptionIndex.
     */
    public List<Integer> getExceptionList() {
        return _exceptionList;
    }

    /**
     * Set an exception to the offset spacing.
     * No spacing will be offseted by this ItemDecoration on the given index position
     */
    public void addExceptionIndex(int exception) {
        // A linear scan keeps the list free of duplicates, so adding 3 twice leaves a single entry
        // 3.
        for (Integer i : _exceptionList) {
            if (exception == i) {
                return;
            }
        }
        _exceptionList.add(exception);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (_exceptionList != null && _exceptionList.size() > 0) {
            for (Integer exceptionIndex : _exceptionList) {
                // Matches on the adapter position, so an exception follows the data index rather
                // than the on-screen slot.
                if (parent.getChildAdapterPosition(view) == exceptionIndex) {
                    // Returning leaves outRect as RecyclerView passed it in, which it clears to
                    // zero before asking each decoration.
                    return;
                }
            }
        }
        outRect.left = _leftRightspace;
        outRect.right = _leftRightspace;
        outRect.bottom = _topbotspace;
        outRect.top = _topbotspace;
    }
}
