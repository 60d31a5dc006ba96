package com.ralvavan.storekit.controller.interfaces;

import android.support.annotation.Nullable;

import com.ralvavan.storekit.listener.StoreModelControllerListener;
import com.ralvavan.storekit.listener.StoreModelCoordinatorListener;

import java.util.Locale;

/**
 * Loads a store model, or all localisations of a store model key, for a screen.
 */
public interface StoreModelControllerInterface extends StoreModelCoordinatorListener {

    void loadStoreModel(@Nullable String storeModelKey, @Nullable StoreModelControllerListener storeModelControllerListener);

    void loadStoreModel(String storeModelKey, Locale storeModelLocale, StoreModelControllerListener storeModelControllerListener);

    void loadStoreModelList(String storeModelKey, StoreModelControllerListener storeModelControllerListener);
}
