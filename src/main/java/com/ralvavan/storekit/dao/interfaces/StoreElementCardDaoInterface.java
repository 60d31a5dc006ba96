package com.ralvavan.storekit.dao.interfaces;

import com.ralvavan.storekit.entity.StoreElementCard;

/**
 * DAO for card store elements, sharing the generic store element contract.
 */
public interface StoreElementCardDaoInterface extends StoreElementDaoInterface<StoreElementCard> {
}
