package com.ralvavan.afdptemplatemodule.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralvavan.afdptemplatemodule.ModuleSharedPrefManager;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.reader.ReaderActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Kiosk actions of the template: remembering the last readings and opening an issue in the
 * reader.
 */
public class KioskUtils {

    private KioskUtils() {
    }

    /**
     * Records the issue as read now, in the last-read store of the signed-in user (the default
     * store without a user).
     */
    public static void saveLastReading(Activity activity, IssueKiosk issueKiosk) {
        if (issueKiosk == null) {
            return;
        }
        getModuleSharedPrefManager(activity).saveLastReading(issueKiosk.getId(), new Date());
    }

    /**
     * Starts the reader on the downloaded zave of the issue (ReaderActivity extras: zave path,
     * issue id, source id, unique id and the issue manager's reader extras as one HashMap).
     */
    public static void startReader(Activity activity, IssueKiosk issue, String sourceId, String uniqueId,
                                   String zavePath, Map<String, Object> readerExtras) {
        Intent intent = new Intent(activity, ReaderActivity.class);
        intent.putExtra(ReaderActivity.EXTRA_ZAVE_PATH, zavePath);
        if (issue != null) {
            intent.putExtra(ReaderActivity.EXTRA_ISSUE_ID, issue.getId());
        }
        intent.putExtra(ReaderActivity.EXTRA_SOURCE_ID, sourceId);
        intent.putExtra(ReaderActivity.EXTRA_UNIQUE_ID, uniqueId);
        if (readerExtras != null) {
            intent.putExtra(ReaderActivity.EXTRA_READER_EXTRAS, new HashMap<>(readerExtras));
        }
        activity.startActivity(intent);
    }

    private static ModuleSharedPrefManager getModuleSharedPrefManager(Context context) {
        // Same store as the one the last-read views read: one per user, keyed by the crypted mail.
        String userKey = null;
        if (KioskKitController.getInstance(context).getUserData() != null) {
            userKey = KioskKitController.getInstance(context).getUserData().getCryptedMail();
        }
        return TextUtils.isEmpty(userKey) ? new ModuleSharedPrefManager(context)
                : new ModuleSharedPrefManager(context, userKey);
    }
}
