/*
 * Contract for a category navigation controller that reports to registered listeners rather than
 * to a listener passed with each request.
 */
package com.ralvavan.storekit.controller.interfaces;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.storekit.controller.listener.StoreKitCategoriesNavigationControllerListener;

/**
 * Walks the category tree for the category navigation screen.
 */
public interface StoreKitCategoryNavigationControllerInterface {

    /**
     * Add requires a listener, while remove accepts null.
     */
    void addCategoriesNavigationListener(@NonNull StoreKitCategoriesNavigationControllerListener listener);

    void removeCategoriesNavigationListener(@Nullable StoreKitCategoriesNavigationControllerListener listener);

    String getSelectedCategory();

    String getCategoryId();

    void getSubcategoriesForCategoryId(String categoryId);

    void getCategoryById();
}
