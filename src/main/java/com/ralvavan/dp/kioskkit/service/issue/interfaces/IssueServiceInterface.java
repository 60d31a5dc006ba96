/*
 * Declares the issue operations of the kiosk layer. Lookups answer through the
 * IssueServiceListener passed with each call, not through a return value. Most lookups come as a
 * get/request pair, and a has…AlreadyBeenRequested check takes the same key parameters, so a
 * caller can choose between them. The category queries also have stop methods keyed only by
 * category and limit. Purchases go through buyIssue with an Activity and report to a
 * KioskKitPurchaseListener. A single source of an issue is asked for through
 * requestSourceForIssue, which reports to a KioskKitSourceListener.
 */
package com.ralvavan.dp.kioskkit.service.issue.interfaces;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.service.issue.listener.IssueServiceListener;

import java.util.List;
import java.util.Map;

/**
 * Issues of the catalogue and of the user: "get" answers from the caches and the local database,
 * "request" from the server (and saves the answer), "stop" removes a listener,
 * "has…AlreadyBeenRequested" tells whether a server answer is still fresh.
 */
public interface IssueServiceInterface {

    void getIssueWithId(@NonNull String issueId, IssueServiceListener listener);

    void getIssuesWithIds(@NonNull List<String> issueIds, IssueServiceListener listener);

    void getIssuesForTitleId(@NonNull String titleId, IssueServiceListener listener);

    /**
     * limit comes before offset here, while getIssuesForCategory takes offset before limit. Both
     * are plain ints, so a swapped pair still compiles.
     */
    void getIssuesForTitleIdWithLimit(@NonNull String titleId, int limit, int offset, IssueServiceListener listener);

    /**
     * The stop and has…AlreadyBeenRequested methods for categories take only categoryId and limit.
     * They cannot tell apart queries that differ only by offset, issueFields or getCategories.
     */
    void getIssuesForCategory(@NonNull String categoryId, @Nullable Map<String, Object> issueFields, int offset, int limit, boolean getCategories, IssueServiceListener listener);

    void getIssuesFromUserLibrary(int limit, int offset, @Nullable Map<String, Object> issueFields, IssueServiceListener listener);

    void getPurchasedIssues(int limit, int offset, @Nullable Map<String, Object> issueFields, IssueServiceListener listener);

    /**
     * PurchasedIssueFilter and PurchasedIssueOrder are both nullable. The shorter overload above
     * takes neither.
     */
    void getPurchasedIssues(int limit, int offset, @Nullable Map<String, Object> issueFields, @Nullable PurchasedIssueFilter filter, @Nullable PurchasedIssueOrder order, IssueServiceListener listener);

    void getIssuesWithSearchTerm(String searchTerm, IssueServiceListener listener);

    void getLibraryIssuesWithSearchTerm(String searchTerm, IssueServiceListener listener);

    void requestIssueWithId(String issueId, IssueServiceListener listener);

    void requestIssuesWithIds(@NonNull List<String> issueIds, IssueServiceListener listener);

    void requestIssuesForTitleId(String titleId, IssueServiceListener listener);

    /**
     * Unlike getIssuesForTitleIdWithLimit, limit and offset come after the listener here.
     */
    void requestIssuesForTitleId(String titleId, IssueServiceListener listener, int limit, int offset);

    void requestIssuesForCategory(String categoryId, @Nullable Map<String, Object> issueFields, int offset, int limit, boolean getCategories, IssueServiceListener listener);

    void requestIssuesFromUserLibrary(int limit, int offset, @Nullable Map<String, Object> issueFields, IssueServiceListener listener);

    void requestPurchasedIssues(int limit, int offset, @Nullable Map<String, Object> issueFields, IssueServiceListener listener);

    /**
     * clearDifferences appears only on this overload and on the matching
     * hasIssuesPurchasedAlreadyBeenRequested overload. Pass the same flag to both when checking
     * whether this query was already answered.
     */
    void requestPurchasedIssues(int limit, int offset, @Nullable Map<String, Object> issueFields, @Nullable PurchasedIssueFilter filter, @Nullable PurchasedIssueOrder order, boolean clearDifferences, IssueServiceListener listener);

    /**
     * Only the request form of the search takes issueFields. hasIssuesWithTermAlreadyBeenRequested
     * takes the same term and fields.
     */
    void requestIssuesWithSearchTerm(String searchTerm, @Nullable Map<String, Object> issueFields, IssueServiceListener listener);

    /**
     * issue must be non-null. The answer goes to a KioskKitSourceListener, not to an
     * IssueServiceListener.
     */
    void requestSourceForIssue(@NonNull Issue issue, String sourceId, KioskKitSourceListener listener);

    void stopGetIssuesForCategory(@NonNull String categoryId, int limit, IssueServiceListener listener);

    /**
     * The listener is dropped for the query identified by categoryId and limit. No offset is
     * passed, so separate pages cannot be singled out.
     */
    void stopRequestIssuesForCategory(@NonNull String categoryId, int limit, IssueServiceListener listener);

    boolean hasIssueAlreadyBeenRequested(@NonNull String issueId);

    boolean hasIssuesAlreadyBeenRequested(@NonNull List<String> issueIds);

    boolean hasIssuesForTitleAlreadyBeenRequested(@NonNull String titleId);

    /**
     * limit comes before offset here, the reverse of the trailing pair in the paged
     * requestIssuesForTitleId.
     */
    boolean hasIssuesForTitleAlreadyBeenRequested(@NonNull String titleId, int limit, int offset);

    boolean hasIssuesForCategoryAlreadyBeenRequested(@NonNull String categoryId, int limit);

    boolean hasIssuesFromUserLibraryAlreadyBeenRequested(int limit, int offset);

    boolean hasIssuesPurchasedAlreadyBeenRequested(int limit, int offset);

    boolean hasIssuesPurchasedAlreadyBeenRequested(int limit, int offset, @Nullable PurchasedIssueFilter filter, @Nullable PurchasedIssueOrder order, boolean clearDifferences);

    boolean hasIssuesWithTermAlreadyBeenRequested(String searchTerm, @Nullable Map<String, Object> issueFields);

    /**
     * Saves the issue in the local database; keepOldReadValues keeps the stored read flag and date.
     */
    void saveIssue(@NonNull Issue issue, boolean keepOldReadValues);

    /**
     * Buys the issue (or takes it when free). productId may be null (the issue's own product).
     */
    void buyIssue(@NonNull Activity activity, @NonNull Issue issue, @Nullable String productId, KioskKitPurchaseListener listener);

    void invalidateRequestCache();

    void invalidateQueriesCache();

    void invalidateCaches();
}
