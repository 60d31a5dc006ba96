/*
 * Ties the HTML web entity to the shared store-element DAO base, whose queries go through the
 * given ORMLite connection source.
 */
package com.ralvavan.storekit.dao.implement;

import com.ralvavan.storekit.dao.interfaces.StoreElementHtmlWebDaoInterface;
import com.ralvavan.storekit.entity.StoreElementHtmlWeb;
import com.j256.ormlite.support.ConnectionSource;

/**
 * Context : StoreKitLib
 * <p/>
 * --
 */
public class StoreElementHtmlWebDaoImpl extends StoreElementDaoImpl<StoreElementHtmlWeb> implements StoreElementHtmlWebDaoInterface {

    /**
     * Built lazily and cached by StoreKitDaoFactory.
     */
    public StoreElementHtmlWebDaoImpl(ConnectionSource connectionSource) {
        // The class selects the mapped table.
        super(connectionSource, StoreElementHtmlWeb.class);
    }
}
