package com.ralvavan.dp.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An article (section) of the document, with one layout per orientation.
 */
public class Article {

    private final List<Layout> _layouts = new ArrayList<>();

    public List<Layout> getLayouts() {
        return _layouts;
    }
}
