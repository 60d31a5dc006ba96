/*
 * Callbacks for StoreModel loading: a single model, a list of models, or an error-only outcome,
 * each paired with a ConnectionError.
 */
package com.ralvavan.storekit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.entity.StoreModel;

import java.util.List;

public interface StoreModelControllerListener {
    
    void storeModelLoaded(StoreModel storeModel, ConnectionError error);
    
    void storeModelErrorLoaded(ConnectionError error);
    
    void storeModelListWithKeyLoaded(List<StoreModel> storeModels, ConnectionError error);
}
