/*
 * Combines two lifecycle hooks for the owning screen with a single settable listener slot, which
 * the getter reads back. The listener receives the new UserData when the account changes and the
 * voucher code for each voucher outcome, with the ConnectionError when it fails.
 */
package com.ralvavan.afdptemplatenextgen.controller.interfaces;

import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Relays account and voucher events to the page that must refresh.
 */
public interface RefreshIssueFragmentControllerInterface {

    void onResumeController();

    void onDestroyController();

    void setRefreshIssueFragmentListener(RefreshIssueFragmentListener refreshIssueFragmentListener);

    RefreshIssueFragmentListener getRefreshIssueFragmentListener();

    interface RefreshIssueFragmentListener {

        void onAccountStateChanged(UserData userData);

        void onUseVoucherCompleted(String voucherCode);

        void onUseVoucherFailed(String voucherCode, ConnectionError error);
    }
}
