/*
 * Holds a static reference to the running Application so other code can reach shared StoreKit
 * objects through getInstance. onCreate sets up Fresco and builds the fragment factory, intent
 * factory, deep-link handler and store element factory. The kiosk service and manager factories,
 * the store model coordinator and the controller factory stay null until their setters are called.
 * Subclasses can override createFragmentFactory and the resource and drawable getters.
 */
package com.ralvavan.storekit;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.ralvavan.dp.kioskkit.service.KioskKitServiceFactoryInterface;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryInterface;
import com.ralvavan.framework.utils.fresco.FrescoSettings;
import com.ralvavan.storekit.controller.StoreKitControllerFactoryInterface;
import com.ralvavan.storekit.controller.StoreKitDeepLinkHandlerInterface;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitFragmentFactoryInterface;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitIntentFactoryInterface;
import com.ralvavan.storekit.factory.StoreKitStoreElementFactoryImpl;
import com.ralvavan.storekit.factory.interfaces.StoreKitStoreElementFactoryInterface;
import com.ralvavan.storekit.service.interfaces.StoreModelCoordinatorInterface;
import com.ralvavan.storekit.util.deeplink.StoreKitDeepLinkHandler;
import com.ralvavan.storekit.util.factory.StoreKitFragmentFactoryImpl;
import com.ralvavan.storekit.util.factory.StoreKitIntentFactoryImpl;
import com.ralvavan.storekit.view.R;

/**
 * Process-wide locator of the StoreKit: the factories and the coordinator set by the splash
 * controller, and the factories, deep-link handler and placeholders built by the application.
 */
public class StoreKitApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null before the Application has been created.
     */
    private static StoreKitApplication _instance;

    /**
     * Protected, so subclasses can read or replace these directly as well as through the setters.
     */
    protected KioskKitServiceFactoryInterface _kioskKitServiceFactory;
    protected KioskKitManagerFactoryInterface _kioskKitManagerFactory;
    protected StoreModelCoordinatorInterface _storeModelCoordinator;
    protected StoreKitControllerFactoryInterface _storeKitControllerFactory;
    protected StoreKitFragmentFactoryInterface _fragmentFactory;
    protected StoreKitIntentFactoryInterface _intentFactory;
    protected StoreKitDeepLinkHandlerInterface _deepLinkHandler;
    protected StoreKitStoreElementFactoryInterface _storeKitStoreElementFactory;

    public static StoreKitApplication getInstance() {
        return _instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before Fresco and the factories are set up, so getInstance already returns this
        // object while their setup and constructors run.
        _instance = this;
        FrescoSettings.initFresco(this);
        // Built through the overridable createFragmentFactory, while the other three objects are
        // fixed implementations.
        _fragmentFactory = createFragmentFactory();
        _intentFactory = new StoreKitIntentFactoryImpl();
        _deepLinkHandler = new StoreKitDeepLinkHandler();
        _storeKitStoreElementFactory = new StoreKitStoreElementFactoryImpl();
    }

    /**
     * Subclasses return their own detail fragments.
     */
    protected StoreKitFragmentFactoryInterface createFragmentFactory() {
        return new StoreKitFragmentFactoryImpl();
    }

    public KioskKitServiceFactoryInterface getKioskKitServiceFactory() {
        return _kioskKitServiceFactory;
    }

    /**
     * Until this runs, getKioskKitServiceFactory returns null; no null check is made on the value
     * given.
     */
    public void setKioskKitServiceFactory(KioskKitServiceFactoryInterface kioskKitServiceFactory) {
        _kioskKitServiceFactory = kioskKitServiceFactory;
    }

    public KioskKitManagerFactoryInterface getKioskKitManagerFactory() {
        return _kioskKitManagerFactory;
    }

    public void setKioskKitManagerFactory(KioskKitManagerFactoryInterface kioskKitManagerFactory) {
        _kioskKitManagerFactory = kioskKitManagerFactory;
    }

    public StoreModelCoordinatorInterface getStoreModelCoordinator() {
        return _storeModelCoordinator;
    }

    public void setStoreModelCoordinator(StoreModelCoordinatorInterface storeModelCoordinator) {
        _storeModelCoordinator = storeModelCoordinator;
    }

    /**
     * Returns null until setStoreKitControllerFactory has run. SeeAllActivity.load dereferences
     * the result without a check, so the setter must run before that screen opens.
     */
    public StoreKitControllerFactoryInterface getStoreKitControllerFactory() {
        return _storeKitControllerFactory;
    }

    public void setStoreKitControllerFactory(StoreKitControllerFactoryInterface storeKitControllerFactory) {
        _storeKitControllerFactory = storeKitControllerFactory;
    }

    public StoreKitFragmentFactoryInterface getFragmentFactory() {
        return _fragmentFactory;
    }

    public StoreKitIntentFactoryInterface getIntentFactory() {
        return _intentFactory;
    }

    public StoreKitDeepLinkHandlerInterface getDeepLinkHandler() {
        return _deepLinkHandler;
    }

    public StoreKitStoreElementFactoryInterface getStoreKitStoreElementFactory() {
        return _storeKitStoreElementFactory;
    }

    /**
     * The XML resource whose name/value pairs the splash controller copies into preferences.
     */
    public int getStoreKitConfigurationFile() {
        // Returns only a resource id; reading the XML is left to the caller.
        return R.xml.storekit_configuration;
    }

    public Drawable getBannerPlaceHolderView() {
        // Each call asks ContextCompat for the drawable again, resolved against the application
        // context.
        return ContextCompat.getDrawable(this, R.drawable.storekit_banner_placeholder);
    }

    /**
     * Same lookup as the banner placeholder with its own resource; subclasses may override it to
     * supply another image.
     */
    public Drawable getItemPlaceHolderView() {
        return ContextCompat.getDrawable(this, R.drawable.storekit_item_placeholder);
    }

    public Drawable getRoundItemPlaceHolderView() {
        return ContextCompat.getDrawable(this, R.drawable.storekit_round_item_placeholder);
    }
}
