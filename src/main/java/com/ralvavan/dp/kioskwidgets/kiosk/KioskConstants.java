package com.ralvavan.dp.kioskwidgets.kiosk;

import android.content.Context;

import java.io.File;

/**
 * Places of the kiosk's files.
 */
public class KioskConstants {

    /**
     * Folder, in the application's files, of the issues stored before the zave download manager
     */
    public static final String LEGACY_ISSUES_FOLDER = "issues";

    /**
     * @param context any context
     * @param legacyId issue id, with "-preview" appended for a preview
     * @return the path of the legacy folder of that issue
     */
    public static String buildLegacyIssueFilePath(Context context, String legacyId) {
        return new File(new File(context.getFilesDir(), LEGACY_ISSUES_FOLDER), legacyId).getAbsolutePath();
    }
}
