package com.ralvavan.dp.reader.model;

/**
 * Base of every layout element description read from the package description.
 */
public class LayoutElementDescription {

    protected String _id;

    public String getID() {
        return _id;
    }

    public void setID(String id) {
        _id = id;
    }
}
