package com.ralvavan.utils.zave;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.framework.utils.net.HttpDownloadUtils;
import com.ralvavan.framework.utils.net.IHttpDownloadUtils;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.tasks.TasksManagerProxy;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads zaves (zipped issue packages) and unzips them into the application's storage.
 * A zave is either one zip (SINGLEPART) or a list of zips fetched one after the other into the
 * same folder (MULTIPART, part N at the source url with "part=N" added to its query); a multipart
 * zave is readable once its first part is there. The state lives on disk: a completed zave folder
 * holds a marker file, and the count of finished parts of a multipart zave is kept in the
 * preferences, so it survives a restart. Listeners are called on the main thread.
 */
public class ZaveDownloadManager {

    public enum ZaveType {
        SINGLEPART, MULTIPART
    }

    /**
     * Folder of the zaves in the application's files
     */
    public static final String ZAVES_FOLDER = "zaves";

    private static final String TEMP_FOLDER = ".download";
    private static final String COMPLETE_MARKER = ".zave_complete";
    private static final String PARTS_PREFS = "zave_download_manager_parts";
    private static final String PART_QUERY_KEY = "part=";
    private static final int BUFFER_SIZE = 8192;

    private static ZaveDownloadManager _instance;

    private final Context _context;

    private final Handler _mainHandler = new Handler(Looper.getMainLooper());

    private final CopyOnWriteArrayList<ZaveDownloadListener> _listeners = new CopyOnWriteArrayList<ZaveDownloadListener>();

    private final Map<String, ZaveTask> _tasks = new ConcurrentHashMap<String, ZaveTask>();

    public static synchronized ZaveDownloadManager getInstance(Context context) {
        if (_instance == null) {
            Context applicationContext = context.getApplicationContext();
            _instance = new ZaveDownloadManager((applicationContext != null) ? applicationContext : context);
        }
        return _instance;
    }

    private ZaveDownloadManager(Context context) {
        _context = context;
    }

    public void addListener(ZaveDownloadListener listener) {
        if (listener != null) {
            _listeners.addIfAbsent(listener);
        }
    }

    public void removeListener(ZaveDownloadListener listener) {
        _listeners.remove(listener);
    }

    /**
     * @return the folder a zave is unzipped into
     */
    public String getFinalDestPath(String zaveId) {
        return new File(new File(_context.getFilesDir(), ZAVES_FOLDER), zaveId).getAbsolutePath();
    }

    public boolean isDownloaded(String zaveId) {
        return isDownloaded(zaveId, getFinalDestPath(zaveId));
    }

    /**
     * @param id id of the zave
     * @param path folder of the zave
     * @return true if the zave in that folder was fully downloaded and unzipped
     */
    public boolean isDownloaded(String id, String path) {
        return path != null && new File(path, COMPLETE_MARKER).isFile();
    }

    /**
     * @return true if the first part of the zave is on disk, so it can be read
     */
    public boolean isFirstPartDownloaded(String zaveId) {
        return isDownloaded(zaveId) || getPartsDone(zaveId) > 0;
    }

    /**
     * @return progress in percent of the whole zave; -1 while a download starts without any
     * progress yet
     */
    public int getGlobalProgress(String zaveId) {
        ZaveTask task = _tasks.get(zaveId);
        if (task != null) {
            return task._globalProgress;
        }
        if (isDownloaded(zaveId)) {
            return 100;
        }
        int partsCount = getPartsCount(zaveId);
        return (partsCount > 0) ? getPartsDone(zaveId) * 100 / partsCount : 0;
    }

    /**
     * @return progress in percent of the first part of the zave; -1 while a download starts
     * without any progress yet
     */
    public int getFirstPartProgress(String zaveId) {
        ZaveTask task = _tasks.get(zaveId);
        if (task != null) {
            return task._firstPartProgress;
        }
        return isFirstPartDownloaded(zaveId) ? 100 : 0;
    }

    /**
     * @return the running download of a zave, null if none
     */
    @Nullable
    public Task<?, ?, ?> getTaskFromZaveId(String zaveId) {
        return _tasks.get(zaveId);
    }

    /**
     * @return the id of the running download of a zave for the TasksManagerProxy, -1 if none
     */
    public long getDownloadTaskIdForZaveId(String zaveId) {
        ZaveTask task = _tasks.get(zaveId);
        return (task != null) ? task.getId() : -1;
    }

