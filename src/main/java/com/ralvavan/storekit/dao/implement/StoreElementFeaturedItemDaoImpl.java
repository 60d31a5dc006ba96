/*
 * Binds the featured-item entity to the shared store-element DAO base, so its reads and writes run
 * through the ORMLite connection source it is given.
 */
package com.ralvavan.storekit.dao.implement;

import com.ralvavan.storekit.dao.interfaces.StoreElementFeaturedItemDaoInterface;
import com.ralvavan.storekit.entity.StoreElementFeaturedItem;
import com.j256.ormlite.support.ConnectionSource;

/**
 * Context : StoreKitLib
 * <p/>
 * --
 */
public class StoreElementFeaturedItemDaoImpl extends StoreElementDaoImpl<StoreElementFeaturedItem> implements StoreElementFeaturedItemDaoInterface {

    /**
     * The factory calls this once and caches the result.
     */
    public StoreElementFeaturedItemDaoImpl(ConnectionSource connectionSource) {
        // The entity class tells the base which table to map.
        super(connectionSource, StoreElementFeaturedItem.class);
    }
}
