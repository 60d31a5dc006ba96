package com.ralvavan.afdptemplatemodule;

import com.ralvavan.afdptemplatemodule.factory.ModuleControllerFactoryInterface;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.storekit.StoreKitApplication;

/**
 * Application of the kiosk template: the StoreKit locator plus the template's controller factory
 * (set by the splash controller) and the ordered root categories.
 */
public class ModuleKioskApplication extends StoreKitApplication {

    protected ModuleControllerFactoryInterface _kioskControllerFactory;

    public static ModuleKioskApplication getInstance() {
        return (ModuleKioskApplication) StoreKitApplication.getInstance();
    }

    public ModuleControllerFactoryInterface getKioskControllerFactory() {
        return _kioskControllerFactory;
    }

    /**
     * Ids of the root categories in the order the category navigation shows them; an empty array
     * keeps the server order.
     */
    public String[] getOrderedCategoriesIdsTab() {
        return getResources().getStringArray(R.array.afsmt_ordered_categories_ids);
    }
}
