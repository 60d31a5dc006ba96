package com.ralvavan.dp.connection.model.storemodel;

import com.ralvavan.utils.CollectionsUtils;

import java.util.HashMap;

/**
 * A card store element (one category or issue, the "reference") with an optional label.
 */
public class StoreElementCardInfo extends StoreElementInfo {

    private String _label;

    public StoreElementCardInfo(HashMap<String, Object> info, float diagonalInches) {
        super(info, diagonalInches);
        if (info != null) {
            _label = CollectionsUtils.optStringFromMap(info, "label", "");
        }
    }

    public String getLabel() {
        return _label;
    }
}
