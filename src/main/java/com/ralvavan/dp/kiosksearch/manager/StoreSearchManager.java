/*
 * Searches the store. launchSearch starts one request for each wanted section among categories,
 * titles and issues, all answered through a TermListener bound to the query. Answers for the
 * current query reach the matching method of this manager, which stores them in _resultsRetrieved,
 * reports the tab count and sends every stored section to all fragments. Issues need a second
 * request for the titles they belong to and are stored only together with those titles. The
 * delivery loop also removes null entries from the fragment list it walks.
 */
package com.ralvavan.dp.kiosksearch.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.category.listener.CategoryServiceListener;
import com.ralvavan.dp.kioskkit.service.title.listener.TitleServiceListener;
import com.ralvavan.dp.kiosksearch.R;
import com.ralvavan.dp.kiosksearch.SearchableActivity;
import com.ralvavan.dp.kiosksearch.fragmentinterface.SearchFragmentListener;
import com.ralvavan.dp.kiosksearch.fragmentinterface.SearchRecoveryListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.listener.IssueManagerRequestListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StoreSearchManager extends KioskSearchManagerImpl implements IssueManagerRequestListener, TitleServiceListener, CategoryServiceListener {

    public StoreSearchManager(SearchableActivity searchableActivity) {
        super(searchableActivity);
    }

    @Override
    public void launchSearch(String query, SearchRecoveryListener searchRecoveryListener) {
        super.launchSearch(query, searchRecoveryListener);
        // One listener serves all three requests of this query, so each answer is checked against
        // the term it was asked for.
        TermListener termListener = new TermListener(query);

        // Only sections listed in the store resources are requested; the others get no result and
        // no tab count.
        if (_allSectionsToDisplay.contains("Categories")) {
            _categoryManager.retrieveCategoriesWithTerm(query, termListener);
        }

        if (_allSectionsToDisplay.contains("Titles")) {
            _titleManager.retrieveTitlesWithTerm(query, null, termListener);
        }

        if (_allSectionsToDisplay.contains("Issues")) {
            _issueManager.retrieveIssuesWithTerm(query, termListener);
        }
    }

    /**
     * The listener of one search: it hands the answers on only while its term is the current
     * query, so an answer for an earlier term that comes after a newer search is dropped.
     */
    private class TermListener implements IssueManagerRequestListener, TitleServiceListener, CategoryServiceListener {

        /**
         * Compared by value with _query: after searching "cats" and then "dogs", a late "cats"
         * answer is dropped, but if "cats" is searched again, an older "cats" answer counts as
         * current.
         */
        private final String _term;

        TermListener(String term) {
            _term = term;
        }

        @Override
        public void onRequestIssueKiosksGot(@NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {
            // The forwarded call runs on this manager, whose issue step then reads _query for its
            // own title check.
            if (_term.equals(_query)) {
                StoreSearchManager.this.onRequestIssueKiosksGot(issueKiosks, requestInfo, error);
            }
        }

        @Override
        public void onRequestTitlesGot(@NonNull List<Title> titles, @Nullable ConnectionError error) {
            if (_term.equals(_query)) {
                StoreSearchManager.this.onRequestTitlesGot(titles, error);
            }
        }

        @Override
        public void onRequestCategoriesGot(List<Category> categories, ConnectionError error) {
            if (_term.equals(_query)) {
                StoreSearchManager.this.onRequestCategoriesGot(categories, error);
            }
        }

        @Override
        public void onRequestIssueKioskGot(@Nullable IssueKiosk issueKiosk, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {
        }

        @Override
        public void onRequestIssueKiosksForTitleGot(@NonNull String titleId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {
        }

        @Override
        public void onRequestIssueKiosksForCategoryGot(@NonNull String categoryId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {
        }

        @Override
        public void onRequestSourceForIssueGot(@NonNull String issueId, @NonNull Source source, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {
        }

        @Override
        public void onRequestTitleGot(@Nullable Title title, @Nullable ConnectionError error) {
        }

        @Override
        public void onRequestCategoryByIdGot(Category category, ConnectionError error) {
        }

        @Override
        public void onRequestSubcategoriesGot(List<Category> categories, ConnectionError error) {
        }
    }

    @Override
    protected void retrieveWantedSections() {
        // A modifiable copy of the store section names from resources; launchSearch and the
        // delivery loop both go by it.
        _allSectionsToDisplay = new ArrayList<>(Arrays.asList(_searchableActivity.getResources().getStringArray(R.array.search_in_store)));
    }

    @Override
    protected void requestResultsFromListener() {
        // Gives the informations to the requester
        for (String section : _allSectionsToDisplay) {
            // Sections not answered yet have no entry and are skipped; deliveries follow the
            // resource order, not the order of arrival.
            Pair<List<?>, ConnectionError> resultsGot = _resultsRetrieved.get(section);
            if (resultsGot == null) {
                continue;
            }

            if (section.equals("Issues")) {
                // Present whenever Issues is, since both are put in the same title callback.
                Pair<List<?>, ConnectionError> titlesInfoGot = _resultsRetrieved.get("TitlesForIssues");
                Map<String, String> titlesInfo = new HashMap<>();
                List<Title> titlesForIssues = (List<Title>) titlesInfoGot.first;
                // Example: a title with id t1 named A and one with id t2 named B give the map t1
                // to A, t2 to B, which is passed along with the issues.
                for (Title title : titlesForIssues) {
                    titlesInfo.put(title.getId(), title.getName());
                }

                for (SearchFragmentListener searchFragmentListener : _fragmentsListenerForIssues) {
                    // A null entry gets no call and is removed from this list only, not from the
                    // other two.
                    if (searchFragmentListener != null) {
                        searchFragmentListener.retrieveSearchIssuesGot((List<IssueKiosk>) resultsGot.first, titlesInfo, _query, resultsGot.second);
                    } else {
                        _fragmentsListenerForIssues.remove(searchFragmentListener);
                    }
                }

            } else if (section.equals("Titles")) {
                for (SearchFragmentListener searchFragmentListener : _fragmentsListenerForTitles) {
                    if (searchFragmentListener != null) {
                        searchFragmentListener.retrieveSearchTitlesGot((List<Title>) resultsGot.first, _query, resultsGot.second);
                    } else {
                        _fragmentsListenerForTitles.remove(searchFragmentListener);
                    }
                }

            } else if (section.equals("Categories")) {
                for (SearchFragmentListener searchFragmentListener : _fragmentsListenerForCategories) {
                    if (searchFragmentListener != null) {
                        searchFragmentListener.retrieveSearchCategoriesGot((List<Category>) resultsGot.first, _query, resultsGot.second);
                    } else {
                        _fragmentsListenerForCategories.remove(searchFragmentListener);
                    }
                }
            }
        }
    }

    // 2) ISSUE'S REQUEST
    @Override
    public void onRequestIssueKiosksGot(@NonNull final List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {
        // The query at the moment the issues arrived; the title callback compares it with _query,
        // as TermListener did for the issues.
        final String term = _query;
        final ConnectionError issuesError = error;
        // One id per title, so ten issues of one title ask for a single title.
        Set<String> ids = new HashSet<>();
        for (IssueKiosk issueKiosk : issueKiosks) {
            ids.add(issueKiosk.getTitleBundleId());
        }

        _titleManager.requestTitleWithIds(new ArrayList<>(ids), new TitleServiceListener() {
            @Override
            public void onRequestTitlesGot(@NonNull List<Title> titles, @Nullable ConnectionError error) {
                if (!term.equals(_query)) {
                    return; // a newer search started while the titles of these issues were asked
                }
                // Count and both entries are set only after the titles arrive, so the delivery
                // loop finds TitlesForIssues whenever it finds Issues.
                _searchRecoveryListener.updateTab("Issues", issueKiosks.size());
                // The issue error and the title error are stored apart, each with its own list.
                _resultsRetrieved.put("Issues", new Pair<List<?>, ConnectionError>(issueKiosks, issuesError));
                _resultsRetrieved.put("TitlesForIssues", new Pair<List<?>, ConnectionError>(titles, error));

                requestResultsFromListener();
            }

            @Override
            public void onRequestTitleGot(@Nullable Title title, @Nullable ConnectionError error) {

            }
        });

    }


    /****************************
     * TITLE_SERVICE INTERFACES *
     ****************************/

    // 1) TITLES REQUEST
    @Override
    public void onRequestTitlesGot(@NonNull List<Title> titles, @Nullable ConnectionError error) {
        // Reached through TermListener, so only titles for the current query arrive here; each
        // arrival sends every stored section again, and the fragments' keys skip those already
        // shown.
        _searchRecoveryListener.updateTab("Titles", titles.size());
        _resultsRetrieved.put("Titles", new Pair<List<?>, ConnectionError>(titles, error));
        requestResultsFromListener();
    }

    /* Not used but necessary for the interface */

    @Override
    public void onRequestTitleGot(@Nullable Title title, @Nullable ConnectionError error) {}


    /**********************************
     * CATEGORY_SERVICE INTERFACE'S METHOD *
     **********************************/

    @Override
    public void onRequestCategoriesGot(List<Category> categories, ConnectionError error) {
        // Same steps as for titles: report the count, store the list with its error, send
        // everything stored.
        _searchRecoveryListener.updateTab("Categories", categories.size());
        _resultsRetrieved.put("Categories", new Pair<List<?>, ConnectionError>(categories, error));
        requestResultsFromListener();
    }


    /******************************
     * UNUSED INTERFACE'S METHODS *
     ******************************/

    @Override
    public void onRequestSourceForIssueGot(@NonNull String issueId, @NonNull Source source, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {

    }

    @Override
    public void onRequestIssueKioskGot(@Nullable IssueKiosk issueKiosk, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {

    }

    @Override
    public void onRequestIssueKiosksForCategoryGot(@NonNull String categoryId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {

    }

    @Override
    public void onRequestIssueKiosksForTitleGot(@NonNull String titleId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {

    }

    @Override
    public void onRequestCategoryByIdGot(Category category, ConnectionError error) {

    }

    @Override
    public void onRequestSubcategoriesGot(List<Category> categories, ConnectionError error) {

    }

}
