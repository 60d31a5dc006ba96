package com.ralvavan.storekit.controller.interfaces.parallax;

import android.view.View;

/**
 * Interface qui permet de définir le parallax sur un item de RecyclerView
 */
public interface StoreKitItemParallaxed {

    /**
     * Gets the RecyclerView holding the item, a parallax type, and dx, dy values.
     */
    void parallaxStoreElementInRecyclerView(View recyclerView, int parallaxType, int dx, int dy);
}
