package com.ralvavan.dp.connection.model.storemodel;

import com.ralvavan.utils.CollectionsUtils;

import java.util.HashMap;

/**
 * A list store element (of categories, titles or store models) with an optional label, a limit and
 * a "see all" button. The older category element under its current name.
 */
public class StoreElementListInfo extends StoreElementCategoryInfo {

    private String _label;

    public StoreElementListInfo(HashMap<String, Object> info, float diagonalInches) {
        super(info, diagonalInches);
        if (info != null) {
            _label = CollectionsUtils.optStringFromMap(info, "label", "");
        }
    }

    public String getLabel() {
        return _label;
    }

    public boolean hasSeeAllButton() {
        return isSeeAll();
    }

    public int getLimit() {
        return getListLimit();
    }
}
