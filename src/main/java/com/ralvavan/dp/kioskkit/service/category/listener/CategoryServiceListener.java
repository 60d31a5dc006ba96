/*
 * Callback for the category service: each method receives one kind of category lookup result
 * together with the ConnectionError describing how it went.
 */
package com.ralvavan.dp.kioskkit.service.category.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;

import java.util.List;

public interface CategoryServiceListener {
    void onRequestCategoriesGot(List<Category> categories, ConnectionError error);

    void onRequestCategoryByIdGot(Category category, ConnectionError error);

    void onRequestSubcategoriesGot(List<Category> categories, ConnectionError error);
}
