/*
 * Contract of the component that supplies store models and store model lists by key, and
 * optionally by locale, answering through the StoreModelCoordinatorListener passed with each call.
 * A caller chooses a get method for stored data or a request method for a server round trip, and
 * may first ask whether the same request already happened. It pairs each started call with the
 * stop method of the same kind, key, locale and listener, so it stops receiving answers when it
 * goes away.
 */
package com.ralvavan.storekit.service.interfaces;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.storekit.listener.StoreModelCoordinatorListener;

import java.util.Locale;

/**
 * Source of store models: "get" reads the memory cache, then the local database; "request" asks
 * the server, then caches and saves the answer. "has...AlreadyBeenRequested" tells whether a
 * request succeeded recently; "stop..." unregisters a listener from a running call.
 */
public interface StoreModelCoordinatorInterface {

    void requestStoreModelWithKey(String storeModelKey, StoreModelCoordinatorListener storeModelcoordinatorListener);

    /**
     * Locale variant of the key request; the annotation allows a null locale.
     */
    void requestStoreModelWithKeyAndLocale(String storeModelKey, @Nullable Locale storeModelLocale, StoreModelCoordinatorListener storeModelcoordinatorListener);

    void requestStoreModelListWithKey(String storeModelKey, StoreModelCoordinatorListener storeModelcoordinatorListener);

    void getStoreModelWithKey(@NonNull String storeModelKey, StoreModelCoordinatorListener storeModelcoordinatorListener);

    /**
     * The boolean tells whether the model's store elements are loaded along with it; the
     * two-argument overload leaves that choice to the implementation.
     */
    void getStoreModelWithKey(@NonNull String storeModelKey, boolean loadStoreElements, StoreModelCoordinatorListener storeModelcoordinatorListener);

    void getStoreModelWithKeyAndLocale(@NonNull String storeModelKey, @Nullable Locale storeModelLocale, boolean loadStoreElements, StoreModelCoordinatorListener storeModelcoordinatorListener);

    void getStoreModelListWithKey(@NonNull String storeModelKey, StoreModelCoordinatorListener storeModelcoordinatorListener);

    void getStoreModelListWithKey(@NonNull String storeModelKey, boolean loadStoreElements, StoreModelCoordinatorListener storeModelcoordinatorListener);

    boolean hasStoreModelWithKeyAlreadyBeenRequested(@NonNull String storeModelKey);

    boolean hasStoreModelWithKeyAlreadyBeenRequested(@NonNull String storeModelKey, @Nullable Locale storeModelLocale);

    boolean hasStoreModelListWithKeyAlreadyBeenRequested(@NonNull String storeModelKey);

    /**
     * Each stop method takes back the listener handed to the matching get or request call, so it
     * needs the same key (named storeModelId here), locale and listener.
     */
    void stopGetStoreModelWithKey(@NonNull String storeModelId, StoreModelCoordinatorListener storeModelcoordinatorListener);

    void stopGetStoreModelWithKey(@NonNull String storeModelId, @Nullable Locale storeModelLocale, StoreModelCoordinatorListener storeModelcoordinatorListener);

    void stopRequestStoreModelWithKey(@NonNull String storeModelId, StoreModelCoordinatorListener storeModelcoordinatorListener);

    void stopRequestStoreModelWithKey(@NonNull String storeModelId, @Nullable Locale storeModelLocale, StoreModelCoordinatorListener storeModelcoordinatorListener);

    void stopGetStoreModelListWithKey(@NonNull String storeModelId, StoreModelCoordinatorListener storeModelcoordinatorListener);

    void stopRequestStoreModelListWithKey(@NonNull String storeModelId, StoreModelCoordinatorListener storeModelcoordinatorListener);
}
