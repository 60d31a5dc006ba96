/*
 * Single callback through which the featured-item controller delivers the loaded featured items
 * and the connection error of that load.
 */
package com.ralvavan.storekit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;

import java.util.List;

/**
 * Answer of the featured-item controller.
 */
public interface StoreKitFeaturedItemControllerListener {

    void featuredItemsLoaded(List<FeaturedItem> featuredItems, ConnectionError error);
}
