package com.ralvavan.storekit.dao.interfaces;

import com.j256.ormlite.dao.Dao;

import java.util.List;

/**
 * Basic access to one table. Database errors are logged and not thrown: a query then gives an
 * empty list, a create gives null.
 */
public interface DaoBaseInterface<T, ID> {

    /**
     * The rows whose column equals the value.
     */
    List<T> queryEqual(String columnName, Object value);

    /**
     * Creates the row unless one with its id exists; returns the stored row (the existing one when
     * there was one), or null on error.
     */
    T createIfNotExists(T data);

    /**
     * Creates the row, or updates the row with the same id.
     */
    Dao.CreateOrUpdateStatus createOrUpdate(T data);

    /**
     * Creates or updates every item in one batch.
     */
    void createOrUpdate(List<T> dataList);
}
