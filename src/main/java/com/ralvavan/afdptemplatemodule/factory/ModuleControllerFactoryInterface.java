package com.ralvavan.afdptemplatemodule.factory;

import com.ralvavan.afdptemplatemodule.ModuleSharedPrefManager;
import com.ralvavan.afdptemplatemodule.analytics.AnalyticsController;

/**
 * Controllers of the kiosk template, reached through ModuleKioskApplication.
 */
public interface ModuleControllerFactoryInterface {

    ModuleSharedPrefManager getSharePreferenceController();

    AnalyticsController getAnalyticsController();
}
