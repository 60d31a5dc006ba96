/*
 * Loads one issue by id, or the other issues of the same title, through the issue manager and
 * passes the results to a detail listener. Both load methods pass this object as the callback, so
 * the manager answers through the onRequest methods. Those methods forward the issue or the list,
 * together with its connection error, unchanged. The listener is stored on the first load call and
 * kept for later ones. Callbacks for sources, categories and plain issue lists are left empty.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreKitIssueGenericDetailControllerInterface;
import com.ralvavan.storekit.listener.StoreKitIssueGenericDetailControllerListener;

import java.util.List;
import java.util.Map;

/**
 * StoreKitIssueController uses to retrieve an issue from the issue manager
 */
public class StoreKitIssueGenericDetailControllerImpl implements StoreKitIssueGenericDetailControllerInterface
{
    // ******************** VARIABLES ******************** //
    /**
     * Context of the view
     */
    protected Context _context;

    /**
     * Issue manager retrieving the issue
     */
    protected IssueManagerInterface _issueManager;

    /**
     * Interface between IssueView and IssueController
     */
    private StoreKitIssueGenericDetailControllerListener _storeKitIssueControllerListener;
    // ******************** CONSTRUCTOR ******************** //

    public StoreKitIssueGenericDetailControllerImpl(Context context)
    {
        // The context is stored only; none of the shown methods read it.
        _context = context;
        // The issue manager is taken from the application's manager factory once, at construction,
        // and used for every later load.
        _issueManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
    }

    /**
     * The result arrives asynchronously in onRequestIssueKioskGot, not as a return value.
     */
    @Override
    public void loadIssue(String issueId, StoreKitIssueGenericDetailControllerListener storeKitIssueControllerListener)
    {
        // Only the first listener ever passed is kept, so results still go to that first listener
        // even if a later call passes another.
        if (_storeKitIssueControllerListener == null)
        {
            _storeKitIssueControllerListener = storeKitIssueControllerListener;
        }

        // Retrieve the issue with the issue manager
        _issueManager.retrieveIssueById(issueId, this);
    }

    /**
     * The issue must be non-null because its title bundle id is read to find the sibling issues;
     * the two boolean flags are passed to the manager as they stand.
     */
    @Override
    public void loadSimilarIssues(Issue issue, StoreKitIssueGenericDetailControllerListener storeKitIssueControllerListener)
    {
        // Same rule as in loadIssue: the stored listener is set once and shared by both load
        // methods.
        if (_storeKitIssueControllerListener == null)
        {
            _storeKitIssueControllerListener = storeKitIssueControllerListener;
        }

        // Retrieve the other issues of the same title with the issue manager
        _issueManager.retrieveIssuesForTitleId(issue.getTitleBundleId(), this,false, true);
    }

    /**
     * Answer to loadIssue.
     */
    @Override
    public void onRequestIssueKioskGot(@NonNull IssueKiosk issueKiosk, @Nullable Map<String, Object> map, @Nullable ConnectionError connectionError)
    {
        // No error filtering happens here: the listener receives the issue even when
        // connectionError reports a failure, and must check the error itself.
        _storeKitIssueControllerListener.issueLoaded(issueKiosk, connectionError);
    }

    /**
     * Required by the manager callback interface; no source request is made here, so this answer
     * is dropped.
     */
    @Override
    public void onRequestSourceForIssueGot(@NonNull String issueId, @NonNull Source source, @Nullable Map<String, Object> map, @Nullable ConnectionError connectionError)
    {

    }

    /**
     * Answer to loadSimilarIssues.
     */
    @Override
    public void onRequestIssueKiosksForTitleGot(@NonNull String titleId, @NonNull List<IssueKiosk> issueKioskList, @Nullable Map<String, Object> map, @Nullable ConnectionError connectionError)
    {
        // The list goes through whole, possibly empty. The titleId and the request map are
        // ignored.
        _storeKitIssueControllerListener.similarIssuesLoaded(issueKioskList, connectionError);
    }

    /**
     * Category results are not used by this controller.
     */
    @Override
    public void onRequestIssueKiosksForCategoryGot(@NonNull String categoryId, @NonNull List<IssueKiosk> issueKioskList, @Nullable Map<String, Object> map, @Nullable ConnectionError connectionError)
    {

    }

    /**
     * Plain issue list results are not used by this controller.
     */
    @Override
    public void onRequestIssueKiosksGot(@NonNull List<IssueKiosk> issueKioskList, @Nullable Map<String, Object> map, @Nullable ConnectionError connectionError)
    {

    }
}
