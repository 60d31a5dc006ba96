/*
 * Shows one search tab's results in a MultiSectionView, with one empty section created per name in
 * the list it was made with. The managers call its SearchFragmentListener methods each time any
 * result arrives, resending every stored section. Each callback therefore first drops the keys of
 * an older query. It then applies a section only if this tab shows it and no key for that section
 * and query is recorded yet. informSearchLaunched empties the view and the keys together, and the
 * tab name and sections come from newInstance or, after a recreation, from the saved state.
 */
package com.ralvavan.dp.kiosksearch.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kiosksearch.R;
import com.ralvavan.dp.kiosksearch.SearchableActivity;
import com.ralvavan.dp.kiosksearch.fragmentinterface.SearchFragmentListener;
import com.ralvavan.dp.kiosksearch.view.MultiSectionView;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchSectionFragment extends Fragment implements SearchFragmentListener {

    /**
     * Bundle keys under which onSaveInstanceState stores the tab name and the section list, for
     * onCreateView to read back.
     */
    private static final String TAB_NAME = "SSF_tab_name";
    private static final String SECTIONS_TO_DISPLAY = "SSF_sections_to_display";

    /**
     * Host activity, set by both onAttach overloads.
     */
    private SearchableActivity _activity;

    private MultiSectionView _multiSectionView;

    /**
     * Tab this fragment fills: "All" takes every section, and any other value takes only the
     * section of the same name.
     */
    private String _tabName;
    private List<String> _sectionsToDisplay;
    /**
     * Keys built by alreadySetId from a section name and a query; a present key means that
     * section's results for that query are already in the view, so a repeated delivery is skipped.
     */
    private List<String> _alreadySet;
    /**
     * Query whose keys _alreadySet holds; it is null until the first result, so the first
     * forgetOtherQuery call always clears the keys and records the query.
     */
    private String _alreadySetQuery;

    public SearchSectionFragment() {
    }

    /**
     * Fields are set directly, not through arguments; onSaveInstanceState is what carries the tab
     * name and sections across a recreation.
     */
    public static SearchSectionFragment newInstance(@NonNull SearchableActivity activity, @NonNull String tabName, @NonNull List<String> sectionsToDisplay) {
        SearchSectionFragment fragment = new SearchSectionFragment();
        fragment._tabName = tabName;
        fragment._sectionsToDisplay = sectionsToDisplay;

        // _alreadySet must exist before onCreateView clears it; a fragment rebuilt by the
        // framework gets it from the saved-state branch instead.
        fragment._alreadySet = new ArrayList<>();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A restored fragment was built by the empty constructor, so the tab, the sections and the
        // key list are rebuilt here before use.
        if (savedInstanceState != null) {
            _tabName = savedInstanceState.getString(TAB_NAME);
            _sectionsToDisplay = savedInstanceState.getStringArrayList(SECTIONS_TO_DISPLAY);

            _alreadySet = new ArrayList<>();
        }

        View view = inflater.inflate(R.layout.search_section_fragment, container, false);

        _multiSectionView = (MultiSectionView) view.findViewById(R.id.search_recycler_view);

        // A new view starts with empty sections, so no key may claim results are shown; clearing
        // lets the next delivery fill the new view.
        _alreadySet.clear();
         if (_sectionsToDisplay != null) {
             // Sections are created empty in list order; with a null list the view starts with
             // none.
             for (String section : _sectionsToDisplay) {
                 _multiSectionView.createEmptyCategory(section);
             }
         }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(TAB_NAME, _tabName);
        // putStringArrayList takes an ArrayList, so the list given to newInstance must be one or
        // this cast throws.
        outState.putStringArrayList(SECTIONS_TO_DISPLAY, (ArrayList<String>) _sectionsToDisplay);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.d("Search_Debug", _tabName + " is now visible");
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        // The host must be a SearchableActivity, or this cast throws ClassCastException.
        _activity = (SearchableActivity) activity;
        super.onAttach(activity);
    }

    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        _activity = (SearchableActivity) context;
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public String getTab() {
        return _tabName;
    }

    /**
     * Joins the items with a space through StringUtils.join, so a section name and a query give
     * one key per pair.
     */
    private String alreadySetId(Object... objItems) {
        return StringUtils.join(objItems, " ");
    }

    /**
     * Results of another query than the last one mean a new search, so the keys of the results
     * applied before are forgotten and a query searched earlier is applied again.
     */
    private void forgetOtherQuery(String query) {
        if (!query.equals(_alreadySetQuery)) {
            _alreadySet.clear();
            _alreadySetQuery = query;
        }
    }

    @Override
    public void informSearchLaunched(@NonNull String query) {
        // The view is emptied, so the keys of results already applied are forgotten as well and
        // the results of this query are applied again.
        _alreadySet.clear();
        _multiSectionView.resetDataset();
    }


    /**********************
     * FRAGMENT'S METHODS *
     **********************/

    @Override
    public void retrieveSearchIssuesGot(@NonNull List<IssueKiosk> issues, Map<String, String> titlesInfo, @NonNull String query, ConnectionError error) {
        forgetOtherQuery(query);
        String alreadySetId = alreadySetId("Issues", query);
        // Example with tab "All" and query "cats": Titles arrives, is applied and its key
        // recorded; when Categories arrives, the manager sends Titles again, which is skipped
        // because its key is present, and Categories is applied. A tab named "Issues" ignores the
        // other two sections.
        if (!_alreadySet.contains(alreadySetId) && (_tabName.equals("Issues") || _tabName.equals("All"))) {
            _alreadySet.add(alreadySetId);

            _multiSectionView.setQuery(query);
            // Only this section passes titlesInfo, the title id to name map built by the manager;
            // the other two sections pass null.
            _multiSectionView.setDataset(issues, "Issues", titlesInfo, error);
        }
    }

    @Override
    public void retrieveSearchTitlesGot(@NonNull List<Title> titles, @NonNull String query, ConnectionError error) {
        forgetOtherQuery(query);
        String alreadySetId = alreadySetId("Titles", query);
        // Same key check and tab filter as for issues, so the log line below runs only when the
        // titles are really applied.
        if (!_alreadySet.contains(alreadySetId) && (_tabName.equals("Titles") || _tabName.equals("All"))) {
            Log.e("Search_Debug", "REQUEST IT " + query + " : Titles for " + _tabName + " = " + titles.size());

            _alreadySet.add(alreadySetId);

            _multiSectionView.setQuery(query);
            _multiSectionView.setDataset(titles, "Titles", null, error);
        }
    }

    @Override
    public void retrieveSearchCategoriesGot(@NonNull List<Category> categories, @NonNull String query, ConnectionError error) {
        forgetOtherQuery(query);
        String alreadySetId = alreadySetId("Categories", query);
        // Same key check and tab filter, for the Categories section.
        if (!_alreadySet.contains(alreadySetId) && (_tabName.equals("Categories") || _tabName.equals("All"))) {
            Log.e("Search_Debug", "REQUEST IT " + query + " : Categories for " + _tabName + " = " + categories.size());

            _alreadySet.add(alreadySetId);

            _multiSectionView.setQuery(query);
            _multiSectionView.setDataset(categories, "Categories", null, error);
        }
    }
}
