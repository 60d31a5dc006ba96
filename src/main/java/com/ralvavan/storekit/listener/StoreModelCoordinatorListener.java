package com.ralvavan.storekit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.entity.StoreModel;

import java.util.List;

/**
 * Answers of the store model coordinator. A null error means the answer came from the cache or
 * the local database; a network answer always carries an error object (NoError on success).
 */
public interface StoreModelCoordinatorListener {

    void onStoreModelRetrieved(StoreModel storeModel, ConnectionError connectionError);

    void onStoreModelPersisted(StoreModel storeModel, ConnectionError connectionError);

    void onStoreModelListRetrieved(List<StoreModel> storeModelList, ConnectionError connectionError);

    void onStoreModelListPersisted(List<StoreModel> storeModelList, ConnectionError connectionError);
}
