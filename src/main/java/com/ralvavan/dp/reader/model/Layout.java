/*
 * Pairs a layout description, which gives the orientation, with the pages of that layout; the page
 * list starts empty and is filled through getPages, which returns the live list.
 */
package com.ralvavan.dp.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One layout (orientation) of an article, with its pages.
 */
public class Layout {

    private final LayoutDescription _layoutDescription;
    private final List<Page> _pages = new ArrayList<>();

    public Layout(LayoutDescription layoutDescription) {
        _layoutDescription = layoutDescription;
    }

    public LayoutDescription getLayoutDescription() {
        return _layoutDescription;
    }

    public List<Page> getPages() {
        return _pages;
    }
}
