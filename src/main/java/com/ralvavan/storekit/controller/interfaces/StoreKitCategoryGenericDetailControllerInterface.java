/*
 * Contract for a category detail controller whose callers start from an id or from a Category
 * already in hand, with or without an item limit, and get results through the listener passed to
 * each call. It extends the category, issue and title service listener interfaces, so the
 * implementing object is itself the callback target of those services.
 */
package com.ralvavan.storekit.controller.interfaces;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.service.category.listener.CategoryServiceListener;
import com.ralvavan.dp.kioskkit.service.issue.listener.IssueServiceListener;
import com.ralvavan.dp.kioskkit.service.title.listener.TitleServiceListener;
import com.ralvavan.storekit.listener.StoreKitCategoryGenericDetailControllerListener;

/**
 * Loads a category, then its issues, titles or subcategories.
 */
public interface StoreKitCategoryGenericDetailControllerInterface extends CategoryServiceListener, IssueServiceListener, TitleServiceListener {

    void loadCategory(String categoryId, StoreKitCategoryGenericDetailControllerListener storeKitCategoryControllerListener);

    void loadItems(Category category, StoreKitCategoryGenericDetailControllerListener storeKitCategoryControllerListener);

    /**
     * The limit bounds the number of items asked for; the overload without it leaves the bound to
     * the implementation.
     */
    void loadItems(Category category, int limit, StoreKitCategoryGenericDetailControllerListener storeKitCategoryControllerListener);

    void loadCategoryAndItems(String categoryId, StoreKitCategoryGenericDetailControllerListener storeKitCategoryControllerListener);

    void loadCategoryAndItems(String categoryId, int limit, StoreKitCategoryGenericDetailControllerListener storeKitCategoryControllerListener);

    /**
     * Takes the id of the category whose loads should stop.
     */
    void stopLoading(String categoryIdToStop);
}
