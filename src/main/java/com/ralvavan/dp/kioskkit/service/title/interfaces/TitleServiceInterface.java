/*
 * Declares the title operations of the kiosk layer. Results come back through the
 * TitleServiceListener given with each call. Lookups come as get/request pairs, and each side has
 * stop methods that remove a listener. The request side adds a has…AlreadyBeenRequested check
 * taking the same keys as the request. The two search methods are named retrieve… and have neither
 * a stop method nor a freshness check.
 */
package com.ralvavan.dp.kioskkit.service.title.interfaces;

import android.support.annotation.NonNull;

import com.ralvavan.dp.kioskkit.service.title.listener.TitleServiceListener;

import java.util.List;
import java.util.Map;

/**
 * Titles of the catalogue: "get" answers from the caches and the local database, "request" from the
 * server (and saves the answer), "stop" removes a listener, "has…AlreadyBeenRequested" tells whether
 * a server answer is still fresh.
 */
public interface TitleServiceInterface {
    void getTitleWithId(@NonNull String titleId, TitleServiceListener titleServiceListener);

    void getTitleWithIds(@NonNull List<String> titleIdList, TitleServiceListener titleServiceListener);

    void getAllTitles(TitleServiceListener titleServiceListener);

    /**
     * limit and offset are boxed Long here and may be null. The request and stop forms take int
     * instead.
     */
    void getAllTitles(boolean titlesWithPurchasesOnly, Long limit, Long offset, TitleServiceListener titleServiceListener);

    void getTitlesForCategory(@NonNull String categoryId, Map<String, Object> issueFields, int offset, int limit, boolean getCategories, TitleServiceListener titleServiceListener);

    void requestTitleWithId(String titleId, TitleServiceListener titleServiceListener);

    void requestTitleWithIds(@NonNull List<String> titleIdList, TitleServiceListener titleServiceListener);

    void requestAllTitles(TitleServiceListener titleServiceListener);

    /**
     * clearDifferences belongs to this request and to its stopRequestAllTitles and
     * hasAllTitleAlreadyBeenRequested counterparts. It is not part of the get or stopGetAllTitles
     * forms.
     */
    void requestAllTitles(boolean titlesWithPurchasesOnly, int limit, int offset, boolean clearDifferences, TitleServiceListener titleServiceListener);

    void requestTitlesForCategory(String categoryId, Map<String, Object> issueFields, int offset, int limit, boolean getCategories, TitleServiceListener titleServiceListener);

    /**
     * Searches within the given titleIds. retrieveTitlesWithTerm takes issueFields instead of ids.
     */
    void retrieveLibraryTitlesWithTerm(String searchTerm, List<String> titleIds, TitleServiceListener titleServiceListener);

    void retrieveTitlesWithTerm(String searchTerm, Map<String, Object> issueFields, TitleServiceListener titleServiceListener);

    void stopGetAllTitles(TitleServiceListener titleServiceListener);

    void stopGetTitleWithId(@NonNull String titleId, TitleServiceListener titleServiceListener);

    void stopGetTitleWithIds(@NonNull List<String> titleIdList, TitleServiceListener titleServiceListener);

    void stopGetAllTitles(boolean titlesWithPurchasesOnly, int limit, int offset, TitleServiceListener titleServiceListener);

    /**
     * Keyed by categoryId and limit only. offset, issueFields and getCategories are not part of
     * the key.
     */
    void stopGetTitlesForCategory(@NonNull String categoryId, int limit, TitleServiceListener titleServiceListener);

    void stopRequestTitleWithId(@NonNull String titleId, TitleServiceListener titleServiceListener);

    void stopRequestTitleWithIds(@NonNull List<String> titleIdList, TitleServiceListener titleServiceListener);

    void stopRequestAllTitles(TitleServiceListener titleServiceListener);

    void stopRequestAllTitles(boolean titlesWithPurchasesOnly, int limit, int offset, boolean clearDifferences, TitleServiceListener titleServiceListener);

    /**
     * Same key as stopGetTitlesForCategory: categoryId and limit, with no offset.
     */
    void stopRequestTitlesForCategory(@NonNull String categoryId, int limit, TitleServiceListener titleServiceListener);

    boolean hasTitleAlreadyBeenRequested(@NonNull String titleId);

    boolean hasTitleIdsAlreadyBeenRequested(@NonNull List<String> titleIdList);

    boolean hasAllTitleAlreadyBeenRequested();

    boolean hasAllTitleAlreadyBeenRequested(boolean titlesWithPurchasesOnly, int limit, int offset, boolean clearDifferences);

    boolean hasTitlesForCategoryAlreadyBeenRequested(@NonNull String categoryId, int limit);

    void invalidateRequestCache();

    void invalidateQueriesCache();

    void invalidateCaches();
}
