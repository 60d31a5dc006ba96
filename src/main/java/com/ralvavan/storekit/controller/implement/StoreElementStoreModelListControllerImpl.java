package com.ralvavan.storekit.controller.implement;

import android.content.Context;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreElementStoreModelListControllerInterface;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.listener.StoreElementStoreModelControllerListener;
import com.ralvavan.storekit.listener.StoreModelCoordinatorListener;
import com.ralvavan.storekit.service.interfaces.StoreModelCoordinatorInterface;

import java.util.List;

/**
 * Loads every localisation of a store model key for a store-model list element. The local list
 * (cache or database) is read first and shown when not empty; then, unless the key was already
 * requested, the server is asked once and its answer is shown. A server error is reported only
 * when nothing was shown yet for this load.
 */
public class StoreElementStoreModelListControllerImpl implements StoreElementStoreModelListControllerInterface, StoreModelCoordinatorListener {

    private StoreModelCoordinatorInterface _storeModelCoordinator;

    private StoreElementStoreModelControllerListener _listener;

    private String _storeModelKey;

    private boolean _alreadyNotified;

    public StoreElementStoreModelListControllerImpl(Context context) {
        _storeModelCoordinator = StoreKitApplication.getInstance().getStoreModelCoordinator();
    }

    @Override
    public void loadStoreModelListWithId(String storeModelKey, StoreElementStoreModelControllerListener listener) {
        _storeModelKey = storeModelKey;
        _listener = listener;
        _alreadyNotified = false;
        _storeModelCoordinator.getStoreModelListWithKey(storeModelKey, false, this);
    }

    @Override
    public void stopLoading(String storeModelKey) {
        _storeModelCoordinator.stopGetStoreModelListWithKey(storeModelKey, this);
        _storeModelCoordinator.stopRequestStoreModelListWithKey(storeModelKey, this);
    }

    @Override
    public void onStoreModelListRetrieved(List<StoreModel> storeModelList, ConnectionError connectionError) {
        if (_listener == null) {
            return;
        }
        if (connectionError != null) {
            // The server answer ends the load; its error is shown only if nothing was shown yet.
            if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError || !_alreadyNotified) {
                _alreadyNotified = true;
                _listener.storeModelsLoaded(storeModelList, connectionError);
            }
            return;
        }
        boolean alreadyRequested = _storeModelCoordinator.hasStoreModelListWithKeyAlreadyBeenRequested(_storeModelKey);
        if ((storeModelList != null && !storeModelList.isEmpty()) || alreadyRequested) {
            _alreadyNotified = true;
            _listener.storeModelsLoaded(storeModelList, null);
        }
        if (!alreadyRequested) {
            _storeModelCoordinator.requestStoreModelListWithKey(_storeModelKey, this);
        }
    }

    @Override
    public void onStoreModelRetrieved(StoreModel storeModel, ConnectionError connectionError) {
        // Only lists are loaded here.
    }

    @Override
    public void onStoreModelPersisted(StoreModel storeModel, ConnectionError connectionError) {
    }

    @Override
    public void onStoreModelListPersisted(List<StoreModel> storeModelList, ConnectionError connectionError) {
    }
}
