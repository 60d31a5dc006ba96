package com.ralvavan.storekit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;

/**
 * Answers of the issue detail loader: the issue, then the other issues of its title.
 */
public interface StoreKitIssueGenericDetailControllerListener {

    void issueLoaded(IssueKiosk issue, ConnectionError connectionError);

    void similarIssuesLoaded(List<IssueKiosk> issues, ConnectionError connectionError);
}
