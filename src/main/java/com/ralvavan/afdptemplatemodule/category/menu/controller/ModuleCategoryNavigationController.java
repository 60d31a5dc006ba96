/*
 * Loads subcategories for category navigation. A null id means "root", whose entries come from the
 * category id set saved in shared preferences, while any other id asks the category service for
 * that category's subcategories. Results are delivered to this controller as the service listener.
 */
package com.ralvavan.afdptemplatemodule.category.menu.controller;

import android.content.Context;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.ModuleSharedPrefManager;
import com.ralvavan.storekit.controller.implement.StoreKitCategoryNavigationControllerImpl;

import java.util.ArrayList;
import java.util.Set;

public class ModuleCategoryNavigationController extends StoreKitCategoryNavigationControllerImpl {

    /**
     * Constructor
     */
    public ModuleCategoryNavigationController(Context context) {
        super(context);
    }

    /**
     * Get subcategories for a specific category
     */
    @Override
    public void getSubcategoriesForCategoryId(final String categoryId) {
        _categoryId = (categoryId == null) ? "root" : categoryId;
        // Resets the notification flag and the cached list, so results from a previous category
        // are not reused for this request.
        _subcategoriesForCategoryAlreadyNotified = false;
        _subcategoriesList = null;

        if (_categoryId.equals("root")) {
            ModuleKioskApplication.getInstance().getKioskControllerFactory().getSharePreferenceController().getCategoryMenuIdList(new ModuleSharedPrefManager.SharedPrefCategoryMenuListener() {
                @Override
                public void onCategoryMenuGot(Set<String> strings) {
                    // A null saved set requests nothing from the category service.
                    if (strings != null) {
                        _categoryService.getCategoriesWithIdList(new ArrayList<>(strings), ModuleCategoryNavigationController.this);
                    }
                }
            });
        } else {
            _categoryService.getSubcategoriesForCategory(categoryId, 0, -1, this);
        }
    }
}
