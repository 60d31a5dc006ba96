package com.ralvavan.storekit.dao.interfaces;

import com.ralvavan.storekit.entity.StoreElementBanner;

/**
 * DAO for banner store elements, sharing the generic store element contract.
 */
public interface StoreElementBannerDaoInterface extends StoreElementDaoInterface<StoreElementBanner> {
}
