/*
 * Callbacks a search fragment receives: informSearchLaunched when a new search empties its view,
 * and one callback per section carrying the results, the query they belong to and a
 * ConnectionError that may be null. The same section may be delivered more than once.
 */
package com.ralvavan.dp.kiosksearch.fragmentinterface;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;
import java.util.Map;

public interface SearchFragmentListener {
    void informSearchLaunched(@NonNull String query);

    /**
     * titlesInfo maps a title id to its name for the listed issues.
     */
    void retrieveSearchIssuesGot(@NonNull List<IssueKiosk> issues, Map<String, String> titlesInfo, @NonNull String query, ConnectionError error);

    void retrieveSearchTitlesGot(@NonNull List<Title> titles, @NonNull String query, ConnectionError error);

    void retrieveSearchCategoriesGot(@NonNull List<Category> categories, @NonNull String query, ConnectionError error);
}
