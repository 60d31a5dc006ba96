/*
 * Callbacks that carry retrieve results back from IssueManagerInterface. Each one pairs its
 * payload with a nullable requestInfo map and a nullable ConnectionError.
 */
package com.ralvavan.dp.kioskwidgets.manager.issue.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;
import java.util.Map;

/**
 * Answers of the issue manager's retrieve methods.
 */
public interface IssueManagerRequestListener {

    /**
     * The only callback whose payload may be null; the list variants promise a non-null list.
     */
    void onRequestIssueKioskGot(@Nullable IssueKiosk issueKiosk, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error);

    void onRequestIssueKiosksGot(@NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error);

    /**
     * The title and category variants repeat the requested id next to the list, so one listener
     * can serve several such requests.
     */
    void onRequestIssueKiosksForTitleGot(@NonNull String titleId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error);

    void onRequestIssueKiosksForCategoryGot(@NonNull String categoryId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error);

    /**
     * Reports a kioskkit Source rather than a SourceKiosk, keyed by issue id.
     */
    void onRequestSourceForIssueGot(@NonNull String issueId, @NonNull Source source, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error);
}
