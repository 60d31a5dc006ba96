/*
 * Ties the store-element DAO logic to the StoreElementGrid entity: queries and deletes by store
 * model id come from StoreElementDaoImpl, creates and updates from DaoBaseImpl.
 */
package com.ralvavan.storekit.dao.implement;

import com.ralvavan.storekit.dao.interfaces.StoreElementGridDaoInterface;
import com.ralvavan.storekit.entity.StoreElementGrid;
import com.j256.ormlite.support.ConnectionSource;

/**
 * DAO of the StoreElementGrid table.
 */
public class StoreElementGridDaoImpl extends StoreElementDaoImpl<StoreElementGrid> implements StoreElementGridDaoInterface {

    public StoreElementGridDaoImpl(ConnectionSource connectionSource) {
        super(connectionSource, StoreElementGrid.class);
    }
}
