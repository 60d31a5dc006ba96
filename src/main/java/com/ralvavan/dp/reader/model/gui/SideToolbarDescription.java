package com.ralvavan.dp.reader.model.gui;

import android.view.Gravity;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * The side drawer of a document: side, width in dp, background and its layout elements.
 */
public class SideToolbarDescription {

    public enum Side {
        LEFT(Gravity.LEFT),
        RIGHT(Gravity.RIGHT);

        private final int _gravity;

        Side(int gravity) {
            _gravity = gravity;
        }

        public int getGravityEquivalent() {
            return _gravity;
        }
    }

    public Side _side = Side.LEFT;
    public int _dpSize = 300;
    public int _backgroundColor;
    public List<LayoutElementDescription> _layoutElements = new ArrayList<>();
}
