/*
 * Builds the store's controllers, handing each one the single Context this factory stores. Each
 * getter constructs a new controller on every call and caches nothing, so two calls to the same
 * getter return separate instances with separate state. SplashscreenStoreKitController creates one
 * of these factories during startup and registers it on StoreKitApplication.
 */
package com.ralvavan.storekit.controller;

import android.content.Context;

import com.ralvavan.storekit.controller.implement.StoreElementFeaturedItemControllerImpl;
import com.ralvavan.storekit.controller.implement.StoreElementStoreModelListControllerImpl;
import com.ralvavan.storekit.controller.implement.StoreKitCategoryGenericDetailControllerImpl;
import com.ralvavan.storekit.controller.implement.StoreKitCategoryNavigationControllerImpl;
import com.ralvavan.storekit.controller.implement.StoreKitIssueDetailControllerImpl;
import com.ralvavan.storekit.controller.implement.StoreKitIssueGenericDetailControllerImpl;
import com.ralvavan.storekit.controller.implement.StoreKitTitleGenericDetailControllerImpl;
import com.ralvavan.storekit.controller.implement.StoreModelControllerImpl;
import com.ralvavan.storekit.controller.interfaces.StoreElementFeaturedItemControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreElementStoreModelListControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryGenericDetailControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryNavigationControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitIssueDetailControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitIssueGenericDetailControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitTitleGenericDetailControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreModelControllerInterface;

/**
 * {@link StoreKitControllerFactoryInterface} implementation that will provide all different controllers.
 *
 */
public class StoreKitControllerFactoryImpl implements StoreKitControllerFactoryInterface {


    /**
     * Handed unchanged to every controller this factory builds.
     */
    protected Context _context;

    public StoreKitControllerFactoryImpl(Context context) {
        _context = context;
    }

    @Override
    public StoreModelControllerInterface getStoreModelController() {
        // A fresh controller on each call, so code that needs to share store model state must keep
        // and reuse the returned instance instead of calling again.
        return new StoreModelControllerImpl(_context);
    }

    @Override
    public StoreKitCategoryGenericDetailControllerInterface getStoreKitCategoryGenericDetailController() {
        return new StoreKitCategoryGenericDetailControllerImpl(_context);
    }

    @Override
    public StoreKitIssueGenericDetailControllerInterface getStoreKitIssueGenericDetailController() {
        return new StoreKitIssueGenericDetailControllerImpl(_context);
    }

    @Override
    public StoreKitTitleGenericDetailControllerInterface getStoreKitTitleGenericDetailController() {
        return new StoreKitTitleGenericDetailControllerImpl(_context);
    }
    @Override
    public StoreElementFeaturedItemControllerInterface getStoreElementFeaturedItemController() {
        // Each new featured item controller starts with no listener and its own notified flag, so
        // its first loadFeaturedItems call decides which listener it reports to.
        return new StoreElementFeaturedItemControllerImpl(_context);
    }

    @Override
    public StoreElementStoreModelListControllerInterface getStoreElementStoreModelListController() {
        return new StoreElementStoreModelListControllerImpl(_context);
    }

    @Override
    public StoreKitIssueDetailControllerInterface getStoreKitIssueDetailController() {
        return new StoreKitIssueDetailControllerImpl(_context);
    }

    @Override
    public StoreKitCategoryNavigationControllerInterface getStoreKitCategoriesNavigationController() {
        // The getter name uses the plural Categories, but it returns the category navigation
        // controller interface.
        return new StoreKitCategoryNavigationControllerImpl(_context);
    }
}
