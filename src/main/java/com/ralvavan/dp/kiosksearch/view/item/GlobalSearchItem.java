/*
 * Generic search-result list item that passes an id, its data, an item type and optionally a
 * parent id and listener straight to StoreKitItem.
 */
package com.ralvavan.dp.kiosksearch.view.item;

import com.ralvavan.storekit.data.StoreKitItem;

public class GlobalSearchItem<T> extends StoreKitItem<T> {

    /**
     * Item-type values named for the left and right sides.
     */
    public static final int ITEM_TYPE_LEFT = 10;
    public static final int ITEM_TYPE_RIGHT = 11;

    public GlobalSearchItem(String id, T data, int type) {
        super(id, data, type);
    }

    public GlobalSearchItem(String id, T data, int type, String parentId) {
        super(id, data, type, parentId);
    }

    public GlobalSearchItem(String id, T data, int type, String parentId, ItemListener listener) {
        super(id, data, type, parentId, listener);
    }
}
