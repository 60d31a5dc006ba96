/*
 * Builds bare explicit intents for the three StoreKit screens: the store model screen, the see-all
 * screen and the detail screen, each aimed at its activity class in the given context.
 */
package com.ralvavan.storekit.util.factory;

import android.content.Context;
import android.content.Intent;

import com.ralvavan.storekit.activity.SeeAllActivity;
import com.ralvavan.storekit.activity.StoreModelActivity;
import com.ralvavan.storekit.activity.detailview.StoreKitDetailActivity;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitIntentFactoryInterface;

/**
 * Intents for the StoreKit screens; callers add the extras.
 */
public class StoreKitIntentFactoryImpl implements StoreKitIntentFactoryInterface {

    @Override
    public Intent getStoreModelActivityIntent(Context context) {
        return new Intent(context, StoreModelActivity.class);
    }

    @Override
    public Intent getSeeAllActivityIntent(Context context) {
        return new Intent(context, SeeAllActivity.class);
    }

    @Override
    public Intent getDetailActivityIntent(Context context) {
        // Callers fill in the item; CategoryNavigationAdapter, for example, puts the whole
        // category in as the EXTRA_ITEM extra.
        return new Intent(context, StoreKitDetailActivity.class);
    }
}
