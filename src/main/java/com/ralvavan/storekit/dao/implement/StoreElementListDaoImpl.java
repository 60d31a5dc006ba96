/*
 * Ties the store-element DAO logic to the StoreElementList entity: queries and deletes by store
 * model id come from StoreElementDaoImpl, creates and updates from DaoBaseImpl.
 */
package com.ralvavan.storekit.dao.implement;

import com.ralvavan.storekit.dao.interfaces.StoreElementListDaoInterface;
import com.ralvavan.storekit.entity.StoreElementList;
import com.j256.ormlite.support.ConnectionSource;

/**
 * DAO of the StoreElementList table.
 */
public class StoreElementListDaoImpl extends StoreElementDaoImpl<StoreElementList> implements StoreElementListDaoInterface {

    public StoreElementListDaoImpl(ConnectionSource connectionSource) {
        super(connectionSource, StoreElementList.class);
    }
}
