/*
 * Relays account link and unlink events and voucher results to a refresh-issue fragment listener.
 * onResumeController registers this object with the account controller and as the redeem
 * controller's voucher listener, and onDestroyController undoes both, so the two calls must be
 * paired or this object stays registered. On account changes it reads the current user data from
 * the account controller and passes it to the listener.
 */
package com.ralvavan.afdptemplatenextgen.controller;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.RefreshIssueFragmentControllerInterface;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;
import com.ralvavan.dp.kioskwidgets.account.AccountActionListener;
import com.ralvavan.dp.kioskwidgets.account.AccountControllerListener;

public class RefreshIssueFragmentController implements RefreshIssueFragmentControllerInterface, AccountControllerListener, KioskKitVoucherListener{

    RefreshIssueFragmentListener _refreshIssueFragmentListener;


    public RefreshIssueFragmentController(){
        // Leaves the listener null, and every callback below calls it without a check, so
        // setRefreshIssueFragmentListener must be called before onResumeController registers this
        // object.
        this(null);
    }
    public RefreshIssueFragmentController(RefreshIssueFragmentListener viewListener){
        _refreshIssueFragmentListener = viewListener;
    }

    @Override
    public void onResumeController() {
        // Both controllers come from NextGenApplication's kiosk controller factory, so that
        // factory must be set before the first resume.
        NextGenApplication.getInstance().getKioskControllerFactory().getAccountController().addAccountControllerListener(this);
        NextGenApplication.getInstance().getKioskControllerFactory().getRedeemController().setVoucherListener(this);
    }

    @Override
    public void onDestroyController() {
        NextGenApplication.getInstance().getKioskControllerFactory().getAccountController().removeAccountControllerListener(this);
        // Passing null clears the voucher listener outright rather than removing only this object.
        NextGenApplication.getInstance().getKioskControllerFactory().getRedeemController().setVoucherListener(null);
    }

    @Override
    public void addAccountActionListener(AccountActionListener accountActionListener) {

    }

    @Override
    public void onAccountLinked(String email, ConnectionError connectionError) {
        _refreshIssueFragmentListener.onAccountStateChanged(NextGenApplication.getInstance().getKioskControllerFactory().getAccountController().getUserData());
        NextGenApplication.getInstance().getKioskKitServiceFactory().getTitleService();
    }

    @Override
    public void onAccountUnlinked(ConnectionError connectionError) {
        // This is the same refresh as on linking; the error argument is not checked, so a failed
        // unlink still triggers it.
        _refreshIssueFragmentListener.onAccountStateChanged(NextGenApplication.getInstance().getKioskControllerFactory().getAccountController().getUserData());
    }

    public RefreshIssueFragmentListener getRefreshIssueFragmentListener() {
        return _refreshIssueFragmentListener;
    }

    @Override
    public void setRefreshIssueFragmentListener(RefreshIssueFragmentListener refreshIssueFragmentListener) {
        _refreshIssueFragmentListener = refreshIssueFragmentListener;
    }

    @Override
    public void onUseVoucherCompleted(String offerCode) {
        _refreshIssueFragmentListener.onUseVoucherCompleted(offerCode);

    }

    @Override
    public void onUseVoucherFailed(String offerCode, ConnectionError connectionError) {
        _refreshIssueFragmentListener.onUseVoucherFailed(offerCode, connectionError);
    }
}
