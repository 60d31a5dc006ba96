package com.ralvavan.storekit.controller.interfaces;

import com.ralvavan.storekit.listener.StoreElementStoreModelControllerListener;

/**
 * Loads the store models (all localisations) of the key a store-model list element refers to.
 */
public interface StoreElementStoreModelListControllerInterface {

    void loadStoreModelListWithId(String storeModelKey, StoreElementStoreModelControllerListener listener);

    void stopLoading(String storeModelKey);
}
