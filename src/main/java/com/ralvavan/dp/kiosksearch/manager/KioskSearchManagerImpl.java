/*
 * Base of the search managers. It holds the current query, the fragments to notify and the results
 * received so far, while subclasses choose the sections from resources and run the requests. The
 * constructor calls retrieveWantedSections, so a subclass's section list exists before the
 * subclass constructor body runs. launchSearch clears the stored results and records the query and
 * the tab-count listener; the subclasses call it first and then start their requests.
 */
package com.ralvavan.dp.kiosksearch.manager;

import android.support.v4.util.Pair;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.service.category.interfaces.CategoryServiceInterface;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;
import com.ralvavan.dp.kiosksearch.SearchableActivity;
import com.ralvavan.dp.kiosksearch.fragmentinterface.SearchFragmentListener;
import com.ralvavan.dp.kiosksearch.fragmentinterface.SearchRecoveryListener;
import com.ralvavan.dp.kiosksearch.managerinterface.IKioskSearchManager;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.storekit.StoreKitApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class KioskSearchManagerImpl implements IKioskSearchManager {

    /**
     * Query of the latest launchSearch; the store callbacks compare their own term with it to drop
     * answers of older searches.
     */
    protected String _query;

    protected SearchableActivity _searchableActivity;

    /**
     * Section names chosen by the subclass; requests and deliveries happen only for sections in
     * this list.
     */
    protected List<String> _allSectionsToDisplay;

    protected IssueManagerInterface _issueManager;
    protected TitleServiceInterface _titleManager;
    protected CategoryServiceInterface _categoryManager;

    /**
     * Told the item count of a tab each time a section's results are stored.
     */
    protected SearchRecoveryListener _searchRecoveryListener;

    // Fragment's Listeners
    protected List<SearchFragmentListener> _fragmentsListenerForIssues;
    protected List<SearchFragmentListener> _fragmentsListenerForTitles;
    protected List<SearchFragmentListener> _fragmentsListenerForCategories;

    // Retrieved Results yet to display asked (asynchronous requests)
    protected Map<String, Pair<List<?>, ConnectionError>> _resultsRetrieved;

    public KioskSearchManagerImpl(SearchableActivity searchableActivity) {
        _searchableActivity = searchableActivity;

        _issueManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
        _titleManager = StoreKitApplication.getInstance().getKioskKitServiceFactory().getTitleService();
        _categoryManager = StoreKitApplication.getInstance().getKioskKitServiceFactory().getCategoryService();

        // Copy-on-write lists let a delivery loop remove entries, and let fragments add or remove
        // themselves, without disturbing a loop in progress, since each loop walks a snapshot.
        _fragmentsListenerForIssues = new CopyOnWriteArrayList<>();
        _fragmentsListenerForTitles = new CopyOnWriteArrayList<>();
        _fragmentsListenerForCategories = new CopyOnWriteArrayList<>();

        // Keyed by section name, plus "TitlesForIssues" for the titles of the found issues; each
        // value pairs the list with the error of its request, or null.
        _resultsRetrieved = new HashMap<>();

        retrieveWantedSections();
    }

    protected abstract void retrieveWantedSections();

    protected abstract void requestResultsFromListener();


    /************************
     * KIOSK_SEARCH'S LOGIC *
     ************************/

    // Add the fragment in order to receive the search results
    @Override
    public void addFragmentListener(SearchFragmentListener fragmentListener)
    {
        // The same fragment goes into all three lists, and the stored sections are then sent to
        // every fragment, so a fragment added mid-search catches up.
        _fragmentsListenerForIssues.add(fragmentListener);
        _fragmentsListenerForTitles.add(fragmentListener);
        _fragmentsListenerForCategories.add(fragmentListener);
        //Request the results from the listener
        requestResultsFromListener();
    }

    // Remove the fragment from the list in order to receive the search results
    @Override
    public void removeFragmentListener(SearchFragmentListener fragmentListener)
    {
        // Removes from all three lists, keeping them in step with addFragmentListener.
        _fragmentsListenerForIssues.remove(fragmentListener);
        _fragmentsListenerForTitles.remove(fragmentListener);
        _fragmentsListenerForCategories.remove(fragmentListener);
    }

    @Override
    public void launchSearch(String query, SearchRecoveryListener searchRecoveryListener) {
        // Results of the previous query are dropped first, so a delivery right after this call
        // does not send them under the new query.
        _resultsRetrieved.clear();

        _query = query;
        _searchRecoveryListener = searchRecoveryListener;

    }

    protected void resetDataset() {
        // Every fragment added through addFragmentListener sits in all three lists, so walking the
        // categories list reaches each one.
        for (SearchFragmentListener searchFragmentListener : _fragmentsListenerForCategories) {
            if (searchFragmentListener != null) {
                searchFragmentListener.informSearchLaunched(_query);
            }
        }
    }
}
