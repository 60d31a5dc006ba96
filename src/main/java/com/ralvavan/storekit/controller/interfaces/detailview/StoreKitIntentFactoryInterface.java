package com.ralvavan.storekit.controller.interfaces.detailview;

import android.content.Context;
import android.content.Intent;

/**
 * Each method returns an Intent built from the given context, not an activity; the implementation
 * picks the target activity and its extras.
 */
public interface StoreKitIntentFactoryInterface {

    /**
     * Return an activity pre configured to manage the store model to display.
     * @param context : context.
     * @return an activity pre configured to manage the store model to display.
     */
    public Intent getStoreModelActivityIntent(Context context);

    /**
     * Return an activity pre configured to display a list.
     * @param context : context.
     * @return an activity pre configured to display a list.
     */
    public Intent getSeeAllActivityIntent(Context context);

    /**
     * Return an activity pre configured to display one store element.
     * @param context : context.
     * @return an activity pre configured to display one store element.
     */
    public Intent getDetailActivityIntent(Context context);
}
