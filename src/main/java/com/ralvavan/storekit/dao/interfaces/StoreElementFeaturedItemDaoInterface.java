/*
 * Binds the generic store element DAO contract to the StoreElementFeaturedItem entity.
 */
package com.ralvavan.storekit.dao.interfaces;

import com.ralvavan.storekit.entity.StoreElementFeaturedItem;

public interface StoreElementFeaturedItemDaoInterface extends StoreElementDaoInterface<StoreElementFeaturedItem> {
}
