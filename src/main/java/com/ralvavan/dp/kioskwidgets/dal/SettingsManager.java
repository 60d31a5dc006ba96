package com.ralvavan.dp.kioskwidgets.dal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Settings of the kiosk kept in the application's preferences.
 */
public class SettingsManager {

    private static final String ISSUE_HASH_PREFS = "kiosk_settings_issue_hashes";

    /**
     * Store the hash of a downloaded source, read by the reader to open its content. A null or
     * empty hash removes the stored one.
     */
    public static void addIssueHash(Context context, String issueId, String sourceId, String hash) {
        SharedPreferences.Editor editor = context.getSharedPreferences(ISSUE_HASH_PREFS, Context.MODE_PRIVATE).edit();
        String key = issueId + "_" + sourceId;
        if (TextUtils.isEmpty(hash)) {
            editor.remove(key);
        } else {
            editor.putString(key, hash);
        }
        editor.apply();
    }
}
