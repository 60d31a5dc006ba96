/*
 * Base of the per-type store element DAOs, keyed by String ids. It adds reading and deleting every
 * row of one store model, by matching the storeModelId column, on top of the logging create and
 * update methods it inherits.
 */
package com.ralvavan.storekit.dao.implement;

import android.util.Log;

import com.ralvavan.storekit.dao.interfaces.StoreElementDaoInterface;
import com.ralvavan.storekit.entity.StoreElement;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO of one store element table; rows point to their store model through the storeModelId
 * column.
 */
public abstract class StoreElementDaoImpl<T extends StoreElement> extends DaoBaseImpl<T, String> implements StoreElementDaoInterface<T> {

    private static final String LOG_TAG = "StoreElementDaoImpl";

    protected StoreElementDaoImpl(ConnectionSource connectionSource, Class<T> dataClass) {
        super(connectionSource, dataClass);
    }

    @Override
    public List<T> queryStoreElements(String storeModelId) {
        // Reuses queryEqual, so a database error gives an empty list here too.
        return queryEqual(StoreElement.STORE_MODEL_FIELD_NAME, storeModelId);
    }

    @Override
    public void deleteStoreElements(String storeModelId) {
        try {
            // Builds a single DELETE with a WHERE on the store model column, so every element of
            // that model is removed in one statement.
            DeleteBuilder<T, String> deleteBuilder = _dao.deleteBuilder();
            deleteBuilder.where().eq(StoreElement.STORE_MODEL_FIELD_NAME, new SelectArg(storeModelId));
            deleteBuilder.delete();
        } catch (SQLException e) {
            // Failure is only logged; the rows stay and the caller is not told.
            Log.e(LOG_TAG, "deleteStoreElements " + storeModelId + " failed", e);
        }
    }
}
