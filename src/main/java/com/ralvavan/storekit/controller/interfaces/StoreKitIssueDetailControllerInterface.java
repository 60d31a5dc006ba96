/*
 * Contract for the controller behind an issue detail screen. It stores a current IssueKiosk and
 * reports to registered listeners; getTitle and delete take no issue argument, so among these
 * members the stored issue is their only possible subject. Read, download and cancel name the
 * source to act on.
 */
package com.ralvavan.storekit.controller.interfaces;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.controller.listener.StoreKitIssueDetailControllerListener;

import java.util.Map;

/**
 * Actions on the issue shown in an issue detail: read, download, buy, cancel, delete, mark as
 * acquired through a subscription, and fetch its title.
 */
public interface StoreKitIssueDetailControllerInterface {

    IssueKiosk getCurrentIssueKiosk();

    void setCurrentIssueKiosk(IssueKiosk issueKiosk);

    void addIssueDetailListener(StoreKitIssueDetailControllerListener issueDetailListener);

    void removeIssueDetailListener(@Nullable StoreKitIssueDetailControllerListener issueDetailListener);

    void getTitle();

    void read(Activity activity, String sourceId, Map<String, Object> readerExtras, String issueId);

    /**
     * The overload that also takes a KioskDialogListener, for a caller that wants the dialog
     * callbacks.
     */
    void read(Activity activity, String sourceId, Map<String, Object> readerExtras, String issueId, KioskDialogListener dialogListener);

    void download(String sourceId);

    /**
     * Source type and format are required and choose the edition to buy.
     */
    void buy(@NonNull Activity activity, @NonNull SourceInfo.SourceType sourceType, @NonNull SourceInfo.SourceFormatType formatType);

    void cancelDownload(String sourceId);

    void delete();

    void acquiredFromSubscription(@NonNull IssueKiosk issueKiosk);
}
