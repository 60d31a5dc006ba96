/*
 * Horizontal, centred row of ImageView dots whose selected state marks the current page.
 * setDotCount rebuilds the dots and reapplies the remembered active index, setDotDrawable swaps
 * the image of the existing dots in place, and each dot gets its own copy of the drawable.
 */
package com.ralvavan.utils.widgets.pagedview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of dots, one per page, the active one in the selected state of the dot drawable.
 */
public class PageIndicator extends LinearLayout {

    private Drawable _dotDrawable;
    /**
     * Remembered so a rebuild in setDotCount keeps the selection; an index outside 0 to count - 1
     * leaves no dot selected.
     */
    private int _activeDot;

    public PageIndicator(Context context) {
        super(context);
        init();
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Dots built before a drawable is set have no image; this fills them in.
     */
    public void setDotDrawable(Drawable dotDrawable) {
        _dotDrawable = dotDrawable;
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageDrawable(newDot());
        }
    }

    public void setDotCount(int count) {
        removeAllViews();
        // 3 dp in pixels, e.g. 9 px at density 3.0, on each side, so neighbouring dots sit 6 dp
        // apart.
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            dot.setLayoutParams(lp);
            dot.setImageDrawable(newDot());
            addView(dot);
        }
        setActiveDot(_activeDot);
    }

    public void setActiveDot(int index) {
        _activeDot = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    private Drawable newDot() {
        if (_dotDrawable == null) {
            return null;
        }
        // Each dot needs its own drawable to hold its own state.
        Drawable.ConstantState state = _dotDrawable.getConstantState();
        // newDrawable makes a fresh instance from the shared state and mutate detaches it, so a
        // state change stays with one dot; with no constant state, the drawable itself is
        // returned.
        return state != null ? state.newDrawable().mutate() : _dotDrawable;
    }
}
