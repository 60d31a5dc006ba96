/*
 * Declares the issue manager the kiosk widgets call. KioskKitManagerFactoryImpl builds the
 * IssueManagerImpl behind it and hands it out through getIssueManager. The retrieve methods return
 * void, so their results reach callers only through the IssueManagerRequestListener passed in. The
 * IssueKiosk objects taken by read, download, buy and deleteZaves carry SourceKiosk download
 * state, which views follow through IssueKiosk observers. Because it extends MemoryUpdateListener,
 * an instance can be added to MemoryController, which then calls onMemoryUpdateIssue on each
 * storage-low or storage-ok broadcast.
 */
package com.ralvavan.dp.kioskwidgets.manager.issue.interfaces;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.service.issue.interfaces.IssueServiceInterface;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.manager.issue.listener.IssueManagerRequestListener;
import com.ralvavan.dp.kioskwidgets.memory.MemoryUpdateListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory;
import com.ralvavan.utils.zave.ZaveDownloadListener;

import java.util.List;
import java.util.Map;

/**
 * UI-facing issue manager: retrieval of issues into a shared IssueKiosk cache, download, reading,
 * deletion and purchase of their sources. It hears the download manager and the memory watcher.
 */
public interface IssueManagerInterface extends ZaveDownloadListener, MemoryUpdateListener {

    void setIssueService(IssueServiceInterface issueService);

    /**
     * KioskKitManagerFactoryImpl calls this right after constructing IssueManagerImpl and before
     * onStart. It passes a reader listener that saves the issue as last read and then starts the
     * reader, and null for the dialog listener.
     */
    void initialize(Context context, IssueManagerImpl.OnReaderCalledListener readerCalledListener, KioskDialogListener dialogListener);

    /**
     * The factory calls onStart once, right after initialize, and calls none of onResume, onPause
     * or onStop, so any other owner of an instance has to drive those itself.
     */
    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void setTaskInfoFactory(TaskInfoPushFactory taskInfoFactory);

    void retrieveIssuesForTitleId(@NonNull String titleId, IssueManagerRequestListener issueManagerRequestListener);

    void retrieveIssuesForTitleId(@NonNull String titleId, IssueManagerRequestListener issueManagerRequestListener, boolean forceRequest, boolean bindIssueAutomatically);

    void retrieveIssuesForTitleIdAndLimit(@NonNull String titleId, IssueManagerRequestListener issueManagerRequestListener, int limit);

    void retrieveIssuesForCategoryId(@NonNull String categoryId, IssueManagerRequestListener issueManagerRequestListener);

    void retrieveIssuesForCategoryId(@NonNull String categoryId, int limit, IssueManagerRequestListener issueManagerRequestListener);

    void retrieveIssuesByIds(@NonNull List<String> issueIds, IssueManagerRequestListener issueManagerRequestListener);

    void retrieveIssueById(@NonNull String issueId, IssueManagerRequestListener issueManagerRequestListener);

    void retrieveIssueById(@NonNull String issueId, IssueManagerRequestListener issueManagerRequestListener, boolean forceRequest, boolean bindIssueAutomatically, boolean notifyAtProcessEnd);

    void retrieveIssueInLibrary(int limit, int offset, Map<String, Object> issueFields, IssueManagerRequestListener issueManagerRequestListener, boolean forceRequest, boolean bindIssueAutomatically);

    void retrievePurchasedIssues(int limit, int offset, Map<String, Object> issueFields, IssueManagerRequestListener issueManagerRequestListener, boolean forceRequest, boolean bindIssueAutomatically);

    /**
     * Unlike retrieveIssueInLibrary and retrievePurchasedIssues, this overload marks issueFields
     * as nullable, and filter and order may be null as well.
     */
    void retrievePurchasedIssuesFiltered(int limit, int offset, @Nullable Map<String, Object> issueFields, @Nullable PurchasedIssueFilter filter, @Nullable PurchasedIssueOrder order, boolean clearDifferences, IssueManagerRequestListener issueManagerRequestListener, boolean forceRequest, boolean bindIssueAutomatically);

    void retrieveIssuesWithTerm(String searchTerm, IssueManagerRequestListener issueManagerRequestListener);

    void retrieveIssuesWithTerm(String searchTerm, Map<String, Object> issueFields, IssueManagerRequestListener issueManagerRequestListener, boolean forceRequest, boolean bindIssueAutomatically);

    void retrieveLibraryIssuesWithTerm(String searchTerm, IssueManagerRequestListener issueManagerRequestListener);

    void retrieveLibraryIssuesWithTerm(String searchTerm, Map<String, Object> issueFields, IssueManagerRequestListener issueManagerRequestListener, boolean forceRequest, boolean bindIssueAutomatically);

    /**
     * Activity, issue and sourceId are all NonNull here, while download and cancelDownload accept
     * a null sourceId. IssueKiosk.getSourceKiosk(String) answers null for a null id, so a null
     * there never matches a source by id.
     */
    void read(@NonNull Activity activity, @NonNull IssueKiosk issueKiosk, @NonNull String sourceId, @Nullable Map<String, Object> readerExtras);

    void cancelDownload(@NonNull Context context, @NonNull IssueKiosk issue, @Nullable String sourceId);

    void download(@NonNull Context context, @NonNull IssueKiosk issue, @Nullable String sourceId);

    /**
     * This short overload takes no source type, format or purchase listener. IssueKiosk.isBuying
     * is the flag the model offers for a purchase in progress.
     */
    void buy(@NonNull Activity activity, @NonNull IssueKiosk issue);

    void buy(@NonNull Activity activity, @NonNull IssueKiosk issue, @NonNull SourceInfo.SourceType sourceType, @NonNull SourceInfo.SourceFormatType formatType, KioskKitPurchaseListener listener);

    /**
     * KioskController.performZaveDeleted is the helper that asks KioskSearchIntentService to drop
     * the search index of a deleted zave folder.
     */
    void deleteZaves(@NonNull IssueKiosk issue);

    void acquiredFromSubscription(@NonNull IssueKiosk issueKiosk);

    void invalidateRequestCache();

    void invalidateQueriesCache();

    void invalidateCaches();

    /**
     * Same listener type as the dialogListener argument of initialize, which the factory leaves
     * null.
     */
    void setReadDialogListener(KioskDialogListener kioskDialogListener);

    /**
     * The listener hears the errors of the downloads and the locks of the user interface.
     */
    void addIssueManagerListener(IssueManagerImpl.IssueManagerListener listener);

    /**
     * Counterpart of addIssueManagerListener.
     */
    void removeIssueManagerListener(IssueManagerImpl.IssueManagerListener listener);
}
