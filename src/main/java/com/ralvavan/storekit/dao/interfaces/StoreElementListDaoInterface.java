package com.ralvavan.storekit.dao.interfaces;

import com.ralvavan.storekit.entity.StoreElementList;

/**
 * DAO for list store elements, sharing the generic store element contract.
 */
public interface StoreElementListDaoInterface extends StoreElementDaoInterface<StoreElementList> {
}
