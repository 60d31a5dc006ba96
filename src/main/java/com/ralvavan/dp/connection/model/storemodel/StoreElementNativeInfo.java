package com.ralvavan.dp.connection.model.storemodel;

import java.util.HashMap;

/**
 * A native view store element: the id of the app view to show is its "reference".
 * The older native view element under its current name.
 */
public class StoreElementNativeInfo extends StoreElementNativeViewInfo {

    public StoreElementNativeInfo(HashMap<String, Object> dataMap, float screenDiagonalSize) {
        super(dataMap, screenDiagonalSize);
    }
}
