/*
 * Splash-screen controller built on SplashScreenModuleController that adds issue lookup and reader
 * launch through the application's issue manager. setControllerFactory installs a
 * NextGenControllerFactory, built from the inherited context, as the application's kiosk
 * controller factory. retrieveIssueKioskById wraps the caller's listener in a one-off manager
 * callback. startReader picks a content source for an issue before handing it to the manager to
 * read.
 */
package com.ralvavan.afdptemplatenextgen.controller;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatemodule.splashscreen.controller.SplashScreenModuleController;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.NextGenSplashScreenControllerInterface;
import com.ralvavan.afdptemplatenextgen.factory.NextGenControllerFactory;
import com.ralvavan.afdptemplatenextgen.factory.NextGenControllerFactoryInterface;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.listener.IssueManagerRequestListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.storekit.listener.StoreKitControllerInitializedListener;

import java.util.List;
import java.util.Map;

public class NextGenSplashScreenController extends SplashScreenModuleController implements NextGenSplashScreenControllerInterface {

    private IssueManagerInterface _issueManager;

    public NextGenSplashScreenController(Context context, StoreKitControllerInitializedListener listener){
        // super runs before _issueManager is set, so any base-class code called during
        // construction would see it null.
        super(context,listener);
        _issueManager = NextGenApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
    }

    @Override
    protected void setControllerFactory() {
        NextGenControllerFactoryInterface controllerFactory = new NextGenControllerFactory(_context);
        NextGenApplication.getInstance().setKioskControllerFactory(controllerFactory);
    }

    @Override
    public void retrieveIssueKioskById(String issueId, final NextGenSplashScreenControllerListener listener) {
        // Each call builds a new anonymous callback tied to its own listener, and only the
        // single-issue answer is forwarded. The caller's listener is called without a null check,
        // so it must not be null.
        _issueManager.retrieveIssueById(issueId, new IssueManagerRequestListener() {
            @Override
            public void onRequestIssueKioskGot(@Nullable IssueKiosk issueKiosk, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError connectionError) {
                // Argument order is error first, then the issue, the reverse of the manager's
                // callback.
                listener.onIssueKioskGot(connectionError,issueKiosk);
            }

            @Override
            public void onRequestIssueKiosksGot(@NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError connectionError) {

            }

            @Override
            public void onRequestSourceForIssueGot(@NonNull String issueId, @NonNull Source source, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError connectionError) {

            }

            @Override
            public void onRequestIssueKiosksForTitleGot(@NonNull String titleId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError connectionError) {

            }

            @Override
            public void onRequestIssueKiosksForCategoryGot(@NonNull String categoryId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError connectionError) {

            }
        });
    }

    @Override
    public void download() {

    }

    @Override
    public void startReader(Activity context, final Map<String, Object> readerExtras, IssueKiosk issueKiosk) {
        // Source selection uses the inherited _context while the read call gets the Activity
        // passed in; only CONTENT sources are considered.
        SourceKiosk source = IssueKioskUtils.getBestSource(_context, issueKiosk, SourceInfo.SourceType.CONTENT);
        // When no suitable source exists the call does nothing and the caller is not told.
        if (source != null){
            _issueManager.read(context, issueKiosk, source.getId(), readerExtras);
        }
    }
}
