package com.ralvavan.storekit.controller.interfaces.nativeview;

import com.ralvavan.storekit.controller.interfaces.parallax.StoreKitItemParallaxed;
import com.ralvavan.storekit.entity.StoreElementNativeView;
import com.ralvavan.storekit.listener.StoreKitItemRecycled;

/**
 * Interface commune à toutes les vues natives.
 */
public interface NativeViewInterface extends StoreKitItemParallaxed, StoreKitItemRecycled{

    /**
     * Initialization call of the view : will provide configuration necessaries to the view creation.
     * @param element : {@link StoreElementNativeView} containing all the data to render its content.
     */
    void initialize(StoreElementNativeView element);

}
