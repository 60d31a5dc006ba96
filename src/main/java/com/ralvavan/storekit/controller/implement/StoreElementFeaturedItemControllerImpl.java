/*
 * Loads the featured items for one store element in two steps. loadFeaturedItems asks the featured
 * item service for whatever it holds under the element's key, and the answer arrives in
 * onRequestFeaturedItemsWithKeyGot. That method notifies the listener and, if the key was never
 * requested, asks the service to fetch it, with this object again as the callback. The notified
 * flag is reset on each load and stops a later error from reaching the listener once items have
 * been reported.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.dp.kioskkit.service.featureditem.interfaces.FeaturedItemServiceInterface;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreElementFeaturedItemControllerInterface;
import com.ralvavan.storekit.entity.StoreElementFeaturedItem;
import com.ralvavan.storekit.listener.StoreKitFeaturedItemControllerListener;

import java.util.List;

/**
 * Implementation of {@link StoreElementFeaturedItemControllerInterface}.
 *
 */
public class StoreElementFeaturedItemControllerImpl implements StoreElementFeaturedItemControllerInterface {

    private Context _context;

    private StoreKitFeaturedItemControllerListener _storeKitFeaturedItemControllerListener;

    private StoreElementFeaturedItem _storeElementFeaturedItem;
    private List<FeaturedItem> _featuredItems;
    private FeaturedItemServiceInterface _featuredItemService;

    private boolean _featuredItemsAlreadyNotified;

    public StoreElementFeaturedItemControllerImpl(Context context){
        _context = context;
        _featuredItemService = StoreKitApplication.getInstance().getKioskKitServiceFactory().getFeaturedItemService();

    }
    @Override
    public void loadFeaturedItems(StoreElementFeaturedItem storeElementFeaturedItem, StoreKitFeaturedItemControllerListener storeKitFeaturedItemControllerListener) {
        _storeElementFeaturedItem = storeElementFeaturedItem;

        _featuredItemsAlreadyNotified = false;

        // Only the first listener is kept; later loads that pass a different listener still report
        // to the original one.
        if (_storeKitFeaturedItemControllerListener == null) {
            _storeKitFeaturedItemControllerListener = storeKitFeaturedItemControllerListener;
        }
        _featuredItemService.getFeaturedItemsWithKey(storeElementFeaturedItem.getReferenceFeaturedItemId(), this);
    }

    @Override
    public void onRequestFeaturedItemsWithKeyGot(@NonNull List<FeaturedItem> featuredItems, @Nullable ConnectionError connectionError) {
        if (_storeKitFeaturedItemControllerListener == null)
            return;

        // A null error, or an error of type NoError, counts as success.
        if (connectionError != null && ConnectionError.ConnectionErrorType.NoError != connectionError.getType()) {
            if (!_featuredItemsAlreadyNotified) {
                // Passes the previously stored list along with the error; that list is null if no
                // successful answer has arrived yet.
                _storeKitFeaturedItemControllerListener.featuredItemsLoaded(_featuredItems, connectionError);
            }
        }
        else {
            _featuredItems = featuredItems;

            boolean alreadyRequested = _featuredItemService.hasFeaturedItemsAlreadyBeenRequested(_storeElementFeaturedItem.getReferenceFeaturedItemId());

            //Notify the listener if data available or if already requested
            if ((_featuredItems != null && !_featuredItems.isEmpty()) || alreadyRequested) {
                _featuredItemsAlreadyNotified = true;
                _storeKitFeaturedItemControllerListener.featuredItemsLoaded(featuredItems, connectionError);

            }
            //Request server update
            if (!alreadyRequested) {
                // The fetch reports back through this same method, so its result or error goes
                // through the checks above again.
                _featuredItemService.requestFeaturedItemsWithKey(_storeElementFeaturedItem.getReferenceFeaturedItemId(),this);
            }
        }
    }
}
