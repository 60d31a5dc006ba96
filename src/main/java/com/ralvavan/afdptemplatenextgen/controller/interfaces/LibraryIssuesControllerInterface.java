/*
 * Declares a contract for fetching library issues by query string, with results and any
 * ConnectionError delivered together to one LibraryIssuesListener, which can also be set on its
 * own, and isMoreToLoad telling whether more remain.
 */
package com.ralvavan.afdptemplatenextgen.controller.interfaces;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;

public interface LibraryIssuesControllerInterface {

    void getIssues(String query, LibraryIssuesListener libraryIssuesListener);

    boolean isMoreToLoad();

    void setListener(LibraryIssuesControllerInterface.LibraryIssuesListener listener);

    interface LibraryIssuesListener {

        void onIssuesGot(List<IssueKiosk> issues, ConnectionError connectionError);
    }
}