    /**
     * Download a zave and unzip it into getFinalDestPath(zaveId). Nothing is started if the zave
     * is already downloaded or downloading.
     *
     * @param context any context
     * @param zaveId id of the zave, names its folder
     * @param url address of the zip (of the parts for a multipart zave)
     * @param taskInfo description of the task, may be null
     * @param type single zip or several parts
     * @param zaveListener a listener for this download only, added to the manager's listeners, may be null
     * @param downloader the downloader to use, null for an HttpDownloadUtils
     * @param parts number of parts of a multipart zave
     * @param metadatas given back to the listeners
     */
    public synchronized void getZave(@NonNull Context context, @NonNull String zaveId, @NonNull String url, @Nullable TaskInfo taskInfo, @NonNull ZaveType type,
                                     @Nullable ZaveDownloadListener zaveListener, @Nullable IHttpDownloadUtils downloader, int parts, @Nullable HashMap<String, Object> metadatas) {
        if (_tasks.containsKey(zaveId) || isDownloaded(zaveId)) {
            return;
        }
        int partsCount = (type == ZaveType.MULTIPART) ? Math.max(parts, 1) : 1;
        if (type == ZaveType.MULTIPART) {
            getPartsPrefs().edit().putInt(zaveId + ".count", partsCount).apply();
        }
        ZaveRequest request = new ZaveRequest(zaveId, url, type, partsCount,
                (metadatas != null) ? metadatas : new HashMap<String, Object>(), zaveListener);
        ZaveTask task = new ZaveTask(request, taskInfo, (downloader != null) ? downloader : new HttpDownloadUtils());
        _tasks.put(zaveId, task);
        TasksManagerProxy.getInstance(context).execute(task);
    }

    private SharedPreferences getPartsPrefs() {
        return _context.getSharedPreferences(PARTS_PREFS, Context.MODE_PRIVATE);
    }

    private int getPartsDone(String zaveId) {
        return getPartsPrefs().getInt(zaveId + ".done", 0);
    }

    private int getPartsCount(String zaveId) {
        return getPartsPrefs().getInt(zaveId + ".count", 0);
    }

    private void clearParts(String zaveId) {
        getPartsPrefs().edit().remove(zaveId + ".done").remove(zaveId + ".count").apply();
    }

