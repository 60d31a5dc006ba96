/*
 * Declares a search manager: it starts a search for a query with a recovery callback, and
 * registers or unregisters fragment listeners.
 */
package com.ralvavan.dp.kiosksearch.managerinterface;

import com.ralvavan.dp.kiosksearch.fragmentinterface.SearchFragmentListener;
import com.ralvavan.dp.kiosksearch.fragmentinterface.SearchRecoveryListener;

public interface IKioskSearchManager {
    void launchSearch(final String query, final SearchRecoveryListener recoveryListener);
    void addFragmentListener(SearchFragmentListener searchFragmentListener);
    void removeFragmentListener(SearchFragmentListener searchFragmentListener);
}
