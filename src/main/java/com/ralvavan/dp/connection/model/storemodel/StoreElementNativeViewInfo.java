/*
 * Describes a native-view store element: the base parses the shared fields with a null context,
 * and the "reference" entry is read a second time into the view id, defaulting to "".
 */
package com.ralvavan.dp.connection.model.storemodel;

import com.ralvavan.utils.CollectionsUtils;

import java.util.HashMap;

public class StoreElementNativeViewInfo extends StoreElementInfo {

    private String _referenceViewId;

    public StoreElementNativeViewInfo(HashMap<String, Object> dataMap, float screenDiagonalSize) {
        super(null, dataMap);

        if (dataMap != null) {
            _referenceViewId = CollectionsUtils.optStringFromMap(dataMap, "reference", "");
        }
    }

    public String getReferenceViewId() {
        return _referenceViewId;
    }

    public void setReferenceViewId(String referenceViewId) {
        _referenceViewId = referenceViewId;
    }
}
