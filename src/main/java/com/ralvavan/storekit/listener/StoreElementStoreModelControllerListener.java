/*
 * Callback through which the store-model list element controller delivers its loaded store models,
 * together with the connection error of that load.
 */
package com.ralvavan.storekit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.entity.StoreModel;

import java.util.List;

/**
 * Answer of the store-model list element controller.
 */
public interface StoreElementStoreModelControllerListener {

    void storeModelsLoaded(List<StoreModel> storeModelList, ConnectionError connectionError);
}
