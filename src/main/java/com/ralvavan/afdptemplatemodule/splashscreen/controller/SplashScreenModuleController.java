package com.ralvavan.afdptemplatemodule.splashscreen.controller;

import android.content.Context;

import com.ralvavan.afdptemplatemodule.annotation.AnnotationsController;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.controller.implement.SplashscreenStoreKitController;
import com.ralvavan.storekit.listener.StoreKitControllerInitializedListener;

/**
 * StoreKit start plus the template's part: the application's controller factory is in place
 * before the connection starts, and the annotation synchronisation follows the kiosk controller's
 * login and account link.
 */
public abstract class SplashScreenModuleController extends SplashscreenStoreKitController {

    public SplashScreenModuleController(Context context, StoreKitControllerInitializedListener initializedListener) {
        super(context, initializedListener);
    }

    @Override
    protected void initializeServices() {
        super.initializeServices();
        setControllerFactory();
        _kkController.addKioskKitControllerListener(new AnnotationsController(_context.getApplicationContext()));
    }

    @Override
    public void onConnectionEtablished(ConnectionError error) {
        if (error.isNoError()) {
            _kkController.onSessionOpened();
        }
        super.onConnectionEtablished(error);
    }

    /**
     * Puts the application's controller factory on the application.
     */
    protected abstract void setControllerFactory();
}
