/*
 * Downloads a URL to a file in a given directory over HttpURLConnection. The name comes from the
 * caller; if that is empty, it comes from Content-Disposition when that header exists or from the
 * URL path when it does not; a timestamp is the last fallback. Before writing, it confirms that
 * the resolved path stays inside the directory and that free space covers the announced length. It
 * then streams the body in chunks while notifying listeners of start, throttled progress and
 * finish. cancel only sets a shared flag checked between reads; the flag is cleared at the start
 * and end of every call, and onFinish runs once the try block is entered, before the streams are
 * closed.
 */
package com.ralvavan.framework.utils.net;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.framework.utils.net.exceptions.HttpException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class HttpDownloadUtils implements IHttpDownloadUtils{

    /**
     * Chunk size in bytes for each read and write.
     */
    private static int BUFFER_SIZE = 4096;
    /**
     * Minimum milliseconds between two onProgress calls.
     */
    public int PROGRESS_REFRESH_MIN_DELAY = 500;
    /**
     * Atomic because cancel may run on a different thread than downloadFile.
     */
    private AtomicBoolean _cancel = new AtomicBoolean(false);
    private CopyOnWriteArrayList<ProgressListener> _progressListeners = new CopyOnWriteArrayList<>();
    /**
     * Instance field, so it still refers to the last connection after downloadFile returns.
     */
    private HttpURLConnection httpConn = null;

    @Override
    public void addProgressListener(@NonNull ProgressListener listener) {
        if (listener != null)
        {
            _progressListeners.add(listener);
        }
    }

    @Override
    public void removeProgressListener(@NonNull ProgressListener listener)
    {
        if (listener != null)
        {
            _progressListeners.remove(listener);
        }
    }

    public void removeListener(@NonNull ProgressListener listener)
    {
        if (listener != null)
        {
            _progressListeners.remove(listener);
        }
    }

    public void performStart(long totalSize)
    {
        for (ProgressListener listener : _progressListeners)
        {
            listener.onStart(totalSize);
        }
    }

    public void performFinish(int totalDownloadSize, int totalSize, boolean info)
    {
        for (ProgressListener listener : _progressListeners)
        {
            listener.onFinish(totalDownloadSize, totalSize, info);
        }
    }

    public void performProgress(int totalDownloadSize, int totalSize, float progressPercent)
    {
        for (ProgressListener listener : _progressListeners)
        {
            listener.onProgress(totalDownloadSize, totalSize, progressPercent);
        }
    }

    public HttpDownloadUtils(){}

    /**
     * Cancels a download task, the download loop stops on its next iteration
     */
    public void cancel()
    {
        // Only the flag is set; a read already blocked in inputStream.read finishes before the
        // loop sees it.
        _cancel.set(true);
    }

    public boolean isCanceled()
    {
        return _cancel.get();
    }

    @Override
    public void downloadFile(@NonNull String fileURL, @NonNull String saveDir, @Nullable String destFileName)
            throws NotEnoughSpaceDiskException, HttpException, IOException {
        // Null arguments or a pending cancel end the call before any listener callback.
        if (fileURL == null || saveDir == null || _cancel.getAndSet(false))
        {
            // Do not download anything, task cancel
            // (a cancel request is used up here, as at the end of a download)
            return;
        }

        //Check if directory exist and it is directory, else throw FileNotFoundException
        final File outFolder = new File(saveDir);
        if (!outFolder.exists() || !outFolder.isDirectory()) {

            throw new FileNotFoundException("Directory not found: " + saveDir);
        }

        boolean success = false;
        // Parsing here throws MalformedURLException before any connection is made or any callback
        // runs.
        URL url = new URL(fileURL);

        int totalDownloadSize = 0;
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        byte[] buffer = new byte[BUFFER_SIZE];
        int totalSize = -1;

        
        try
        {
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setRequestMethod("GET");
            // Sends the request and blocks until the status line arrives.
            int responseCode = httpConn.getResponseCode();
            // Cancel is rechecked after the response; a cancel that arrived meanwhile falls into
            // the else branch, which then returns without an exception.
            if (responseCode == HttpURLConnection.HTTP_OK && _cancel.get() == false)
            {

                String disposition = httpConn.getHeaderField("Content-Disposition");
                String contentType = httpConn.getContentType();
                // getContentLength returns -1 when the length is missing or exceeds the int range.
                totalSize = httpConn.getContentLength();

                if (TextUtils.isEmpty(destFileName))
                {
                    // When the header is present the URL is never consulted, even if the header
                    // has no filename= part.
                    if (disposition != null)
                    {
                        // extracts file name from header field
                        int index = disposition.indexOf("filename=");
                        if (index > 0)
                        {
                            // Takes the text after filename= up to the first semicolon, trimmed
                            // and with quotes removed; e.g. attachment; filename="a.zip"; size=9
                            // gives a.zip.
                            destFileName = disposition.substring(index + 9).split(";")[0].trim().replace("\"", "");
                        }
                    }
                    else
                    {
                        // extracts file name from URL
                        destFileName = fileURL.substring(fileURL.lastIndexOf("/") + 1,fileURL.length());
                    }
                }

                if (TextUtils.isEmpty(destFileName))
                {
                    destFileName = "downloaded_file_" + System.currentTimeMillis();
                }

                String saveFilePath = saveDir + File.separator + destFileName;
                // Rejects, before any file is opened, a name whose canonical path falls outside
                // saveDir, e.g. ../x taken from the header.
                checkInsideFolder(outFolder, saveFilePath);

                Log.i("HttpDownloadUtils", "Content-Type = " + contentType);
                Log.i("HttpDownloadUtils", "Content-Disposition = " + disposition);
                Log.i("HttpDownloadUtils", "Content-Length = " + totalSize);
                Log.i("HttpDownloadUtils", "fileName = " + destFileName);

                // Starts the throttle clock before streaming, so the first onProgress comes only
                // after PROGRESS_REFRESH_MIN_DELAY or at the last byte.
                float lastProgressTime = SystemClock.uptimeMillis();

                // An unknown length of -1 gives a negative megabyte count, so the space check
                // passes.
                checkAvailableSpace(saveDir,totalSize);

                // opens input stream from the HTTP connection
                inputStream = new BufferedInputStream(httpConn.getInputStream());

                // opens an output stream to save into file
                outputStream = new BufferedOutputStream(new FileOutputStream(saveFilePath));

                performStart(totalSize);

                int bytesRead = -1;
                // The flag is read before each read, so after a cancel at most the chunk in flight
                // is still written.
                while (_cancel.get() == false && (bytesRead = inputStream.read(buffer)) != -1)
                {
                    outputStream.write(buffer, 0, bytesRead);
                    totalDownloadSize += bytesRead;

                    // No onProgress at all when the length is unknown.
                    if (totalSize > 0)
                    {

                        // E.g. 2048 of 8192 bytes gives 25.0.
                        float newProgress = (float) totalDownloadSize / totalSize * 100f;
                        long currentTime = SystemClock.uptimeMillis();

                        // Reports when more than the minimum delay has passed, or at the last
                        // byte, so the final 100 percent is not throttled away.
                        if (lastProgressTime + PROGRESS_REFRESH_MIN_DELAY < currentTime || totalDownloadSize == totalSize)
                        {
                            performProgress(totalDownloadSize, totalSize, newProgress);
                            lastProgressTime = SystemClock.uptimeMillis();
                        }
                    }
                }

                // Pushes buffered bytes to the file before success is decided; the stream itself
                // is closed in the finally block.
                outputStream.flush();
                // False when the loop ended by cancel; the partial file remains.
                success = !_cancel.get();
            }
            else
            {
                if (_cancel.get() == false) {
                    // A non-200 response without a cancel becomes an HttpException carrying the
                    // status code.
                    throw new HttpException(responseCode);
                }
            }
        }
        finally
        {
            // Listeners are told before the streams close, with success false on any exception and
            // totalSize -1 if no 200 response came.
            performFinish(totalDownloadSize, totalSize, success);

            FileUtils.closeQuietly(inputStream);
            FileUtils.closeQuietly(outputStream);

            if (httpConn != null)
            {
                // Releases the connection whether the transfer succeeded, was cancelled or failed.
                httpConn.disconnect();
            }

            // Cleared last, so a cancel made during onFinish is discarded rather than skipping the
            // next call.
            _cancel.set(false);
        }
    }

    /**
     * Check that a file path resolves to a location inside the given folder.
     *
     * @param folder the folder the file must stay in
     * @param filePath the path of the file
     * @throws IOException if the path resolves outside the folder
     */
    private static void checkInsideFolder(File folder, String filePath) throws IOException {
        // Appending the separator makes the prefix test match whole folder names, e.g. /data/dl
        // does not accept /data/dl2/x.
        String basePath = folder.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        // getCanonicalPath resolves .. and symbolic links, so a name like ../x is judged by where
        // it really points.
        String targetPath = new File(filePath).getCanonicalPath();
        if (!targetPath.startsWith(basePath)) {
            throw new IOException("Invalid file name: " + filePath);
        }
    }

    /**
     * Check if device have enough space to download a file.
     *
     * @param downloadSize size of file to download
     * @throws NotEnoughSpaceDiskException if not enough space on device
     */
    private void checkAvailableSpace(String path, int downloadSize)
            throws NotEnoughSpaceDiskException {
        float mbAvailable = FileUtils.megabytesAvailable(path);
        // Compares megabytes, e.g. 10485760 bytes is 10.0, against FileUtils.megabytesAvailable
        // for the path; a size of -1 always passes.
        if (downloadSize / (1024f * 1024f) > mbAvailable) {
            throw new NotEnoughSpaceDiskException();
        }
    }

    /**
     * Exception when not enough space on device to download a file
     */
    public class NotEnoughSpaceDiskException extends RuntimeException {

    }
}
