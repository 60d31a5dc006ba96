/*
 * Runs the store's startup sequence. On first use it builds the KioskKit service and manager
 * factories, the store model coordinator and the controller factory, and registers them on the
 * StoreKitApplication singleton. It then copies the XML store configuration into shared
 * preferences, sets the KioskKit request flags and starts the connection. From there control
 * passes through callbacks: isInitialized reports to onKioskKitInitialized, which asks
 * ConnectionHelper to connect, and onConnectionEtablished tells the listener once whether startup
 * succeeded. When the KioskKitController is already initialized, the constructor does none of
 * this, so the listener hears nothing unless initializeConnection is called separately.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.view.Gravity;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.OnConnectionEstablishedListener;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitInitializedListener;
import com.ralvavan.dp.kioskkit.service.KioskKitServiceFactoryImpl;
import com.ralvavan.dp.kioskkit.service.KioskKitServiceFactoryInterface;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryImpl;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryInterface;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.StoreKitControllerFactoryImpl;
import com.ralvavan.storekit.controller.StoreKitControllerFactoryInterface;
import com.ralvavan.storekit.controller.StoreKitSharedPreferences;
import com.ralvavan.storekit.listener.StoreKitControllerInitializedListener;
import com.ralvavan.storekit.service.StoreModelCoordinatorImpl;
import com.ralvavan.storekit.service.interfaces.StoreModelCoordinatorInterface;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.XMLUtils;

import java.util.Map;

public class SplashscreenStoreKitController implements OnKioskKitInitializedListener, OnConnectionEstablishedListener {

    protected Context _context;
    protected KioskKitController _kkController;
    protected StoreKitControllerInitializedListener _initializedListener;
    /**
     * Set when the first connection result reaches a listener, so that later connection callbacks
     * are ignored.
     */
    protected boolean _kkConnectionStatusDispatched = false;

    public SplashscreenStoreKitController(Context context, StoreKitControllerInitializedListener initializedListener) {
        _context = context;
        _initializedListener = initializedListener;

        _kkController = KioskKitController.getInstance(_context);
        // Services and preferences are set up before the static flags, and both come before the
        // connection starts.
        if (!_kkController.isKioskKitControllerInitialized()) {
            initializeServices();
            initializeKioskKitController();
            initializeConnection();
        }
    }

    protected void initializeServices() {
        KioskKitServiceFactoryInterface kioskKitServiceFactory = new KioskKitServiceFactoryImpl(_context);
        StoreKitApplication.getInstance().setKioskKitServiceFactory(kioskKitServiceFactory);

        KioskKitManagerFactoryInterface kioskKitManagerFactory = new KioskKitManagerFactoryImpl(_context);
        // Gives the issue manager the service factory's issue service before the manager factory
        // is registered.
        kioskKitManagerFactory.getIssueManager().setIssueService(kioskKitServiceFactory.getIssueService());
        StoreKitApplication.getInstance().setKioskKitManagerFactory(kioskKitManagerFactory);

        StoreModelCoordinatorInterface storeModelCoordinator = new StoreModelCoordinatorImpl(_context);
        StoreKitApplication.getInstance().setStoreModelCoordinator(storeModelCoordinator);

        StoreKitControllerFactoryInterface storeKitControllerFactory = new StoreKitControllerFactoryImpl(_context);
        StoreKitApplication.getInstance().setStoreKitControllerFactory(storeKitControllerFactory);

        //Calling this should be placed at the end of this method
        setStoreKitConfigPreferences(_context);
    }

    protected void initializeKioskKitController() {
        /**
         * param to request only updated titles
         */
        KioskKitController.UPDATED_ONLY_TITLES = true;
        /**
         * param to not request user subscriptions
         */
        KioskKitController.DONT_REQUEST_USER_SUBSCRIPTIONS = true;

        /**
         * param to allow multiple subscriptions
         */
        KioskKitController.MULTIPLE_TITLES_SUBSCRIPTIONS = true;

    }

    public void initializeConnection() {
        // Fetches the controller and sets the flags again if the field is null. The constructor
        // fills the field first, so its own call skips this branch.
        if (_kkController == null) {
            _kkController = KioskKitController.getInstance(_context);
            initializeKioskKitController();
        }

        _kkController.isInitialized(this);
    }

    @Override
    public void onKioskKitInitialized(boolean isInitialized) {
        // The isInitialized value is not checked, so a connection is attempted whether or not
        // KioskKit reported success.
        ConnectionHelper.getInstance(_context).connect(this);
    }

    @Override
    public void onConnectionEtablished(ConnectionError error) {
        if (_initializedListener != null && !_kkConnectionStatusDispatched) {
            _kkConnectionStatusDispatched = true;
            // Expects error to be non-null. The NoError type means success; any other type is
            // passed on to the listener.
            if (ConnectionError.ConnectionErrorType.NoError.equals(error.getType())) {
                _initializedListener.storeKitControllerInitialized();
            } else {
                _initializedListener.storeKitControllerNotInitialized(error);
            }
        }
    }

    /**
     * Get Map of storeKitConfiguration in xml File and set the values into SharedPreferences
     *
     * @param context
     */
    protected void setStoreKitConfigPreferences(Context context) {
        Map<String, String> storeKitConfigMap = XMLUtils.getMapFromResource(context, StoreKitApplication.getInstance().getStoreKitConfigurationFile());

        // The type tests run in a fixed order: boolean, then integer, then float, then text. A
        // value accepted by both isInteger and isFloat is therefore stored as an int and must be
        // read back as one.
        for (String name : storeKitConfigMap.keySet()) {
            String value = storeKitConfigMap.get(name);

            if (StringUtils.isBoolean(value)) {
                StoreKitSharedPreferences.setBooleanPref(context, name, Boolean.valueOf(value));
            } else if (StringUtils.isInteger(value)) {
                StoreKitSharedPreferences.setIntPref(context, name, Integer.valueOf(value));
            } else if (StringUtils.isFloat(value)) {
                StoreKitSharedPreferences.setFloatPref(context, name, Float.valueOf(value));
            } else {
                setStoreKitConfigPreferencesWithString(context, name, value);
            }
        }
    }

    protected void setStoreKitConfigPreferencesWithString(Context context, String name, String value) {
        // Alignment words, matched without regard to case, become Gravity ints. For example,
        // "Center" is stored as Gravity.CENTER_HORIZONTAL, so code reading such a key must fetch
        // an int, not a string.
        if ("left".equalsIgnoreCase(value)) {
            StoreKitSharedPreferences.setIntPref(context, name, Gravity.LEFT);
        } else if ("right".equalsIgnoreCase(value)) {
            StoreKitSharedPreferences.setIntPref(context, name, Gravity.RIGHT);
        } else if ("center".equalsIgnoreCase(value)) {
            StoreKitSharedPreferences.setIntPref(context, name, Gravity.CENTER_HORIZONTAL);
        } else {
            StoreKitSharedPreferences.setStringPref(context, name, value);
        }
    }

}
