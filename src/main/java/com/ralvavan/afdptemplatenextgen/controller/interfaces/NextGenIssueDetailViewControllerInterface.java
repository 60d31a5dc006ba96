/*
 * Declares an issue detail controller contract with two lookups, by issue id and by title id, both
 * marked non-null, and a listener whose two callbacks carry either a single issue or a list, each
 * paired with a ConnectionError.
 */
package com.ralvavan.afdptemplatenextgen.controller.interfaces;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;

public interface NextGenIssueDetailViewControllerInterface {

    void setListener(NextGenIssueDetailViewListener nextGenIssueDetailViewListener);

    void getIssueById(@NonNull String issueId);

    void getIssuesByTitleId(@NonNull String titleId);

    interface NextGenIssueDetailViewListener {
        void onIssueGot(IssueKiosk issueKiosk, ConnectionError error);

        void onIssuesGot(List<IssueKiosk> issueKioskList, ConnectionError error);
    }
}
