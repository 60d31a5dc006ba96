/*
 * Callbacks of category navigation; requestedCategoryId lets a listener match subcategories to the
 * category it asked for.
 */
package com.ralvavan.storekit.controller.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;

import java.util.List;

/**
 * Answers of the category navigation controller.
 */
public interface StoreKitCategoriesNavigationControllerListener {

    void onSubcategoriesGot(List<Category> subcategories, String requestedCategoryId, ConnectionError error);

    void onCategoryGot(Category category, ConnectionError error);
}
