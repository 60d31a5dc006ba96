package com.ralvavan.dp.connection.model.storemodel;

import java.util.HashMap;

/**
 * A media (web page) store element: the page URL is its "reference", "active" tells whether a tap
 * opens it. The older HTML web element under its current name.
 */
public class StoreElementMediaInfo extends StoreElementHtmlWebInfo {

    public StoreElementMediaInfo(HashMap<String, Object> info, float diagonalInches) {
        super(info, diagonalInches);
    }

    public boolean hasParallax() {
        return isHasParallax();
    }

    public boolean isActive() {
        return isHasActionInBanner();
    }
}
