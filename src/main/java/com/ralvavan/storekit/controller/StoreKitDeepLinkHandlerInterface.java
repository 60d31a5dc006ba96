package com.ralvavan.storekit.controller;

import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitIntentFactoryInterface;

/**
 * Adds a dialog listener setter and access to the intent factory to the generic deep-link handler.
 */
public interface StoreKitDeepLinkHandlerInterface extends DeepLinkHandlerInterface {
    /***
     * Set the dialog listener
     * @param kioskDialogListener kioskDialogListener
     */
    void setDialogListener(KioskDialogListener kioskDialogListener);

    /***
     * Get the intent Factory
     * @return  StoreKitIntentFactoryInterface.
     */
    StoreKitIntentFactoryInterface getIntentFactoryInterface();
}
