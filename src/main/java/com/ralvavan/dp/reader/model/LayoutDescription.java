package com.ralvavan.dp.reader.model;

/**
 * Description of one layout of an article: its orientation.
 */
public class LayoutDescription {

    public static final int LAYOUT_ORIENTATION_VERTICAL = 0;
    public static final int LAYOUT_ORIENTATION_HORIZONTAL = 1;

    private final int _orientation;

    public LayoutDescription(int orientation) {
        _orientation = orientation;
    }

    public int getOrientation() {
        return _orientation;
    }
}
