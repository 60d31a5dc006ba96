/*
 * Typed entry point of the app. getInstance and getKioskControllerFactory cast the base values to
 * the NextGen types, and createFragmentFactory supplies NextGenFragmentFactory. The controller
 * factory stays null until setKioskControllerFactory is called.
 */
package com.ralvavan.afdptemplatenextgen;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatenextgen.factory.NextGenControllerFactoryInterface;
import com.ralvavan.afdptemplatenextgen.factory.NextGenFragmentFactory;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitFragmentFactoryInterface;

/**
 * The manifest's application: the template application with the NextGen controllers and detail
 * fragments.
 */
public class NextGenApplication extends ModuleKioskApplication {

    public static NextGenApplication getInstance() {
        return (NextGenApplication) StoreKitApplication.getInstance();
    }

    @Override
    protected StoreKitFragmentFactoryInterface createFragmentFactory() {
        return new NextGenFragmentFactory();
    }

    @Override
    public NextGenControllerFactoryInterface getKioskControllerFactory() {
        // The cast holds as long as the field is assigned through setKioskControllerFactory below;
        // before that the method returns null.
        return (NextGenControllerFactoryInterface) _kioskControllerFactory;
    }

    public void setKioskControllerFactory(NextGenControllerFactoryInterface kioskControllerFactory) {
        _kioskControllerFactory = kioskControllerFactory;
    }
}
