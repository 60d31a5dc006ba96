/*
 * Non-generic counterpart of GlobalSearchItem: it extends the raw StoreKitItem, takes its data as
 * a plain Object and forwards the same constructor arguments.
 */
package com.ralvavan.dp.kiosksearch.view.item;

import com.ralvavan.storekit.data.StoreKitItem;

public class GlobalSearchItemDowngrade extends StoreKitItem {

    /**
     * These values match the type constants of GlobalSearchItem.
     */
    public static final int ITEM_TYPE_LEFT = 10;
    public static final int ITEM_TYPE_RIGHT = 11;

    public GlobalSearchItemDowngrade(String id, Object data, int type) {
        super(id, data, type);
    }

    public GlobalSearchItemDowngrade(String id, Object data, int type, String parentId) {
        super(id, data, type, parentId);
    }

    public GlobalSearchItemDowngrade(String id, Object data, int type, String parentId, ItemListener listener) {
        super(id, data, type, parentId, listener);
    }
}
