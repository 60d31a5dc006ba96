/*
 * Binds the generic store element DAO contract to the StoreElementNativeView entity.
 */
package com.ralvavan.storekit.dao.interfaces;

import com.ralvavan.storekit.entity.StoreElementNativeView;

public interface StoreElementNativeViewDaoInterface extends StoreElementDaoInterface<StoreElementNativeView> {
}
