package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.view.Gravity;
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

        public final Position _position;

        public LayoutParams(int width, int height, Position position) {
            super(width, height, position == Position.TOOLBAR ? Gravity.TOP : Gravity.NO_GRAVITY);
            _position = position;
        }
    }

    public GlasspaneLayout(Context context) {
        super(context);
    }
}
