/*
 * Loads a title and its issues for a detail view. loadTitle resets the per-load state and asks the
 * title service for the title. onRequestTitleGot then notifies the listener and, unless the
 * service reports the title as already requested, triggers a further request whose answer comes
 * back through the same callback. _title and _titleAlreadyNotified carry state between these
 * answers, so an error that follows a delivered title is not reported. Issue loads go through the
 * issue manager and are reported together with the title last stored.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreKitTitleGenericDetailControllerInterface;
import com.ralvavan.storekit.listener.StoreKitTitleGenericDetailControllerListener;

import java.util.List;
import java.util.Map;

/**
 * StoreKitTitleController uses to retrieve a title from the TitleService and
 * the issues from the issue manager
 */
public class StoreKitTitleGenericDetailControllerImpl implements StoreKitTitleGenericDetailControllerInterface
{
    // ******************** VARIABLES ******************** //
    private Context _context;

    /**
     * Interface between TitleView and TitleController
     */
    private StoreKitTitleGenericDetailControllerListener _storeKitTitleControllerListener;

    /**
     * TitleService retrieving the title
     */
    private TitleServiceInterface _titleService;

    /**
     * Issue manager retrieving the issues
     */
    private IssueManagerInterface _issueManager;

    /**
     * TitleBundleId
     */
    private String _titleId;

    /**
     * Title to notify to the listener
     */
    private Title _title;

    /**
     * Check if the title has already been notified
     */
    private boolean _titleAlreadyNotified;

    // ******************** CONSTRUCTOR ******************** //
    public StoreKitTitleGenericDetailControllerImpl(Context context)
    {
        // The context is stored only; the shown methods do not read it.
        _context = context;
        // Title service and issue manager both come from the application's factories, fetched once
        // per controller.
        _titleService = StoreKitApplication.getInstance().getKioskKitServiceFactory().getTitleService();
        _issueManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
    }

    /**
     * Starts a two-step load: getTitleWithId answers first, and onRequestTitleGot may then call
     * requestTitleWithId, whose answer arrives in the same callback.
     */
    @Override
    public void loadTitle(String titleId, StoreKitTitleGenericDetailControllerListener storeKitTitleControllerListener)
    {
        // Reset so that a title or notified flag left from an earlier load cannot suppress or
        // replace this load's notifications.
        _titleAlreadyNotified = false;
        // Until the service answers, _title stays null, which is also what an early error
        // notification and the issue callbacks would pass on.
        _title = null;

        // Kept because the follow-up checks and requests in onRequestTitleGot need the id and the
        // callback does not carry it.
        _titleId = titleId;
        // Only the first listener is kept; later listeners passed to any load method are ignored.
        if (_storeKitTitleControllerListener == null)
        {
            _storeKitTitleControllerListener = storeKitTitleControllerListener;
        }

        // Retrieve the title with the TitleService
        _titleService.getTitleWithId(titleId, this);
    }

    /**
     * The issues arrive in onRequestIssueKiosksForTitleGot.
     */
    @Override
    public void loadIssuesForTitle(String titleId, StoreKitTitleGenericDetailControllerListener storeKitTitleControllerListener)
    {
        if (_storeKitTitleControllerListener == null)
        {
            _storeKitTitleControllerListener = storeKitTitleControllerListener;
        }

        // Retrieve the issues of the title with the issue manager
        _issueManager.retrieveIssuesForTitleId(titleId, this);
    }

    /**
     * The limit is passed to the manager unchanged; this class does not check it.
     */
    @Override
    public void loadIssuesForTitleWithLimit(String titleId, StoreKitTitleGenericDetailControllerListener storeKitTitleControllerListener, int limit)
    {
        if (_storeKitTitleControllerListener == null)
        {
            _storeKitTitleControllerListener = storeKitTitleControllerListener;
        }

        // Retrieve the issues of the title with the issue manager with a limit
        _issueManager.retrieveIssuesForTitleIdAndLimit(titleId, this, limit);
    }

