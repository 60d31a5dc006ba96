/*
 * Fetches a list of issues by id for a last-read list, and opens an issue for reading.
 * getIssuesByIds fires one issue-manager request per id through a wrapper listener. That wrapper
 * forwards only replies to the latest call into onRequestIssueKioskGot. onRequestIssueKioskGot
 * gathers issues into _lastReadDataset and tells OnLastReadGotListener once the issues gathered
 * match the count still expected. read fetches one issue and hands it, with its best content
 * source, to the issue manager. The issue manager is taken from NextGenApplication's factory at
 * construction.
 */
package com.ralvavan.afdptemplatenextgen.controller;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatemodule.utils.KioskUtils;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LastReadControllerInterface;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.listener.IssueManagerRequestListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This controller loads the issues of the last reading list and opens an issue for reading
 *
 *
 */
public class LastReadController implements LastReadControllerInterface, IssueManagerRequestListener
{
    /**
     * On completion the error passed is null or of type NoError; on a failed reply it is that
     * reply's error.
     */
    public interface OnLastReadGotListener
    {
        void onLastReadGot(List<IssueKiosk> issueKiosks, @Nullable ConnectionError error);
    }

    private IssueManagerInterface _issueManager;
    private List<IssueKiosk> _lastReadDataset;
    private OnLastReadGotListener _listener;
    /**
     * Number of issues still expected: set to the id count, and lowered by one for each reply that
     * brings neither an issue nor an error.
     */
    private int _nbIssuesWithoutError;
    /**
     * Grows by one per getIssuesByIds call; a reply is handled only while its call's value is
     * still the current one.
     */
    private int _loadId;

    public LastReadController()
    {
        this._issueManager = NextGenApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
        this._lastReadDataset = new ArrayList<IssueKiosk>();
        this._nbIssuesWithoutError = 0;
    }

    @Override
    public void setListener(OnLastReadGotListener listener)
    {
        this._listener = listener;
    }

    /**
     * Sends one request per id, all reporting to this object through a listener that ignores replies
     * to an earlier call. Issues are stored in arrival order,
     * not id order. An empty id list sends nothing and never calls the listener.
     */
    @Override
    public void getIssuesByIds(List<String> ids)
    {
        this._lastReadDataset.clear();
        this._nbIssuesWithoutError = ids.size();
        // Bumped before any request is sent, so replies to earlier calls stop being forwarded from
        // this point.
        final int loadId = ++this._loadId;
        IssueManagerRequestListener loadListener = new IssueManagerRequestListener()
        {
            @Override
            public void onRequestSourceForIssueGot(@NonNull String issueId, @NonNull Source source, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {

            }

            @Override
            public void onRequestIssueKioskGot(@Nullable IssueKiosk issueKiosk, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {
                if (loadId == _loadId)
                {
                    LastReadController.this.onRequestIssueKioskGot(issueKiosk, requestInfo, error);
                }
            }

            @Override
            public void onRequestIssueKiosksGot(@NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {

            }

            @Override
            public void onRequestIssueKiosksForCategoryGot(@NonNull String categoryId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {

            }

            @Override
            public void onRequestIssueKiosksForTitleGot(@NonNull String titleId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {

            }
        };
        for (String id : ids)
        {
            // All requests of this call share loadListener, so they all carry the same load id.
            this._issueManager.retrieveIssueById(id, loadListener);
        }
    }

    @Override
    public void read(final Activity activity, String issueId, final KioskDialogListener dialogListener)
    {
        // Issue lookup comes first, then the best content source; if either is missing, nothing is
        // saved and no reader opens.
        this._issueManager.retrieveIssueById(issueId , new IssueManagerRequestListener()
        {

            @Override
            public void onRequestSourceForIssueGot(@NonNull String issueId, @NonNull Source source, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {

            }

            @Override
            public void onRequestIssueKioskGot(@Nullable IssueKiosk issueKiosk, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {
                if (issueKiosk != null)
                {
                    SourceKiosk sourceKiosk = IssueKioskUtils.getBestSource(activity, issueKiosk, SourceInfo.SourceType.CONTENT);
                    if (sourceKiosk != null)
                    {
                        // The issue is saved as last reading before the read starts. The dialog
                        // listener is set on the shared issue manager before read is called, so it
                        // is in place when reading begins.
                        KioskUtils.saveLastReading(activity, issueKiosk);
                        _issueManager.setReadDialogListener(dialogListener);
                        _issueManager.read(activity, issueKiosk, sourceKiosk.getId(), null);
                    }
                }
            }

            @Override
            public void onRequestIssueKiosksGot(@NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {

            }

            @Override
            public void onRequestIssueKiosksForCategoryGot(@NonNull String categoryId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {

            }

            @Override
            public void onRequestIssueKiosksForTitleGot(@NonNull String titleId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {

            }
        });

    }

    @Override
    public void onRequestSourceForIssueGot(@NonNull String issueId, @NonNull Source source, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error)
    {

    }

    @Override
    public void onRequestIssueKioskGot(@Nullable IssueKiosk issueKiosk, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error)
    {
        // Example with three ids and replies issue, empty, issue. After the first reply the list
        // holds 1 of 3 expected. The empty reply lowers the count to 2, and the third reply makes
        // 2 of 2, so the listener fires. A reply whose error is not NoError calls the listener at
        // once with the issues gathered so far and leaves the count as it is.
        if(error != null && ConnectionError.ConnectionErrorType.NoError != error.getType())
        {
            if(this._listener != null)
            {
                // The listener gets the internal list itself, which the next getIssuesByIds call
                // clears.
                this._listener.onLastReadGot(this._lastReadDataset, error);
            }
        }
        else if(issueKiosk != null)
        {
            this._lastReadDataset.add(issueKiosk);
            if(this._lastReadDataset.size() == this._nbIssuesWithoutError && this._listener != null)
            {
                this._listener.onLastReadGot(this._lastReadDataset, error);
            }
        }
        else if(--this._nbIssuesWithoutError == this._lastReadDataset.size() && this._listener != null)
        {
            this._listener.onLastReadGot(this._lastReadDataset, error);
        }
    }

    @Override
    public void onRequestIssueKiosksGot(@NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error)
    {

    }

    @Override
    public void onRequestIssueKiosksForCategoryGot(@NonNull String categoryId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error)
    {

    }

    @Override
    public void onRequestIssueKiosksForTitleGot(@NonNull String titleId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error)
    {

    }
}
