/*
 * Declares the category operations; results reach callers through a CategoryServiceListener
 * instead of return values. Lookups come as get and request pairs, each with a matching stop call
 * that takes the same listener. A has-already-been-requested check is keyed by the same arguments.
 */
package com.ralvavan.dp.kioskkit.service.category.interfaces;

import android.support.annotation.NonNull;

import com.ralvavan.dp.kioskkit.service.category.listener.CategoryServiceListener;

import java.util.List;

public interface CategoryServiceInterface {

    void requestCategoriesForNavigationMenu(CategoryServiceListener listener);

    boolean hasCategoriesForNavigationMenuAlreadyBeenRequested();

    /**
     * Root category calls are identified by sort and sortSense together, so the matching stop and
     * already-requested calls take that same pair.
     */
    void requestAllRootCategories(int sort, int sortSense, CategoryServiceListener listener);

    void getAllRootCategories(int sort, int sortSense, CategoryServiceListener listener);

    void stopGetAllRootCategories(int sort, int sortSense, CategoryServiceListener listener);

    void stopRequestAllRootCategories(int sort, int sortSense, CategoryServiceListener listener);

    boolean hasAllRootCategoriesAlreadyBeenRequested(int sort, int sortSense);

    void requestSubcategoriesForCategory(String categoryId, int sort, int sortSense, CategoryServiceListener listener);

    void getSubcategoriesForCategory(@NonNull String categoryId, int sort, int sortSense, CategoryServiceListener listener);

    /**
     * The subcategory stop calls and the already-requested check take only the category id and
     * sort, without the sortSense used by the get and request calls.
     */
    void stopGetSubcategoriesForCategory(@NonNull String categoryId, int sort, CategoryServiceListener listener);

    void stopRequestSubcategoriesForCategory(@NonNull String categoryId, int sort, CategoryServiceListener listener);

    boolean hasSubcategoriesForCategoryAlreadyBeenRequested(@NonNull String categoryId, int sort);

    /**
     * A single category is identified by its id alone, and the stop and already-requested calls
     * use only that id.
     */
    void requestCategoryWithId(String categoryId, CategoryServiceListener listener);

    void getCategoryWithId(@NonNull String categoryId, CategoryServiceListener listener);

    void stopGetCategoryWithId(@NonNull String categoryId, CategoryServiceListener listener);

    void stopRequestCategoryWithId(@NonNull String categoryId, CategoryServiceListener listener);

    boolean hasCategoryAlreadyBeenRequested(String categoryId);

    /**
     * Looks up several categories at once by id, and this interface declares no stop counterpart
     * for it.
     */
    void getCategoriesWithIdList(@NonNull List<String> categories, CategoryServiceListener listener);

    /**
     * Term searches have neither a stop call nor an already-requested check in this interface.
     */
    void retrieveCategoriesWithTerm(String term, CategoryServiceListener listener);

    /**
     * Same term search, also given a list of library category ids.
     */
    void retrieveLibraryCategoriesWithTerm(String term, List<String> libraryCategories, CategoryServiceListener listener);
}
