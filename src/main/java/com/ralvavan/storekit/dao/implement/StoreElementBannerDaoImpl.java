/*
 * Ties the store-element DAO logic to the StoreElementBanner entity: queries and deletes by store
 * model id come from StoreElementDaoImpl, creates and updates from DaoBaseImpl.
 */
package com.ralvavan.storekit.dao.implement;

import com.ralvavan.storekit.dao.interfaces.StoreElementBannerDaoInterface;
import com.ralvavan.storekit.entity.StoreElementBanner;
import com.j256.ormlite.support.ConnectionSource;

/**
 * DAO of the StoreElementBanner table.
 */
public class StoreElementBannerDaoImpl extends StoreElementDaoImpl<StoreElementBanner> implements StoreElementBannerDaoInterface {

    public StoreElementBannerDaoImpl(ConnectionSource connectionSource) {
        super(connectionSource, StoreElementBanner.class);
    }
}
