package com.ralvavan.framework.utils.io;

import android.os.StatFs;
import android.util.Log;

import org.apache.commons.io.IOUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * File helpers over commons-io.
 */
public final class FileUtils {

    private static final String LOG_TAG = "FileUtils";

    private FileUtils() {
    }

    /**
     * Deletes the directory and everything in it. A null path or a missing directory is ignored;
     * a failure is logged.
     */
    public static void deleteDirectory(String path) {
        if (path == null) {
            return;
        }
        File directory = new File(path);
        if (!directory.exists()) {
            return;
        }
        try {
            org.apache.commons.io.FileUtils.deleteDirectory(directory);
        } catch (IOException | IllegalArgumentException e) {
            Log.e(LOG_TAG, "Cannot delete " + path, e);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        IOUtils.closeQuietly(closeable);
    }

    /**
     * Free space, in megabytes, on the file system holding the path (or its nearest existing
     * parent).
     */
    public static float megabytesAvailable(String path) {
        File file = new File(path);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        if (file == null) {
            return 0;
        }
        StatFs stat = new StatFs(file.getPath());
        return stat.getAvailableBytes() / (1024f * 1024f);
    }
}
