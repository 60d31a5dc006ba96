/*
 * Ties the store-element DAO logic to the StoreElementCard entity: queries and deletes by store
 * model id come from StoreElementDaoImpl, creates and updates from DaoBaseImpl.
 */
package com.ralvavan.storekit.dao.implement;

import com.ralvavan.storekit.dao.interfaces.StoreElementCardDaoInterface;
import com.ralvavan.storekit.entity.StoreElementCard;
import com.j256.ormlite.support.ConnectionSource;

/**
 * DAO of the StoreElementCard table.
 */
public class StoreElementCardDaoImpl extends StoreElementDaoImpl<StoreElementCard> implements StoreElementCardDaoInterface {

    public StoreElementCardDaoImpl(ConnectionSource connectionSource) {
        super(connectionSource, StoreElementCard.class);
    }
}