    /**
     * Unzip a zip file into a folder, refusing entries that would land outside it
     */
    static void unzip(File zipFile, File destFolder) throws IOException {
        String basePath = destFolder.getCanonicalPath() + File.separator;
        ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFile));
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                File target = new File(destFolder, entry.getName());
                if (!target.getCanonicalPath().startsWith(basePath)) {
                    throw new IOException("Zip entry outside of the zave folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(target));
                    try {
                        int count;
                        while ((count = zipInputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, count);
                        }
                    } finally {
                        FileUtils.closeQuietly(outputStream);
                    }
                }
            }
        } finally {
            FileUtils.closeQuietly((InputStream) zipInputStream);
        }
    }

    private static String buildPartUrl(String url, int partIndex) {
        return url + (url.contains("?") ? "&" : "?") + PART_QUERY_KEY + partIndex;
    }

    private void post(Runnable runnable) {
        _mainHandler.post(runnable);
    }

    /**
     * What to download
     */
    private static class ZaveRequest {
        final String _zaveId;
        final String _url;
        final ZaveType _type;
        final int _partsCount;
        final HashMap<String, Object> _metadatas;
        final ZaveDownloadListener _zaveListener;

        ZaveRequest(String zaveId, String url, ZaveType type, int partsCount, HashMap<String, Object> metadatas, ZaveDownloadListener zaveListener) {
            _zaveId = zaveId;
            _url = url;
            _type = type;
            _partsCount = partsCount;
            _metadatas = metadatas;
            _zaveListener = zaveListener;
        }
    }

    /**
     * The download of one zave
     */
    private class ZaveTask extends Task<ZaveRequest, Integer, File> {

        final ZaveRequest _request;
        final IHttpDownloadUtils _downloader;
        volatile int _globalProgress = -1;
        volatile int _firstPartProgress = -1;

        ZaveTask(ZaveRequest request, TaskInfo taskInfo, IHttpDownloadUtils downloader) {
            super(request, taskInfo, null);
            _request = request;
            _downloader = downloader;
        }

        @Override
        protected File doInBackground(final ZaveRequest request) throws Exception {
            File destFolder = new File(getFinalDestPath(request._zaveId));
            File tempFolder = new File(new File(new File(_context.getFilesDir(), ZAVES_FOLDER), TEMP_FOLDER), request._zaveId);
            destFolder.mkdirs();
            tempFolder.mkdirs();
            try {
                int partsDone = (request._type == ZaveType.MULTIPART) ? getPartsDone(request._zaveId) : 0;
                for (int partIndex = partsDone; partIndex < request._partsCount && !isCancelled(); partIndex++) {
                    final int currentPart = partIndex;
                    IHttpDownloadUtils.ProgressListener progressListener = new IHttpDownloadUtils.ProgressListener() {
                        @Override
                        public void onStart(long totalSize) {
                        }

                        @Override
                        public void onProgress(int totalDownloadSize, int totalSize, float progressPercent) {
                            updateProgress(currentPart, (int) progressPercent);
                        }

                        @Override
                        public void onFinish(int totalDownloadSize, int totalSize, boolean info) {
                        }
                    };
                    String partUrl = (request._type == ZaveType.MULTIPART) ? buildPartUrl(request._url, partIndex) : request._url;
                    String partFileName = "part-" + partIndex + ".zip";
                    _downloader.addProgressListener(progressListener);
                    try {
                        _downloader.downloadFile(partUrl, tempFolder.getAbsolutePath(), partFileName);
                    } finally {
                        _downloader.removeProgressListener(progressListener);
                    }
                    if (isCancelled()) {
                        break;
                    }
                    File partFile = new File(tempFolder, partFileName);
                    unzip(partFile, destFolder);
                    partFile.delete();
                    updateProgress(partIndex, 100);
                    if (request._type == ZaveType.MULTIPART) {
                        getPartsPrefs().edit().putInt(request._zaveId + ".done", partIndex + 1).commit();
                        if (partIndex == 0) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    for (ZaveDownloadListener listener : listenersOf(request)) {
                                        listener.onFirstPartCompleted(request._zaveId, request._metadatas, request._partsCount > 1);
                                    }
                                }
                            });
                        }
                    }
                }
                if (!isCancelled() && !new File(destFolder, COMPLETE_MARKER).createNewFile() && !isDownloaded(request._zaveId)) {
                    throw new IOException("Cannot mark zave " + request._zaveId + " as downloaded");
                }
            } finally {
                FileUtils.deleteDirectory(tempFolder.getAbsolutePath());
            }
            return destFolder;
        }

        private void updateProgress(int partIndex, int partPercent) {
            final int global = (partIndex * 100 + partPercent) / _request._partsCount;
            final int firstPart = (partIndex == 0) ? partPercent : 100;
            if (global == _globalProgress && firstPart == _firstPartProgress) {
                return;
            }
            _globalProgress = global;
            _firstPartProgress = firstPart;
            post(new Runnable() {
                @Override
                public void run() {
                    for (ZaveDownloadListener listener : listenersOf(_request)) {
                        listener.onProgressChanged(_request._zaveId, _request._metadatas, global, firstPart);
                    }
                }
            });
        }

        @Override
        protected void onCancelRequested() {
            _downloader.cancel();
        }

        @Override
        protected void onCancelled() {
            // A canceled download leaves nothing behind, parts already unzipped included.
            FileUtils.deleteDirectory(getFinalDestPath(_request._zaveId));
            clearParts(_request._zaveId);
            end(new Runnable() {
                @Override
                public void run() {
                    for (ZaveDownloadListener listener : listenersOf(_request)) {
                        listener.onCanceled(_request._zaveId, _request._metadatas);
                    }
                }
            });
        }

        @Override
        protected void onException(final Exception exception) {
            // A multipart zave keeps its finished parts; anything else is removed.
            if (_request._type != ZaveType.MULTIPART || getPartsDone(_request._zaveId) == 0) {
                FileUtils.deleteDirectory(getFinalDestPath(_request._zaveId));
                clearParts(_request._zaveId);
            }
            end(new Runnable() {
                @Override
                public void run() {
                    for (ZaveDownloadListener listener : listenersOf(_request)) {
                        listener.onExceptionOccurred(_request._zaveId, _request._metadatas, exception);
                    }
                }
            });
        }

        @Override
        protected void onFinished(File result) {
            clearParts(_request._zaveId);
            end(new Runnable() {
                @Override
                public void run() {
                    for (ZaveDownloadListener listener : listenersOf(_request)) {
                        listener.onCompleted(_request._zaveId, _request._metadatas);
                    }
                }
            });
        }

        /**
         * The task is forgotten on the main thread, right before its last callback, so the
         * listeners see the final state
         */
        private void end(final Runnable lastCallback) {
            post(new Runnable() {
                @Override
                public void run() {
                    _tasks.remove(_request._zaveId);
                    lastCallback.run();
                }
            });
        }
    }

    private Iterable<ZaveDownloadListener> listenersOf(ZaveRequest request) {
        CopyOnWriteArrayList<ZaveDownloadListener> listeners = new CopyOnWriteArrayList<ZaveDownloadListener>(_listeners);
        if (request._zaveListener != null) {
            listeners.addIfAbsent(request._zaveListener);
        }
        return listeners;
    }
}
