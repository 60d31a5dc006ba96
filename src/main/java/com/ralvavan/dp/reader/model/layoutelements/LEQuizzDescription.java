/*
 * Groups quiz questions under one title. getElements returns the live list, and the parser appends
 * to it in JSON order, so questions keep the order they have in the description file.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * A quiz: a titled group of questions answered and submitted together.
 */
public class LEQuizzDescription extends LayoutElementDescription {

    private String _title;
    private final List<LEElementQuizzDescription> _elements = new ArrayList<>();

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public List<LEElementQuizzDescription> getElements() {
        return _elements;
    }
}
