/*
 * Contract for loading the featured items a featured-item store element points to; by extending
 * FeaturedItemServiceListener, the same object also receives the featured-item service callbacks.
 */
package com.ralvavan.storekit.controller.interfaces;

import com.ralvavan.dp.kioskkit.service.featureditem.listener.FeaturedItemServiceListener;
import com.ralvavan.storekit.entity.StoreElementFeaturedItem;
import com.ralvavan.storekit.listener.StoreKitFeaturedItemControllerListener;

/**
 * Loads the featured items a featured-item store element refers to.
 */
public interface StoreElementFeaturedItemControllerInterface extends FeaturedItemServiceListener {

    void loadFeaturedItems(StoreElementFeaturedItem storeElementFeaturedItem, StoreKitFeaturedItemControllerListener storeKitFeaturedItemControllerListener);
}
