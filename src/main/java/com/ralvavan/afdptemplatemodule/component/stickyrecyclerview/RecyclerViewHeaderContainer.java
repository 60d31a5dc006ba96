/*
 * Holds sticky header views outside the RecyclerView and positions them through their margins.
 * StickyHeaderDecoration calls onDisplayHeaderAtPosition with each header and its left/top offset,
 * which become the child's left and top margins. onLayout then places every child at padding plus
 * margins, using the size the decoration already measured. onRefreshHeaderViews drops headers the
 * decoration no longer shows, and onRemoveAllHeaders clears them all.
 */
package com.ralvavan.afdptemplatemodule.component.stickyrecyclerview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A lightweight {@link android.view.ViewGroup} sub-class to display headers on a {@link android.support.v7.widget.RecyclerView} using the {@link com.ralvavan.afdptemplatemodule.component.stickyrecyclerview.StickyHeaderDecoration}.
 *
 * @description
 * The {@link com.ralvavan.afdptemplatemodule.component.stickyrecyclerview.StickyHeaderDecoration} creates, binds, measures and layouts header views but this
 * {@link android.view.ViewGroup} displays them simply as a {@link android.view.ViewGroup#addViewInLayout(android.view.View, int, android.view.ViewGroup.LayoutParams, boolean)}.
 *
 * @warning
 * This container can only contain header views created by the {@link com.ralvavan.afdptemplatemodule.component.stickyrecyclerview.StickyHeaderDecoration}.
 * Do not addChildren or RemoveChildren from this view without using the {@link com.ralvavan.afdptemplatemodule.component.stickyrecyclerview.StickyHeaderDecoration.OnHeaderViewDisplayer}.
 *
 */
public class RecyclerViewHeaderContainer extends ViewGroup implements StickyHeaderDecoration.OnHeaderViewDisplayer {

    public RecyclerViewHeaderContainer(Context context) {
        super(context);
    }

    public RecyclerViewHeaderContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewHeaderContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RecyclerViewHeaderContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Layout the headers pre-measured by their {@link android.support.v7.widget.RecyclerView.ViewHolder} using
     * the {@link com.ralvavan.afdptemplatemodule.component.stickyrecyclerview.StickyHeaderDecoration.OnHeaderViewDisplayer}.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childLeft = getPaddingLeft();
        final int childRight = r - l - getPaddingRight();
        final int childTop = getPaddingTop();
        final int childBottom = b - t - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = child.getLayoutParams();
                // Children without MarginLayoutParams are skipped and get no position from this
                // container.
                if (checkLayoutParams(lp)) {
                    MarginLayoutParams marginLayoutParams = (MarginLayoutParams) lp;
                    // With zero padding, margins (0, -20) and a measured size of 400x50, the child
                    // is laid out at left 0, top -20, right 400, bottom 30, partly above the
                    // container.
                    int left = childLeft + marginLayoutParams.leftMargin;
                    int top = childTop + marginLayoutParams.topMargin;

                    int layoutWidth = child.getMeasuredWidth();
                    int layoutHeight = child.getMeasuredHeight();

                    // Re-measures with EXACTLY specs of the existing measured size, so the child
                    // keeps the dimensions the decoration computed instead of being resized by
                    // this container.
                    child.measure(MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY));
                    int bottom = top + layoutHeight;
                    int right = left + layoutWidth;
                    child.layout(left, top, right, bottom);

                }
            }
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * Used when a child is added without layout params: full width, content height, no margins.
     */
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.WRAP_CONTENT);
    }

    @Override
    protected MarginLayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    /**
     * Builds params for a header that has none, carrying its display offset as left and top
     * margins.
     */
    protected LayoutParams generateLayoutParams(int left, int top) {
        LayoutParams layoutParams = new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ((MarginLayoutParams) layoutParams).setMargins(left, top, 0, 0);
        return layoutParams;
    }

    @Override
    public void onRemoveAllHeaders() {
        removeAllViewsInLayout();
    }

    @Override
    public void onDisplayHeaderAtPosition(View view, int left, int top) {
        // A view with no parent is added, and one already in this container is only moved. A view
        // held by another parent is ignored.
        if (view != null && view.getParent() == null) {
            addHeaderView(view, left, top);
        } else if (view != null && containsView(view)) {
            refreshDisplayedView(view, left, top);
        }
    }

    /**
     * Identity comparison over the children, linear in the child count.
     */
    public boolean containsView(View view) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View currentView = getChildAt(i);
            if (currentView == view) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reuses the view's MarginLayoutParams when present, overwriting their margins with the new
     * offset.
     */
    public void addHeaderView(View view, int left, int top) {
        if (!checkLayoutParams(view.getLayoutParams())) {
            view.setLayoutParams(generateLayoutParams(left, top));
        } else {
            ((MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, 0, 0);
        }
        // Appended at the end of the child list; addViewInLayout does not itself request a layout
        // pass, unlike addView.
        addViewInLayout(view, -1, view.getLayoutParams(), false);
    }

    public void refreshDisplayedView(View view, int left, int top) {
        ((MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, 0, 0);
        // Changing margins alone does not move the view, so a layout pass is requested to apply
        // them in onLayout.
        requestLayout();
    }

    @Override
    public void onRefreshHeaderViews(List<View> list) {
        int childCount = getChildCount();
        // Iterate backwards so removals do not shift the children still to be checked
        for (int i = childCount - 1; i >= 0; i--) {
            View child = getChildAt(i);
            // Any child not in the list of headers to keep is removed. View does not override
            // equals, so contains matches by identity.
            if (child != null && !list.contains(child)) {
                removeViewAt(i);
            }
        }
    }
}
