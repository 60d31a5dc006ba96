package com.ralvavan.dp.connection.model.storemodel;

import java.util.HashMap;

/**
 * A pager (featured item carousel) store element: the featured item key is its "reference".
 * The older featured item element under its current name.
 */
public class StoreElementPagerInfo extends StoreElementFeaturedItemInfo {

    public StoreElementPagerInfo(HashMap<String, Object> info, float diagonalInches) {
        super(info, diagonalInches);
    }
}
