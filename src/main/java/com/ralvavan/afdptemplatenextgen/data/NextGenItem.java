package com.ralvavan.afdptemplatenextgen.data;

import com.ralvavan.storekit.data.StoreKitItem;

/**
 * Row of the NextGen lists (library titles, last readings): a StoreKitItem with its id, payload
 * and view type.
 */
public class NextGenItem<T> extends StoreKitItem<T> {

    private static final long serialVersionUID = 1L;

    public NextGenItem(String id, T data, int type) {
        super(id, data, type);
    }
}
