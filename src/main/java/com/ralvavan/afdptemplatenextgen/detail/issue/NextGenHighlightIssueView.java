/*
 * Extends the store kit highlight view with deeplink purchase handling and analytics events. After
 * each updateView, it asks the deeplink controller whether a buy was requested. If one was, it
 * picks the best content and preview sources, runs onBuyIssue and clears the request through
 * onBuyCanceled. onBuyIssue buys only an unacquired issue that has a content source; while a
 * deeplink is pending, it otherwise explains in a dialog why nothing was bought. Dismissing that
 * dialog or a failed purchase also clears the request.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.account.AccountDialogFragment;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.NextGenDeeplinkControllerInterface;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.storekit.view.detailview.issue.StoreKitHighlightIssueView;
import com.ralvavan.utils.DialogUtils;

public class NextGenHighlightIssueView extends StoreKitHighlightIssueView {

    /**
     * Set only by the two-argument constructor. setDeeplinkAction reads it on every update where
     * _issueKiosk is non-null, and onBuyIssue reads it when the issue is acquired or has no
     * content source.
     */
    private NextGenDeeplinkControllerInterface _deeplinkController;

    public NextGenHighlightIssueView(Context context) {
        super(context);
    }

    public NextGenHighlightIssueView(Context context, NextGenDeeplinkControllerInterface ngdcInterface) {

        super(context);
        this._deeplinkController = ngdcInterface;
    }

    public NextGenHighlightIssueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NextGenHighlightIssueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void updateView(IssueKiosk issueKiosk) {

        super.updateView(issueKiosk);
        setDeeplinkAction();
    }

    @Override
    protected void showAccountPopup() {

        // The dialog needs an AppCompatActivity's support fragment manager, so other contexts skip
        // both the popup and its analytics event.
        if (getContext() instanceof AppCompatActivity) {

            NextGenApplication.getInstance().getKioskControllerFactory().getAnalyticsController().sendView("Account", null);

            AccountDialogFragment accountfragment = new AccountDialogFragment();
            accountfragment.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "account");
        }
    }

    @Override
    public void displaySubscriptionView() {

        super.displaySubscriptionView();

        ModuleKioskApplication.getInstance().getKioskControllerFactory().getAnalyticsController().sendView("Subscription", null);
    }

    private void setDeeplinkAction() {

        // The && short-circuit keeps the controller from being asked when no issue is loaded.
        if (_issueKiosk != null && _deeplinkController.onBuyReceived()) {

            // The CONTENT source decides whether a purchase can proceed; the PREVIEW source is
            // only passed on to the base purchase.
            SourceKiosk sourceKioskContent = IssueKioskUtils.getBestSource(getContext(), _issueKiosk, SourceInfo.SourceType.CONTENT);
            SourceKiosk sourceKioskPreview = IssueKioskUtils.getBestSource(getContext(), _issueKiosk, SourceInfo.SourceType.PREVIEW);

            onBuyIssue(sourceKioskContent, sourceKioskPreview);
            // The pending deeplink is consumed once handled, so later updates do not repeat it.
            _deeplinkController.onBuyCanceled();
        }
    }

    @Override
    protected void onBuyIssue(SourceKiosk sourceKioskContent, SourceKiosk sourceKioskPreview) {

        // A content source on an unacquired issue starts the base purchase. An acquired issue or a
        // missing source shows a dialog instead, but only while a buy deeplink is pending.
        if (sourceKioskContent != null) {

            if (!this._issueKiosk.isAcquired()) {
                super.onBuyIssue(sourceKioskContent, sourceKioskPreview);
            } else if (_deeplinkController.onBuyReceived()) {
                showOKInfoDialog("", getResources().getString(R.string.deeplink_issue_already_buy));
            }

        } else if (_deeplinkController.onBuyReceived()) {
            showOKInfoDialog("", getResources().getString(R.string.deeplink_issue_no_source_founded));
        }
    }

    @Override
    public void onIssueBoughtFailed(@Nullable ConnectionError connectionError) {

        // Clearing the pending deeplink on failure keeps the next update from retrying the
        // purchase.
        _deeplinkController.onBuyCanceled();
    }

    private void showOKInfoDialog(String title, String content) {

        // Both the cancel and the response callbacks clear the deeplink, so any way of closing the
        // dialog ends the request.
        DialogUtils.showSimpleQuestionDial(getContext(), R.style.ThemeLightAlertDialog, -1, title,
                content, getContext().getString(R.string.ok),
                "", new DialogUtils.SimpleQuestionListener() {
                    @Override
                    public void dialogCancelled(Object o) {

                        if (_deeplinkController != null) {
                            _deeplinkController.onBuyCanceled();
                        }
                    }

                    @Override
                    public void dialogResponse(boolean b, Object o) {

                        if (_deeplinkController != null) {
                            _deeplinkController.onBuyCanceled();
                        }
                    }
                }, null);
    }
}
