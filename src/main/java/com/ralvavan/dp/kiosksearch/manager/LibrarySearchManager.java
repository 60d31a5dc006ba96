/*
 * Searches the library. launchSearch asks the issue manager for issues with the query and starts
 * note and bookmark lookups whose counts are only logged. When the issues arrive they are gathered
 * in _issuesInLibrary, and each wanted section starts a second request: the titles of those issues
 * for Issues, titles with the query and those issues' title ids for Titles, and categories with
 * the query and the issue ids for Categories. Each answer is stored in _resultsRetrieved, its tab
 * count is reported, and every stored section is sent to all fragments.
 */
package com.ralvavan.dp.kiosksearch.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.util.Log;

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
import com.ralvavan.dp.reader.engine.search.interfaces.AnnotationServiceInterface;
import com.ralvavan.dp.reader.engine.search.interfaces.AnnotationServiceRequestListener;
import com.ralvavan.dp.reader.engine.search.manager.AnnotationServiceImpl;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LibrarySearchManager extends KioskSearchManagerImpl implements IssueManagerRequestListener, TitleServiceListener, CategoryServiceListener, AnnotationServiceRequestListener {
    private AnnotationServiceInterface _annotationManager;
    /**
     * Issues found by the current search; launchSearch replaces it with a new list whose identity
     * tells the current callback apart from older ones.
     */
    private List<IssueKiosk> _issuesInLibrary;

    public LibrarySearchManager(SearchableActivity searchableActivity) {
        super(searchableActivity);

        _issuesInLibrary = new ArrayList<>();

        _annotationManager = new AnnotationServiceImpl(searchableActivity);
    }

    @Override
    public void launchSearch(String query, SearchRecoveryListener searchRecoveryListener) {
        super.launchSearch(query, searchRecoveryListener);

        final List<IssueKiosk> issuesForQuery = new ArrayList<>();
        _issuesInLibrary = issuesForQuery;

        // The title and category requests are started from this request's callback, because they
        // need the issues it returns. A callback of an earlier search is ignored.
        _issueManager.retrieveLibraryIssuesWithTerm(query, new IssueManagerRequestListener() {
            @Override
            public void onRequestIssueKiosksGot(@NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {
                // Identity, not equality: two searches that both find nothing would have equal
                // empty lists, but only the latest list is the same object as the field.
                if (issuesForQuery == _issuesInLibrary) {
                    LibrarySearchManager.this.onRequestIssueKiosksGot(issueKiosks, requestInfo, error);
                }
            }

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
        });

        // This manager is the listener for notes and bookmarks, and their callbacks only log the
        // counts.
        _annotationManager.retrieveNotesWithTerm(query, this);
        _annotationManager.retrieveBookmarksWithTerm(query, this);
    }

    @Override
    protected void retrieveWantedSections() {
        // A modifiable copy of the library section names from resources.
        _allSectionsToDisplay = new ArrayList<>(Arrays.asList(_searchableActivity.getResources().getStringArray(R.array.search_in_library)));
    }

    @Override
    protected void requestResultsFromListener() {
        // Same replay as the store search: every stored section goes to every fragment.
        for (String section : _allSectionsToDisplay) {
            Pair<List<?>, ConnectionError> resultsGot = _resultsRetrieved.get(section);
            if (resultsGot == null) {
                continue;
            }
            if (section.equals("Issues")) {
                Map<String, String> titlesInfo = new HashMap<>();
                // TitlesForIssues is stored in the same callback as Issues, so it is present
                // whenever Issues is; each title's id is mapped to its name.
                for (Title title : (List<Title>) _resultsRetrieved.get("TitlesForIssues").first) {
                    titlesInfo.put(title.getId(), title.getName());
                }
                for (SearchFragmentListener searchFragmentListener : _fragmentsListenerForIssues) {
                    searchFragmentListener.retrieveSearchIssuesGot((List<IssueKiosk>) resultsGot.first, titlesInfo, _query, resultsGot.second);
                }
            } else if (section.equals("Titles")) {
                for (SearchFragmentListener searchFragmentListener : _fragmentsListenerForTitles) {
                    searchFragmentListener.retrieveSearchTitlesGot((List<Title>) resultsGot.first, _query, resultsGot.second);
                }
            } else if (section.equals("Categories")) {
                for (SearchFragmentListener searchFragmentListener : _fragmentsListenerForCategories) {
                    searchFragmentListener.retrieveSearchCategoriesGot((List<Category>) resultsGot.first, _query, resultsGot.second);
                }
            }
        }
    }

    @Override
    public void onRequestIssueKiosksGot(@NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {
        // The found issues are added to the list launchSearch made for this search.
        if (issueKiosks != null && issueKiosks.size() > 0) {
            _issuesInLibrary.addAll(issueKiosks);
        }

        if (_allSectionsToDisplay.contains("Issues")) {
            // As in the store search: the issues are stored with the names of their titles.
            final List<IssueKiosk> issues = new ArrayList<>(_issuesInLibrary);
            final ConnectionError issuesError = error;
            // A set keeps one id per title, so three issues of two titles ask for two titles.
            Set<String> ids = new HashSet<>();
            for (IssueKiosk issue : issues) {
                ids.add(issue.getTitleBundleId());
            }
            _titleManager.requestTitleWithIds(new ArrayList<>(ids), new TitleServiceListener() {
                @Override
                public void onRequestTitlesGot(@NonNull List<Title> titles, @Nullable ConnectionError error) {
                    // Issues and their titles are stored only once the titles arrive, so the tab
                    // count and data appear together; the title request's own error goes with the
                    // titles and the issue error with the issues.
                    _searchRecoveryListener.updateTab("Issues", issues.size());
                    _resultsRetrieved.put("Issues", new Pair<List<?>, ConnectionError>(issues, issuesError));
                    _resultsRetrieved.put("TitlesForIssues", new Pair<List<?>, ConnectionError>(titles, error));
                    requestResultsFromListener();
                }

                @Override
                public void onRequestTitleGot(@Nullable Title title, @Nullable ConnectionError error) {
                }
            });
        }

        // The title ids of the found issues are gathered, without repeats, and sent with the
        // query; if no issue was found the id list is empty.
        if (_allSectionsToDisplay.contains("Titles")) {
            Set<String> titlesId = new HashSet<>();
            for (IssueKiosk issue : _issuesInLibrary) {
                titlesId.add(issue.getTitleBundleId());
            }

            // This manager is the listener, so the answer arrives in onRequestTitlesGot below.
            _titleManager.retrieveLibraryTitlesWithTerm(_query, new ArrayList<>(titlesId), this);
        }

        if (_allSectionsToDisplay.contains("Categories")) {
            // Categories are asked with the ids of the found issues, not their title ids.
            Set<String> issuesId = new HashSet<>();
            for (IssueKiosk issue : _issuesInLibrary) {
                issuesId.add(issue.getId());
            }

            _categoryManager.retrieveLibraryCategoriesWithTerm(_query, new ArrayList<>(issuesId), this);
        }
    }

    @Override
    public void onRequestTitlesGot(@NonNull List<Title> titles, @Nullable ConnectionError error) {
        // Reports the count, stores the titles under their section and sends every stored section
        // again; the fragments' keys skip sections they already show.
        _searchRecoveryListener.updateTab("Titles", titles.size());
        _resultsRetrieved.put("Titles", new Pair<List<?>, ConnectionError>(titles, error));
        requestResultsFromListener();
    }

    @Override
    public void onRequestCategoriesGot(List<Category> categories, ConnectionError error) {
        // Same steps for categories: count, store, send everything stored.
        _searchRecoveryListener.updateTab("Categories", categories.size());
        _resultsRetrieved.put("Categories", new Pair<List<?>, ConnectionError>(categories, error));
        requestResultsFromListener();
    }


    /***************************************
     * ANNOTATION_SERVICE INTERFACE METHOD *
     ***************************************/

    @Override
    public void onRequestNotesGot(@NonNull List<IAnnotation> notes) {
        // Notes and bookmarks are only counted in the log; they are neither stored nor sent to
        // fragments.
        Log.d("Search_Debug", "Notes = " + notes.size());
    }

    @Override
    public void onRequestBookmarksGot(@NonNull List<IAnnotation> bookmarks) {
        Log.d("Search_Debug", "Bookmarks = " + bookmarks.size());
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
    public void onRequestTitleGot(@Nullable Title title, @Nullable ConnectionError error) {

    }

    @Override
    public void onRequestCategoryByIdGot(Category category, ConnectionError error) {

    }

    @Override
    public void onRequestSubcategoriesGot(List<Category> categories, ConnectionError error) {

    }

    @Override
    public void onRequestHighlightsGot(@NonNull List<IAnnotation> highLights) {

    }
}
