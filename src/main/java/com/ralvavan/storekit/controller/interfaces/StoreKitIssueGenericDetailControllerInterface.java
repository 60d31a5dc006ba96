/*
 * Contract for an issue detail controller: one issue by id, then the other issues of its title. It
 * also receives issue-manager request callbacks as an IssueManagerRequestListener.
 */
package com.ralvavan.storekit.controller.interfaces;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.manager.issue.listener.IssueManagerRequestListener;
import com.ralvavan.storekit.listener.StoreKitIssueGenericDetailControllerListener;

/**
 * Loads one issue, and the other issues of its title.
 */
public interface StoreKitIssueGenericDetailControllerInterface extends IssueManagerRequestListener {

    void loadIssue(String issueId, StoreKitIssueGenericDetailControllerListener storeKitIssueControllerListener);

    void loadSimilarIssues(Issue issue, StoreKitIssueGenericDetailControllerListener storeKitIssueControllerListener);
}
