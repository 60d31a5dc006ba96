package com.ralvavan.afdptemplatemodule.splashscreen.controller;

import android.content.Context;

import com.ralvavan.storekit.controller.implement.SplashscreenStoreKitController;
import com.ralvavan.storekit.listener.StoreKitControllerInitializedListener;

/**
 * StoreKit start plus the template's part: the application's controller factory is in place
 * before the connection starts.
 */
public abstract class SplashScreenModuleController extends SplashscreenStoreKitController {

    public SplashScreenModuleController(Context context, StoreKitControllerInitializedListener initializedListener) {
        super(context, initializedListener);
    }

    @Override
    protected void initializeServices() {
        super.initializeServices();
        setControllerFactory();
    }

    /**
     * Puts the application's controller factory on the application.
     */
    protected abstract void setControllerFactory();
}
