/*
 * Downloads a URL to a file in a given directory through the Apache HttpClient, reporting start,
 * throttled progress and finish to registered listeners. downloadFile runs the whole transfer on
 * the calling thread. cancel, which may come from another thread, sets a shared flag that the read
 * loop checks, and aborts the shared HttpGet. The flag is cleared when a download starts or ends,
 * so a cancel issued while idle skips only the next call. Once the try block is entered, onFinish
 * is called once, on success or failure, after the streams are closed.
 */
package com.ralvavan.framework.utils.net;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ApacheHttpDownloadUtils implements IHttpDownloadUtils {

    /**
     * Size of each read chunk in bytes; static and public, so changing it affects every later
     * download of every instance.
     */
    public static int BUFFER_SIZE = 4096;
    /**
     * Minimum time in milliseconds between two onProgress calls, measured with
     * SystemClock.uptimeMillis.
     */
    public int PROGRESS_REFRESH_MIN_DELAY = 500;
    /**
     * Atomic because cancel may be called from another thread while downloadFile loops.
     */
    private AtomicBoolean _cancel = new AtomicBoolean(false);
    /**
     * Request of the current download, kept in a field so cancel can abort it; reset to null in
     * the finally block.
     */
    private HttpGet _httpGet = null;

    /**
     * Copy-on-write list, so listeners can be added or removed while a perform loop iterates over
     * a snapshot.
     */
    private CopyOnWriteArrayList<ProgressListener> _progressListeners = new CopyOnWriteArrayList<>();

    @Override
    public void addProgressListener(@NonNull ProgressListener listener) {
        if (listener != null)
        {
            _progressListeners.add(listener);
        }
    }

    @Override
    public void removeProgressListener(@NonNull ProgressListener listener) {
        if (listener != null)
        {
            _progressListeners.remove(listener);
        }
    }

    /**
     * Same effect as removeProgressListener.
     */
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

    public ApacheHttpDownloadUtils(){}

    /**
     * Cancels a download task, stops connection with server
     */
    public void cancel()
    {
        // The flag is set before the abort, so a download that has not created its request yet
        // still sees the cancel.
        _cancel.set(true);
        if (_httpGet != null) {
            _httpGet.abort();
        }
    }

    public boolean isCanceled()
    {
        return _cancel.get();
    }

    @Override
    public void downloadFile(@NonNull String fileURL, @NonNull String saveDir, @Nullable String destFileName)
            throws NotEnoughSpaceDiskException, HttpException, IOException {
        // Returns before any listener callback, so neither onStart nor onFinish fires for a
        // skipped call.
        if (fileURL == null || saveDir == null || _cancel.getAndSet(false))
        {
            // Do not download anything, task cancel
            // (a cancel request is used up here, as at the end of a download)
            return;
        }

        //Check if directory exist and it is directory, else throw FileNotFoundException
        final File outFolder = new File(saveDir);
        // Checked before any network access, so a missing directory fails without listener calls.
        if (!outFolder.exists() || !outFolder.isDirectory())
        {
            throw new FileNotFoundException("Directory not found: " + saveDir);
        }

        boolean success = false;
        // Validates the URL, throws MalformedURLException if invalid
        new URL(fileURL);

        int totalDownloadSizeLocal = 0;
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        byte[] buffer = new byte[BUFFER_SIZE];
        // Stays -1 when no 200 response with a body arrives, and onFinish then receives -1.
        long totalSize = -1;
        HttpClient httpClient = null;

        try
        {
            httpClient = new DefaultHttpClient();
            _httpGet = new HttpGet(fileURL);
            // Blocks until the response arrives; an abort from cancel can end it early, and the
            // finally block still reports onFinish.
            HttpResponse response = httpClient.execute(_httpGet);
            HttpEntity httpEntity = response.getEntity();
            int responseCode = response.getStatusLine().getStatusCode();

            if (httpEntity != null && responseCode == HttpURLConnection.HTTP_OK)
            {
                // Entity length, -1 when the server sends none; it is later cast to int for the
                // space check and the listeners.
                totalSize = httpEntity.getContentLength();

                // Takes everything after the last slash; e.g. .../files/a.zip gives a.zip, while a
                // URL ending in a slash gives an empty name.
                if (TextUtils.isEmpty(destFileName))
                {
                    // extracts file name from URL
                    destFileName = fileURL.substring(fileURL.lastIndexOf("/") + 1,fileURL.length());
                }

                if (TextUtils.isEmpty(destFileName))
                {
                    // Fallback name stamped with the current time in milliseconds.
                    destFileName = "downloaded_file_" + System.currentTimeMillis();
                }

                String saveFilePath = saveDir + File.separator + destFileName;

                // Starts the throttle clock before streaming, so the first onProgress comes only
                // after PROGRESS_REFRESH_MIN_DELAY or at the last byte.
                float lastProgressTime = SystemClock.uptimeMillis();

                // With an unknown length the int size is -1, a negative megabyte count that cannot
                // exceed a non-negative free-space figure, so the check passes.
                checkAvailableSpace(saveDir,(int)totalSize);

                // opens input stream from the HTTP connection
                inputStream = new BufferedInputStream(httpEntity.getContent());

                // opens an output stream to save into file
                outputStream = new BufferedOutputStream(new FileOutputStream(saveFilePath));

                // onStart receives the long length, whereas the later callbacks get it cast to
                // int.
                performStart(totalSize);

                int bytesRead;
                // Cancel is tested before each read, so at most the chunk already being read is
                // still written after it is set.
                while (_cancel.get() == false && (bytesRead = inputStream.read(buffer)) != -1)
                {
                    outputStream.write(buffer, 0, bytesRead);
                    totalDownloadSizeLocal += bytesRead;

                    // Progress is only reported when the length is known; with -1, listeners get
                    // only onStart and onFinish.
                    if (totalSize > 0)
                    {
                        // E.g. 4096 of 10000 bytes gives 40.96.
                        float newProgress = (float) totalDownloadSizeLocal / totalSize * 100f;
                        long currentTime = SystemClock.uptimeMillis();

                        // Reports when more than the minimum delay has passed, or at the last
                        // byte, so the final 100 percent is not throttled away.
                        if (lastProgressTime + PROGRESS_REFRESH_MIN_DELAY < currentTime || totalDownloadSizeLocal == totalSize)
                        {
                            performProgress(totalDownloadSizeLocal, (int) totalSize, newProgress);
                            lastProgressTime = SystemClock.uptimeMillis();
                        }
                    }
                }

                // Closed here so that write errors surface as exceptions before success is set.
                outputStream.close();
                // A cancel that stopped the loop leaves the partial file in place and reports
                // false.
                success = !_cancel.get();
            }
            else
            {
                // After a cancel, a non-200 or bodiless response returns silently instead of
                // throwing.
                if (_cancel.get() == false) {
                    throw new HttpException(responseCode);
                }
            }
        }
        finally
        {
            // Cleared before the listeners run, so a cancel issued from onFinish skips the next
            // download.
            _cancel.set(false);

            FileUtils.closeQuietly(inputStream);
            FileUtils.closeQuietly(outputStream);

            performFinish(totalDownloadSizeLocal, (int) totalSize, success);

            // Nulling it means a cancel between downloads only sets the flag.
            if (_httpGet != null) {
                _httpGet.abort();
                _httpGet = null;
            }
            if (httpClient != null) {
                // Each call makes its own DefaultHttpClient, so its connection manager is shut
                // down here.
                httpClient.getConnectionManager().shutdown();
            }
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
        // Bytes are converted to megabytes, e.g. 5242880 bytes is 5.0, and compared with
        // FileUtils.megabytesAvailable for the path.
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
