package com.ralvavan.dp.kioskkit.service.featureditem.interfaces;

import android.support.annotation.NonNull;

import com.ralvavan.dp.kioskkit.service.featureditem.listener.FeaturedItemServiceListener;

/**
 * Featured items of a carousel key: "get" answers from the caches and the local database, "request"
 * from the server (and saves the answer), "stop" removes a listener.
 */
public interface FeaturedItemServiceInterface {
    void getFeaturedItemsWithKey(@NonNull String key, FeaturedItemServiceListener featuredItemServiceListener);

    void requestFeaturedItemsWithKey(String key, FeaturedItemServiceListener featuredItemServiceListener);

    void stopGetFeaturedItemsWithId(@NonNull String key, FeaturedItemServiceListener featuredItemServiceListener);

    void stopRequestFeaturedItemWithId(@NonNull String key, FeaturedItemServiceListener featuredItemServiceListener);

    boolean hasFeaturedItemsAlreadyBeenRequested(@NonNull String key);
}
