package com.ralvavan.storekit.dao.interfaces;

import com.ralvavan.storekit.entity.StoreElementGrid;

/**
 * DAO for grid store elements, sharing the generic store element contract.
 */
public interface StoreElementGridDaoInterface extends StoreElementDaoInterface<StoreElementGrid> {
}
