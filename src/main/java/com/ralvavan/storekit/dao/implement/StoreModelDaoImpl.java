/*
 * Data access for StoreModel rows keyed by String ids, built on the generic DaoBaseImpl rather
 * than the store-element base.
 */
package com.ralvavan.storekit.dao.implement;

import com.ralvavan.storekit.dao.interfaces.StoreModelDaoInterface;
import com.ralvavan.storekit.entity.StoreModel;
import com.j256.ormlite.support.ConnectionSource;

/**
 * Context : StoreKitLib
 * <p/>
 * --
 */
public class StoreModelDaoImpl extends DaoBaseImpl<StoreModel, String> implements StoreModelDaoInterface {
    /**
     * Created lazily by StoreKitDaoFactory from the helper's connection source.
     */
    public StoreModelDaoImpl(final ConnectionSource connectionSource) {
        super(connectionSource, StoreModel.class);
    }
}
