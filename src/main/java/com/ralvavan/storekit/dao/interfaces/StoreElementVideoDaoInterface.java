package com.ralvavan.storekit.dao.interfaces;

import com.ralvavan.storekit.entity.StoreElementVideo;

/**
 * DAO for video store elements, sharing the generic store element contract.
 */
public interface StoreElementVideoDaoInterface extends StoreElementDaoInterface<StoreElementVideo> {
}
