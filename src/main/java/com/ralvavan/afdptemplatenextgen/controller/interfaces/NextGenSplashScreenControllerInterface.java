package com.ralvavan.afdptemplatenextgen.controller.interfaces;

import android.app.Activity;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.Map;

/**
 * Splash work beyond the StoreKit start: find an issue by id and open it in the reader.
 */
public interface NextGenSplashScreenControllerInterface {

    void retrieveIssueKioskById(String issueId, NextGenSplashScreenControllerListener listener);

    void download();

    void startReader(Activity context, Map<String, Object> readerExtras, IssueKiosk issueKiosk);

    interface NextGenSplashScreenControllerListener {

        void onIssueKioskGot(ConnectionError error, IssueKiosk issueKiosk);
    }
}
