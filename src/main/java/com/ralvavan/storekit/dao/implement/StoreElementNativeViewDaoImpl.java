/*
 * Gives native-view entities the shared store-element DAO behaviour, running every query over the
 * ORMLite connection source passed in.
 */
package com.ralvavan.storekit.dao.implement;

import com.ralvavan.storekit.dao.interfaces.StoreElementNativeViewDaoInterface;
import com.ralvavan.storekit.entity.StoreElementNativeView;
import com.j256.ormlite.support.ConnectionSource;

/**
 * Context : StoreKitLib
 * <p/>
 * --
 */
public class StoreElementNativeViewDaoImpl extends StoreElementDaoImpl<StoreElementNativeView> implements StoreElementNativeViewDaoInterface {
    /**
     * StoreKitDaoFactory creates this once and adds it to its element DAO list.
     */
    public StoreElementNativeViewDaoImpl(ConnectionSource connectionSource) {
        // Passes the entity class so the mapped table is known.
        super(connectionSource, StoreElementNativeView.class);
    }
}
