/*
 * Single callback that receives the featured items of a key as a non-null list, with a connection
 * error that may be null.
 */
package com.ralvavan.dp.kioskkit.service.featureditem.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;

import java.util.List;

public interface FeaturedItemServiceListener {
    void onRequestFeaturedItemsWithKeyGot(@NonNull List<FeaturedItem> featuredItems, @Nullable ConnectionError error);
}
