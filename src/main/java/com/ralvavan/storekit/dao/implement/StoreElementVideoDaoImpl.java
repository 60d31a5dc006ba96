/*
 * Ties the store-element DAO logic to the StoreElementVideo entity: queries and deletes by store
 * model id come from StoreElementDaoImpl, creates and updates from DaoBaseImpl.
 */
package com.ralvavan.storekit.dao.implement;

import com.ralvavan.storekit.dao.interfaces.StoreElementVideoDaoInterface;
import com.ralvavan.storekit.entity.StoreElementVideo;
import com.j256.ormlite.support.ConnectionSource;

/**
 * DAO of the StoreElementVideo table.
 */
public class StoreElementVideoDaoImpl extends StoreElementDaoImpl<StoreElementVideo> implements StoreElementVideoDaoInterface {

    public StoreElementVideoDaoImpl(ConnectionSource connectionSource) {
        super(connectionSource, StoreElementVideo.class);
    }
}
