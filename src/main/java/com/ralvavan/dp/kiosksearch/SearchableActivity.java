/*
 * Runs a search screen whose store or library manager is chosen once from the starting intent. It
 * keeps one fragment per tab: All over every section, plus one per section from a string array.
 * onCreate builds tabs and fragments in the same order, so a tab position indexes _fragments.
 * onPostCreate registers the fragments with the manager and runs the intent's query, and onDestroy
 * unregisters them. Queries from an intent or the search field go through launchSearch, which
 * resets the counts. The manager reports counts back through updateTab, which relabels that tab
 * and All.
 */
package com.ralvavan.dp.kiosksearch;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.ralvavan.dp.kiosksearch.fragment.SearchSectionFragment;
import com.ralvavan.dp.kiosksearch.fragmentinterface.SearchRecoveryListener;
import com.ralvavan.dp.kiosksearch.manager.KioskSearchManagerImpl;
import com.ralvavan.dp.kiosksearch.manager.LibrarySearchManager;
import com.ralvavan.dp.kiosksearch.manager.StoreSearchManager;
import com.ralvavan.utils.widgets.ClearableEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Global search screen, started by the search intent (ACTION_SEARCH with SearchManager.QUERY).
 * With EXTRA_SEARCH_IN_LIBRARY true it searches the user's library, else the store. One tab
 * "All" plus one tab per section; each tab shows its result count.
 */
public class SearchableActivity extends AppCompatActivity implements SearchRecoveryListener {

    public static final String EXTRA_SEARCH_IN_LIBRARY = "EXTRA_SEARCH_IN_LIBRARY";

    public static final String ALL_TAB = "All";

    /**
     * The prefix plus the tab name finds a fragment restored by the FragmentManager, so tab names
     * must be unique to map to distinct fragments.
     */
    private static final String FRAGMENT_TAG_PREFIX = "search_tab_";

    private KioskSearchManagerImpl _searchManager;
    private List<String> _tabNames;
    /**
     * Holds the latest count reported per name. The All label sums every value here, and
     * launchSearch empties the map.
     */
    private Map<String, Integer> _counts = new HashMap<>();
    /**
     * Kept in the same order as _tabNames and the TabLayout tabs, which lets showTab use the tab
     * position as an index.
     */
    private List<SearchSectionFragment> _fragments = new ArrayList<>();
    private TabLayout _tabLayout;
    private ClearableEditText _searchEditText;
    private String _query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchable);

        boolean inLibrary = getIntent().getBooleanExtra(EXTRA_SEARCH_IN_LIBRARY, false);
        // Fixed for the activity's life. A later intent with a different EXTRA_SEARCH_IN_LIBRARY
        // only changes the query.
        _searchManager = inLibrary ? new LibrarySearchManager(this) : new StoreSearchManager(this);
        List<String> sections = Arrays.asList(getResources().getStringArray(inLibrary ? R.array.search_in_library : R.array.search_in_store));

        _tabNames = new ArrayList<>();
        _tabNames.add(ALL_TAB);
        _tabNames.addAll(sections);

        _tabLayout = (TabLayout) findViewById(R.id.search_tabs);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < _tabNames.size(); i++) {
            String tabName = _tabNames.get(i);
            _tabLayout.addTab(_tabLayout.newTab().setText(tabName));

            // A fragment restored with the activity is kept; its view comes back with it.
            SearchSectionFragment fragment = (SearchSectionFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_PREFIX + tabName);
            if (fragment == null) {
                // All gets every section and each other tab only its own. For example, sections
                // [A, B] give All [A, B] and tab A [A].
                ArrayList<String> tabSections = ALL_TAB.equals(tabName) ? new ArrayList<>(sections)
                        : new ArrayList<>(Collections.singletonList(tabName));
                fragment = SearchSectionFragment.newInstance(this, tabName, tabSections);
                transaction.add(R.id.search_fragment_container, fragment, FRAGMENT_TAG_PREFIX + tabName);
            }
            // Only the first fragment, All, starts visible, matching the first tab.
            if (i == 0) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
            _fragments.add(fragment);
        }
        transaction.commit();

        // Registered after the tabs are added, so the selection made while adding them does not
        // call showTab.
        _tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        _searchEditText = (ClearableEditText) findViewById(R.id.search_edit_text);
        _searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME search action or an Enter key-down launches the search. The ACTION_DOWN
                // check keeps the key-up of the same press from searching again.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    launchSearch(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The fragments have their views now: results replayed to them at registration can be
        // shown.
        for (SearchSectionFragment fragment : _fragments) {
            _searchManager.addFragmentListener(fragment);
        }
        // The extra may be null when the activity starts without a query. launchSearch ignores
        // null or blank queries.
        launchSearch(getIntent().getStringExtra(SearchManager.QUERY));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Every new intent replaces getIntent(), but only ACTION_SEARCH runs a query.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            launchSearch(intent.getStringExtra(SearchManager.QUERY));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (SearchSectionFragment fragment : _fragments) {
            _searchManager.removeFragmentListener(fragment);
        }
    }

    private void launchSearch(String query) {
        // A null, empty or whitespace-only query leaves the current results and counts untouched.
        if (TextUtils.isEmpty(query) || query.trim().isEmpty()) {
            return;
        }
        _query = query.trim();
        // Skips setText when the field already shows the trimmed query, so typing and searching
        // does not reset the field.
        if (!_query.equals(_searchEditText.getText().toString())) {
            _searchEditText.setText(_query);
        }
        // Emptying the counts first makes every tab show its bare name until the manager reports
        // new numbers.
        _counts.clear();
        for (String tabName : _tabNames) {
            updateTabLabel(tabName);
        }
        _searchManager.launchSearch(_query, this);
    }

    private void showTab(int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < _fragments.size(); i++) {
            Fragment fragment = _fragments.get(i);
            if (i == position) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
        }
        transaction.commit();
    }

    @Override
    public void updateTab(String tabName, int itemNumber) {
        // A repeated report for the same name replaces the earlier count instead of adding to it.
        _counts.put(tabName, itemNumber);
        updateTabLabel(tabName);
        updateTabLabel(ALL_TAB);
    }

    private void updateTabLabel(String tabName) {
        int index = _tabNames.indexOf(tabName);
        // A name that is not a tab gets no label, but its count stays in _counts and still adds to
        // the All total.
        if (index < 0) {
            return;
        }
        Integer count = null;
        // All shows the sum of the reported counts, or its bare name when none arrived. For
        // example, {A: 3, B: 5} gives All 8.
        if (ALL_TAB.equals(tabName)) {
            for (Integer sectionCount : _counts.values()) {
                count = (count == null ? 0 : count) + sectionCount;
            }
        } else {
            count = _counts.get(tabName);
        }
        TabLayout.Tab tab = _tabLayout.getTabAt(index);
        if (tab != null) {
            // The format string receives the tab name and the count.
            tab.setText(count == null ? tabName : getString(R.string.search_tab_count, tabName, count));
        }
    }
}
