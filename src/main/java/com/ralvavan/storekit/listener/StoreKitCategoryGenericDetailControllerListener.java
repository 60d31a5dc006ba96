/*
 * Callback contract for asynchronous category detail loads, with one method per kind of result:
 * the category itself, its issues, its titles or its subcategories. Each method also passes the
 * category concerned and a ConnectionError.
 */
package com.ralvavan.storekit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

public interface StoreKitCategoryGenericDetailControllerListener {

    void categoryLoaded(Category category, ConnectionError error);

    void categoryIssuesLoaded(List<Issue> issues, Category category, ConnectionError error);

    void categoryTitlesLoaded(List<Title> titles, Category category, ConnectionError error);

    void categorySubCategoriesLoaded(List<Category> categories, Category category, ConnectionError error);
}
