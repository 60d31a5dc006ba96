package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * An element holding its own pages inside a page.
 */
public class LESubLayoutDescription extends LayoutElementDescription {

    private final List<Page> _pages = new ArrayList<>();

    public List<Page> getPages() {
        return _pages;
    }
}
