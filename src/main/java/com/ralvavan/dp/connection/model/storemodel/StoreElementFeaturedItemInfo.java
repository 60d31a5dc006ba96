/*
 * Wraps a featured item store element: the map and screen diagonal go to the base class, and this
 * class keeps only the featured item id from the "reference" key.
 */
package com.ralvavan.dp.connection.model.storemodel;

import com.ralvavan.utils.CollectionsUtils;

import java.util.HashMap;

/**
 * This class contains informations about a featured item store element.
 *
 */
public class StoreElementFeaturedItemInfo extends StoreElementInfo {

    //Common variables
    private String _referenceFeaturedItemId;

    /**
     * {@link com.ralvavan.dp.connection.model.storemodel.StoreElementType#FEATURED_ITEM}
     * @param info
     */
    public StoreElementFeaturedItemInfo(final HashMap<String, Object> info, float diagonalInches) {
        super(info, diagonalInches);

        // With a null map the id stays null rather than becoming empty.
        if (info != null) {
            _referenceFeaturedItemId = CollectionsUtils.optStringFromMap(info, "reference", "");
        }
    }

    public String getReferenceFeaturedItemId() {
        return _referenceFeaturedItemId;
    }

    public void setReferenceFeaturedItemId(String referenceFeaturedItemId) {
        _referenceFeaturedItemId = referenceFeaturedItemId;
    }
}
