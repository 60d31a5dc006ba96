package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.List;

/**
 * Answer of an issue request of {@link com.ralvavan.dp.kioskkit.KioskKitController}: the issues
 * (never null, empty on error), whether the server holds more after this page, and the error.
 */
public interface KioskKitIssueListListener {
    void onIssuesRetrieved(List<Issue> issues, boolean moreToLoad, ConnectionError error);
}
