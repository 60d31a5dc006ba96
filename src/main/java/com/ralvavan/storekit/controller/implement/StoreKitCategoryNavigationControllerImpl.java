/*
 * Lists the subcategories of a chosen category, or the root categories when none is chosen, and
 * broadcasts each result to any number of registered listeners. getSubcategoriesForCategoryId
 * records the id and starts a get call with no limit (-1). The answer comes back through
 * onRequestSubcategoriesGot or onRequestCategoriesGot, which may issue the follow-up request call
 * that answers through the same method. getCategoryById loads the recorded category itself and
 * forwards the answer unchanged.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.service.category.interfaces.CategoryServiceInterface;
import com.ralvavan.dp.kioskkit.service.category.listener.CategoryServiceListener;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryNavigationControllerInterface;
import com.ralvavan.storekit.controller.listener.StoreKitCategoriesNavigationControllerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * This controller is used to navigate through categories.
 */
public class StoreKitCategoryNavigationControllerImpl implements StoreKitCategoryNavigationControllerInterface, CategoryServiceListener {

    protected Context _context;

    protected CategoryServiceInterface _categoryService;

    /* underneath category ID */
    protected String _categoryId;
    protected List<Category> _subcategoriesList;

    /**
     * Set once a successful list has been broadcast for the current id, so a later failure is not
     * broadcast over it; each new navigation resets it.
     */
    protected boolean _subcategoriesForCategoryAlreadyNotified;

    /* Listener */
    protected List<StoreKitCategoriesNavigationControllerListener> _categoriesNavigationListenersList;

    public StoreKitCategoryNavigationControllerImpl(Context context) {
        _context = context;
        _categoryService = StoreKitApplication.getInstance().getKioskKitServiceFactory().getCategoryService();
        _categoriesNavigationListenersList = new ArrayList<>();
    }

    /**
     * Adding the same listener twice has no effect.
     */
    @Override
    public void addCategoriesNavigationListener(@NonNull StoreKitCategoriesNavigationControllerListener listener) {

        if (!_categoriesNavigationListenersList.contains(listener)) {
            _categoriesNavigationListenersList.add(listener);
        }
    }

    /**
     * Passing null removes every listener.
     */
    @Override
    public void removeCategoriesNavigationListener(@Nullable StoreKitCategoriesNavigationControllerListener listener) {

        if (listener != null) {

            _categoriesNavigationListenersList.remove(listener);
        } else {

            _categoriesNavigationListenersList.clear();
        }
    }

    /**
     * Both getters return the id recorded by the last navigation, where a null id has been stored
     * as root.
     */
    @Override
    public String getSelectedCategory() {
        return _categoryId;
    }

    @Override
    public String getCategoryId() {
        return _categoryId;
    }

    @Override
    public void getSubcategoriesForCategoryId(String categoryId) {

        // A null id is stored as the literal root, so callbacks and getters always see an id;
        // root, whether passed or defaulted, selects getAllRootCategories.
        _categoryId = (categoryId == null) ? "root" : categoryId;
        _subcategoriesForCategoryAlreadyNotified = false;
        _subcategoriesList = null;

        if (_categoryId.equals("root")) {
            _categoryService.getAllRootCategories(0, -1, this);
        } else {
            _categoryService.getSubcategoriesForCategory(categoryId, 0, -1, this);
        }
    }

    /**
     * Uses the id recorded by the last navigation, which is null before any navigation.
     */
    @Override
    public void getCategoryById() {
        _categoryService.getCategoryWithId(_categoryId, this);
    }

    /**
     * Every root answer is broadcast unchanged, errors and empty lists included, without a
     * notified flag.
     */
    @Override
    public void onRequestCategoriesGot(List<Category> categories, ConnectionError connectionError) {

        // Listeners must not add or remove listeners from inside these callbacks, since the
        // for-each over the ArrayList would then throw ConcurrentModificationException.
        for (StoreKitCategoriesNavigationControllerListener listener : _categoriesNavigationListenersList) {
            listener.onSubcategoriesGot(categories, _categoryId, connectionError);
        }
        // The database answers with a null error: the root level is then asked of the server once,
        // as onRequestSubcategoriesGot does for the other levels.
        if (connectionError == null && "root".equals(_categoryId) && !_categoryService.hasAllRootCategoriesAlreadyBeenRequested(0, -1)) {
            _categoryService.requestAllRootCategories(0, -1, this);
        }
    }

    @Override
    public void onRequestSubcategoriesGot(List<Category> categories, ConnectionError error) {
        // A failure is broadcast with the list kept from the first stage (null if there was none),
        // and only if nothing was sent yet; a success is sent when it is non-empty or the id was
        // already requested, and the request stage is started once.
        if (error != null && error.getType() != ConnectionError.ConnectionErrorType.NoError) {
            if (!_subcategoriesForCategoryAlreadyNotified) {
                for (StoreKitCategoriesNavigationControllerListener listener : _categoriesNavigationListenersList) {
                    listener.onSubcategoriesGot(_subcategoriesList, _categoryId, error);
                }
            }
        } else {

            _subcategoriesList = categories;

            boolean isSubcategoriesForCategoryAlreadyRequested = _categoryService.hasSubcategoriesForCategoryAlreadyBeenRequested(_categoryId, -1);

            if ((_subcategoriesList != null && !_subcategoriesList.isEmpty())
                    || isSubcategoriesForCategoryAlreadyRequested) {

                _subcategoriesForCategoryAlreadyNotified = true;

                for (StoreKitCategoriesNavigationControllerListener listener : _categoriesNavigationListenersList) {
                    listener.onSubcategoriesGot(categories, _categoryId, error);
                }
            }

            if (!isSubcategoriesForCategoryAlreadyRequested) {

                _categoryService.requestSubcategoriesForCategory(_categoryId, 0, -1, this);
            }
        }
    }

    /**
     * Forwards the category answer to every listener without filtering.
     */
    @Override
    public void onRequestCategoryByIdGot(Category category, ConnectionError error) {
        for (StoreKitCategoriesNavigationControllerListener listener : _categoriesNavigationListenersList) {
            listener.onCategoryGot(category, error);
        }
    }
}
