package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import java.util.HashMap;
import java.util.List;

/**
 * Answers of the category requests of {@link com.ralvavan.dp.kioskkit.KioskKitController}. A request
 * for the items of a category ends with the "Got" callback matching the category's type of items,
 * with {@link #onNoItems} when it has none, or with {@link #onError}; the "Persisted" callback
 * follows once the answer is saved in the local database.
 */
public interface KioskKitCategoriesListener {
    void onRequestCategoriesGot(List<Category> categories, ConnectionError error);

    void onRequestCategoriesPersisted(List<Category> categories, ConnectionError error);

    void onRequestSubcategoriesGot(String categoryId, List<Category> categories, ConnectionError error);

    void onRequestSubcategoriesPersisted(String categoryId, List<Category> categories, ConnectionError error);

    void onRequestIssuesAndCategoriesGot(String categoryId, List<Issue> issues, List<Category> categories, ConnectionError error);

    void onRequestIssuesAndCategoriesPersisted(String categoryId, List<Issue> issues, List<Category> categories, ConnectionError error);

    void onRequestTitlesAndCategoriesGot(String categoryId, List<Title> titles, List<Category> categories, ConnectionError error);

    void onRequestTitlesAndCategoriesPersisted(String categoryId, List<Title> titles, List<Category> categories, ConnectionError error);

    void onMetadataValuesGot(HashMap<String, Object> metadatasValues, ConnectionError error);

    void onIssuesMetadataGot(HashMap<String, Object> issuesInfo, ConnectionError error);

    void onNoItems(ConnectionError error);

    void onError(ConnectionError error);
}
