package com.ralvavan.afdptemplatemodule.issue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;

/**
 * Told by an IssueController about its list of issues.
 */
public interface IssueControllerListener {

    /**
     * Every request for the list was answered
     */
    void onIssueListUpdated(List<IssueKiosk> issues);

    /**
     * The issues of the list changed
     */
    void onIssuesUpdated(List<IssueKiosk> issues);

    void onIssuesErrorOccurred(ConnectionError error);
}
