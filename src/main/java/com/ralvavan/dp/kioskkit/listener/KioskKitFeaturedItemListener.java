/*
 * Single callback with the featured items fetched for one carousel key and locale; every argument,
 * the error included, is declared @NonNull.
 */
package com.ralvavan.dp.kioskkit.listener;

import android.support.annotation.NonNull;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import java.util.List;

public interface KioskKitFeaturedItemListener {
    void onFeaturedItemsRetrieved(@NonNull String key, @NonNull String locale, @NonNull List<FeaturedItem> featuredItems, @NonNull ConnectionError error);
}
