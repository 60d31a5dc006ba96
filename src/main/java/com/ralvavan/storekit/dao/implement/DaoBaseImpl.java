/*
 * Generic base of the ORMLite DAOs. The constructor builds the ORMLite Dao for the entity class
 * and fails loudly if it cannot. After that, every method catches the database error, logs it, and
 * returns a fallback value, so subclasses can add queries on the protected Dao with the same
 * shape.
 */
package com.ralvavan.storekit.dao.implement;

import android.util.Log;

import com.ralvavan.storekit.dao.interfaces.DaoBaseInterface;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * ORMLite DAO of one entity class. SQL errors are logged: a query then gives an empty list and a
 * create gives null, so callers need no try/catch.
 */
public abstract class DaoBaseImpl<T, ID> implements DaoBaseInterface<T, ID> {

    /**
     * Logcat tag shared by all subclasses' errors.
     */
    private static final String LOG_TAG = "DaoBaseImpl";

    /**
     * Built once in the constructor; subclasses use it for queries this class does not offer.
     */
    protected final Dao<T, ID> _dao;

    /**
     * @throws IllegalStateException when ORMLite cannot build the DAO (the class is not a valid
     *                               entity)
     */
    protected DaoBaseImpl(ConnectionSource connectionSource, Class<T> dataClass) {
        try {
            _dao = DaoManager.createDao(connectionSource, dataClass);
        } catch (SQLException e) {
            // A DAO that cannot be built is a programming error, so it throws at construction
            // rather than leaving the DAO null for later calls.
            throw new IllegalStateException("Cannot create the DAO of " + dataClass.getName(), e);
        }
    }

    @Override
    public List<T> queryEqual(String columnName, Object value) {
        try {
            // SelectArg binds the value as a statement parameter, so quotes in the value cannot
            // break the SQL.
            return _dao.queryForEq(columnName, new SelectArg(value));
        } catch (SQLException e) {
            Log.e(LOG_TAG, "queryEqual " + columnName + " failed", e);
            // A new list on error, so callers can add to the result without a null check.
            return new ArrayList<>();
        }
    }

    @Override
    public T createIfNotExists(T data) {
        try {
            // If a row with the same id already exists, the stored row is returned, not the
            // argument.
            return _dao.createIfNotExists(data);
        } catch (SQLException e) {
            Log.e(LOG_TAG, "createIfNotExists failed", e);
            return null;
        }
    }

    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(T data) {
        try {
            return _dao.createOrUpdate(data);
        } catch (SQLException e) {
            Log.e(LOG_TAG, "createOrUpdate failed", e);
            // Null, not a status, tells the caller the write failed.
            return null;
        }
    }

    @Override
    public void createOrUpdate(final List<T> dataList) {
        // A null or empty list opens no batch.
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        try {
            // callBatchTasks runs all the writes as one batch instead of one commit per row.
            _dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (T data : dataList) {
                        _dao.createOrUpdate(data);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            // The error stops at the log; the caller gets no sign of which rows were written.
            Log.e(LOG_TAG, "createOrUpdate of " + dataList.size() + " rows failed", e);
        }
    }
}
