package com.ralvavan.dp.connection.model.storemodel;

import com.ralvavan.utils.CollectionsUtils;

import java.util.HashMap;

/**
 * A grid store element (of categories or titles) with an optional label and "see all" button;
 * "autofill" fills the grid up to "minNumberOfElements" items.
 */
public class StoreElementGridInfo extends StoreElementCategoryInfo {

    private String _label;
    private boolean _autofill;
    private int _minNumberOfElements;

    public StoreElementGridInfo(HashMap<String, Object> info, float diagonalInches) {
        super(info, diagonalInches);
        if (info != null) {
            _label = CollectionsUtils.optStringFromMap(info, "label", "");
            _autofill = CollectionsUtils.optBooleanFromMap(info, "autofill", false);
            _minNumberOfElements = CollectionsUtils.optIntFromMap(info, "minNumberOfElements", 0);
        }
    }

    public String getLabel() {
        return _label;
    }

    public boolean hasSeeAllButton() {
        return isSeeAll();
    }

    public boolean isAutofill() {
        return _autofill;
    }

    public int getMinNumberOfElements() {
        return _minNumberOfElements;
    }
}