    /**
     * Handles both the first answer and the answer to a follow-up requestTitleWithId, so it can
     * run twice for one loadTitle.
     */
    @Override
    public void onRequestTitleGot(@Nullable Title title, @Nullable ConnectionError connectionError)
    {
        if (_storeKitTitleControllerListener != null)
        {
            // A real error is reported only if no title has been delivered yet for this load. A
            // failed follow-up request after a delivered title is swallowed.
            if ((connectionError != null) && (connectionError.getType() != ConnectionError.ConnectionErrorType.NoError))
            {
                if (!_titleAlreadyNotified)
                {
                    // Passes the stored _title, not the argument; right after loadTitle this is
                    // null.
                    notifyListener(_title, connectionError, _storeKitTitleControllerListener);
                }
            }
            else
            {
                // A null or NoError connectionError counts as success, and the title is stored
                // even when null so later issue results carry it.
                _title = title;
                // Asked once and used twice: to decide whether to notify now and whether to
                // request again.
                boolean alreadyRequested = _titleService.hasTitleAlreadyBeenRequested(_titleId);
                // Notifies when a title exists, or when it was already requested, even if the
                // title is null.
                if (_title != null || alreadyRequested)
                {
                    // Marks the load as notified so that a later error from the follow-up request
                    // is not reported.
                    _titleAlreadyNotified = true;

                    // A null error on an already-requested title is replaced by an explicit
                    // NoError, so the listener receives a non-null error in that case.
                    if (connectionError == null && alreadyRequested)
                    {
                        notifyListener(title, new ConnectionError(ConnectionError.ConnectionErrorType.NoError, ""), _storeKitTitleControllerListener);
                    }
                    else
                    {
                        // Here connectionError may still be null, for example when a title was
                        // found but had not been requested before.
                        notifyListener(title, connectionError, _storeKitTitleControllerListener);
                    }
                }
                // If the title was never requested, a request is made and its answer re-enters
                // this method. For example, a title found before any request is delivered, then
                // requested; a failure of that request is then suppressed by
                // _titleAlreadyNotified.
                if (!alreadyRequested)
                {
                    _titleService.requestTitleWithId(_titleId, this);
                }
            }
        }
    }

    /**
     * Single place that calls titleLoaded, guarded against a missing listener.
     */
    protected void notifyListener(Title title, ConnectionError connectionError, StoreKitTitleGenericDetailControllerListener listener)
    {
        if (listener != null)
        {
            listener.titleLoaded(title, connectionError);
        }
    }

    /**
     * Answer to both issue load methods.
     */
    @Override
    public void onRequestIssueKiosksForTitleGot(@NonNull String titleId, @NonNull List<IssueKiosk> issuesList, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError connectionError)
    {
        if (_storeKitTitleControllerListener != null)
        {
            // Pairs the issues with the title stored by onRequestTitleGot, which is null if no
            // title has been stored since the last loadTitle.
            _storeKitTitleControllerListener.issuesTitleLoaded(issuesList, _title, connectionError);
        }
    }

    /**
     * Title list results are not used by this controller.
     */
    @Override
    public void onRequestTitlesGot(@NonNull List<Title> list, @Nullable ConnectionError connectionError)
    {

    }

    /**
     * Source results are not used by this controller.
     */
    @Override
    public void onRequestSourceForIssueGot(@NonNull String issueId, @NonNull Source source, @Nullable Map<String, Object> map, @Nullable ConnectionError connectionError)
    {

    }

    /**
     * Single issue results are not used by this controller.
     */
    @Override
    public void onRequestIssueKioskGot(@NonNull IssueKiosk issueKiosk, @Nullable Map<String, Object> map, @Nullable ConnectionError connectionError)
    {

    }

    /**
     * Plain issue list results are not used by this controller.
     */
    @Override
    public void onRequestIssueKiosksGot(@NonNull List<IssueKiosk> list, @Nullable Map<String, Object> map, @Nullable ConnectionError connectionError)
    {

    }

    /**
     * Category results are not used by this controller.
     */
    @Override
    public void onRequestIssueKiosksForCategoryGot(@NonNull String categoryId, @NonNull List<IssueKiosk> list, @Nullable Map<String, Object> map, @Nullable ConnectionError connectionError)
    {

    }
}
