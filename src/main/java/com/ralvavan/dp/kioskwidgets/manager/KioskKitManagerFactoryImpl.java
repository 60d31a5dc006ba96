package com.ralvavan.dp.kioskwidgets.manager;

import android.app.Activity;
import android.content.Context;

import com.ralvavan.afdptemplatemodule.utils.KioskUtils;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.Map;

/**
 * Builds the application's issue manager, started so that download progress reaches the issues'
 * observers and reading opens the reader.
 */
public class KioskKitManagerFactoryImpl implements KioskKitManagerFactoryInterface {

    private final IssueManagerImpl _issueManager;

    public KioskKitManagerFactoryImpl(Context context) {
        _issueManager = new IssueManagerImpl(context);
        _issueManager.initialize(context, new IssueManagerImpl.OnReaderCalledListener() {
            @Override
            public void onReaderCalled(Activity activity, IssueKiosk issue, String sourceId, String uniqueId, String zavePath, Map<String, Object> readerExtras) {
                // Every issue opened joins the library's last-read row.
                KioskUtils.saveLastReading(activity, issue);
                KioskUtils.startReader(activity, issue, sourceId, uniqueId, zavePath, readerExtras);
            }
        }, null);
        _issueManager.onStart();
    }

    @Override
    public IssueManagerInterface getIssueManager() {
        return _issueManager;
    }
}
