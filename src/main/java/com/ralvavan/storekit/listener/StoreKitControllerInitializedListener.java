/*
 * Callbacks reporting whether a store kit controller finished initializing, with the error on
 * failure.
 */
package com.ralvavan.storekit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface StoreKitControllerInitializedListener {
    
    void storeKitControllerInitialized();
    
    void storeKitControllerNotInitialized(ConnectionError connectionError);
}
