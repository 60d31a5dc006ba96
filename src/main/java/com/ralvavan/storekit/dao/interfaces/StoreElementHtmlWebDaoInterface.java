/*
 * Binds the generic store element DAO contract to the StoreElementHtmlWeb entity.
 */
package com.ralvavan.storekit.dao.interfaces;

import com.ralvavan.storekit.entity.StoreElementHtmlWeb;

public interface StoreElementHtmlWebDaoInterface extends StoreElementDaoInterface<StoreElementHtmlWeb> {
}
