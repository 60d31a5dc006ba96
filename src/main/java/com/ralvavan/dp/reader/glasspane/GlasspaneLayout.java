/*
 * Lays out the glasspane: one child marked TOOLBAR is pinned to the top, and every other child
 * gets a top margin equal to the toolbar's measured height, so panels start just below it.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The layer over the pages holding the glasspane: its toolbar at the top and the bar panels.
 */
public class GlasspaneLayout extends FrameLayout {

    public static class LayoutParams extends FrameLayout.LayoutParams {

        public enum Position {
            CONTENT,
            TOOLBAR
        }

        /**
         * Set once in the constructor; isToolbar reads it to tell the toolbar apart from panels.
         */
        public final Position _position;

        public LayoutParams(int width, int height, Position position) {
            // Only the toolbar gets top gravity; content children keep no gravity and are placed
            // by their margins.
            super(width, height, position == Position.TOOLBAR ? Gravity.TOP : Gravity.NO_GRAVITY);
            _position = position;
        }
    }

    public GlasspaneLayout(Context context) {
        super(context);
    }

    /**
     * The bar panels start below the toolbar, which is measured first.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Stays 0 when there is no toolbar or it is GONE, so panels then start at the top edge.
        int toolbarHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // If several toolbar children are visible, the height of the last one wins.
            if (isToolbar(child) && child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                toolbarHeight = child.getMeasuredHeight();
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Margins are set before super.onMeasure so the frame measures and places panels with
            // them. Example: a 48 px toolbar gives every panel topMargin 48.
            if (!isToolbar(child)) {
                ((MarginLayoutParams) child.getLayoutParams()).topMargin = toolbarHeight;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private static boolean isToolbar(View child) {
        return child.getLayoutParams() instanceof LayoutParams && ((LayoutParams) child.getLayoutParams())._position == LayoutParams.Position.TOOLBAR;
    }
}
