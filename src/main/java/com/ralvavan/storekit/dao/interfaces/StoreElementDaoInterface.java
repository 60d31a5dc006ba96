package com.ralvavan.storekit.dao.interfaces;

import com.ralvavan.storekit.entity.StoreElement;

import java.util.List;

/**
 * Access to one table of store elements, which all point to their store model.
 */
public interface StoreElementDaoInterface<T extends StoreElement> extends DaoBaseInterface<T, String> {

    /**
     * The elements of the store model with this id.
     */
    List<T> queryStoreElements(String storeModelId);

    /**
     * Deletes the elements of the store model with this id.
     */
    void deleteStoreElements(String storeModelId);
}
