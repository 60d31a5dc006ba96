package com.ralvavan.framework.utils.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.framework.utils.net.exceptions.HttpException;

import java.io.IOException;

/**
 * Interface for implementing a common interface for download file
 *
 */
public interface IHttpDownloadUtils {

    /**
     * Interface used to follow progression of downloading
     */
    public interface ProgressListener
    {

        /**
         * Called when the download starts.
         *
         * @param totalSize The total size of the downloading, -1 if total is unknown
         */
        public void onStart(long totalSize);

        /**
         * Called to report the progression of the downloading.
         *
         * @param totalDownloadSize
         * @param totalSize
         * @param progressPercent   The percent of progression of the downloading.
         */
        public void onProgress(int totalDownloadSize, int totalSize, float progressPercent);

        /**
         * Called at the end of the downloading task.
         *
         * @param totalDownloadSize
         * @param totalSize
         * @param info true if the download completed
         */
        public void onFinish(int totalDownloadSize, int totalSize, boolean info);
    }


    /**
     * Adds a progress listener to progresses follow
     * @param listener
     */
    void addProgressListener(@NonNull ProgressListener listener);

    /**
     * Removes a progress listener
     * @param listener
     */
    void removeProgressListener(@NonNull ProgressListener listener);

    /**
     * Cancels a file downloading
     */
    void cancel();

    /**
     * Checks if task was cancel
     * @return true if task was cancel
     */
    boolean isCanceled();

    /**
     * Downloads a file from a URL
     *
     * @param fileURL HTTP URL of the file to be downloaded
     * @param saveDir path of the directory to save the file
     * @param destFileName file name
     * @throws IOException
     */
    void downloadFile(@NonNull String fileURL, @NonNull String saveDir, @Nullable String destFileName) throws HttpDownloadUtils.NotEnoughSpaceDiskException, HttpException, IOException;
}
