/*
 * Forwards issue lookups by issue id or by title id to the issue manager from the application's
 * factory, and relays the results to a single view listener. This controller registers itself as
 * the manager's callback. Only onRequestIssueKioskGot, for one issue, and
 * onRequestIssueKiosksForTitleGot, for a title's issues, reach the listener; the other three
 * callbacks do nothing. A result that arrives while no listener is set is dropped, not queued.
 */
package com.ralvavan.afdptemplatenextgen.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.NextGenIssueDetailViewControllerInterface;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.listener.IssueManagerRequestListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;
import java.util.Map;

public class NextGenIssueDetailViewController implements NextGenIssueDetailViewControllerInterface, IssueManagerRequestListener {

    private IssueManagerInterface _issueManager;
    private NextGenIssueDetailViewListener _listener;

    public NextGenIssueDetailViewController(){
        // The manager comes from NextGenApplication's factory, which must be ready before this
        // constructor runs.
        _issueManager = NextGenApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
    }

    @Override
    public void getIssueById(@NonNull String issueId) {
        // Nothing is returned here; the answer comes back later through this object's callbacks.
        _issueManager.retrieveIssueById(issueId,this);
    }

    @Override
    public void getIssuesByTitleId(@NonNull String titleId) {
        _issueManager.retrieveIssuesForTitleId(titleId,this);
    }

    @Override
    public void setListener(NextGenIssueDetailViewListener listener) {
        _listener = listener;
    }

    @Override
    public void onRequestIssueKioskGot(@Nullable IssueKiosk issueKiosk, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError connectionError) {
        if (_listener!= null){
            _listener.onIssueGot(issueKiosk,connectionError);
        }
    }

    @Override
    public void onRequestIssueKiosksGot(@NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError connectionError) {

    }

    @Override
    public void onRequestSourceForIssueGot(@NonNull String issueId, @NonNull Source source, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError connectionError) {

    }

    @Override
    public void onRequestIssueKiosksForTitleGot(@NonNull String titleId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError connectionError) {
        if (_listener!= null){
            // The titleId argument is not forwarded; only the list and the error reach the
            // listener.
            _listener.onIssuesGot(issueKiosks,connectionError);
        }
    }

    @Override
    public void onRequestIssueKiosksForCategoryGot(@NonNull String categoryId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError connectionError) {

    }
}
