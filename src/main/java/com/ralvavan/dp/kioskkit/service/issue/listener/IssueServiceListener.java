/*
 * Two callbacks for the issue service: onRequestIssueGot for one issue and onRequestIssuesGot for
 * a list. Each carries optional request info and an optional error.
 */
package com.ralvavan.dp.kioskkit.service.issue.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.List;
import java.util.Map;

/**
 * Answers of the issue service. requestInfo carries "MoreToLoad" (Boolean) for paged lists.
 */
public interface IssueServiceListener {
    void onRequestIssueGot(@Nullable Issue issue, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error);

    /**
     * issues is non-null, so no results arrive as an empty list, possibly together with an error.
     */
    void onRequestIssuesGot(@NonNull List<Issue> issues, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error);
}
