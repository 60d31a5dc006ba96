package com.ralvavan.dp.kioskwidgets.issues;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatemodule.issue.IssueControllerListener;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.utils.zave.ZaveDownloadListener;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Former issue controller, kept for the screens built on a whole list of issues: it holds the list
 * (filled by subclasses), downloads and opens its issues' sources and keeps their download state
 * up to date. New code uses the IssueManagerImpl.
 */
@Deprecated
public abstract class IssueController extends KioskController implements ZaveDownloadListener, IssueManagerImpl.OnReaderCalledListener {

    /**
     * The issues of the controller, filled by the subclasses
     */
    protected List<IssueKiosk> _issuesList = new CopyOnWriteArrayList<IssueKiosk>();

    protected IssueControllerListener _issueControllerListener;

    public IssueController(Context context) {
        super(context);
    }

    /**
     * Start the controller: hear the downloads, show the stored issues, then ask for fresh ones.
     */
    public void initialize(Context context, IssueControllerListener listener, KioskDialogListener kioskDialogListener) {
        Context applicationContext = context.getApplicationContext();
        _context = (applicationContext != null) ? applicationContext : context;
        _issueControllerListener = listener;
        setKioskDialogListener(kioskDialogListener);
        ZaveDownloadManager.getInstance(_context).addListener(this);
        updateIssuesKioskFromDB(null);
        updateIssues();
    }

    /**
     * Stop hearing the downloads
     */
    public void release() {
        ZaveDownloadManager.getInstance(_context).removeListener(this);
    }

    /**
     * @return the stored issues of the controller
     */
    protected abstract List<Issue> getIssues();

    /**
     * Ask for fresh issues
     */
    protected abstract void updateIssues();

    /**
     * Rebuild _issuesList from the stored issues, then call the callback
     */
    protected abstract void updateIssuesKioskFromDB(@Nullable OnIssuesUpdated onIssuesUpdatedCallback);

    /**
     * @return the TaskInfo pushed with the download of an issue, null for none
     */
    protected TaskInfo getTaskInfoDownloader(IssueKiosk issue, boolean isPreviewDownload) {
        return null;
    }

    /**
     * Called once the user logged in
     */
    public void onLoginCompleted(KioskKitController kioskKitController) {
    }

    /**
     * Download a source of an issue, the best CONTENT source if sourceId is null
     */
    public void download(@NonNull IssueKiosk issue, @Nullable String sourceId) {
        SourceKiosk source = (sourceId != null) ? issue.getSourceKiosk(sourceId) : IssueKioskUtils.getBestSource(_context, issue, SourceInfo.SourceType.CONTENT);
        if (source == null || source.getUrl() == null) {
            return;
        }
        HashMap<String, Object> metadatas = new HashMap<String, Object>();
        metadatas.put(IssueManagerImpl.METADATAS_KEY_ISSUE_ID, issue.getId());
        metadatas.put(IssueManagerImpl.METADATAS_KEY_SOURCE_ID, source.getId());
        source.setDownloadStarted(true);
        source.setDownloading(true);
        issue.notifyObservers();
        ZaveDownloadManager.ZaveType type = (source.getKind() == SourceInfo.SourceKind.MULTI_PART) ? ZaveDownloadManager.ZaveType.MULTIPART : ZaveDownloadManager.ZaveType.SINGLEPART;
        ZaveDownloadManager.getInstance(_context).getZave(_context, IssueKioskUtils.getZaveId(issue, source.getId()), source.getUrl(),
                getTaskInfoDownloader(issue, source.getType() == SourceInfo.SourceType.PREVIEW), type, null, null, source.getParts(), metadatas);
    }

    /**
     * Open a downloaded source of an issue in the reader. Nothing happens if it is not readable.
     */
    public void read(@NonNull Activity activity, @NonNull IssueKiosk issue, @NonNull String sourceId, @Nullable Map<String, Object> readerExtras) {
        String zaveId = IssueKioskUtils.getZaveId(issue, sourceId);
        ZaveDownloadManager downloadManager = ZaveDownloadManager.getInstance(_context);
        if (downloadManager.isFirstPartDownloaded(zaveId)) {
            Map<String, Object> extras = (readerExtras != null) ? readerExtras : new HashMap<String, Object>();
            extras.put(IssueManagerImpl.METADATAS_KEY_UNIQUE_ID, zaveId);
            extras.put(IssueManagerImpl.READER_EXTRA_ISSUE_DATA, issue);
            onReaderCalled(activity, issue, sourceId, zaveId, downloadManager.getFinalDestPath(zaveId), extras);
        }
    }

    /**
     * Set the download state of every source of an issue from what is on disk or downloading
     */
    public void bindIssue(@Nullable IssueKiosk issue) {
        if (issue == null) {
            return;
        }
        ZaveDownloadManager downloadManager = ZaveDownloadManager.getInstance(_context);
        for (SourceKiosk source : issue.getSourcesKiosk().values()) {
            String zaveId = IssueKioskUtils.getZaveId(issue, source.getId());
            boolean downloading = downloadManager.getTaskFromZaveId(zaveId) != null;
            source.setDownloadStarted(downloading);
            source.setDownloading(downloading);
            source.setDownloadCancelling(false);
            source.setDownloaded(downloadManager.isDownloaded(zaveId));
            source.setReadable(downloadManager.isFirstPartDownloaded(zaveId));
            source.setGlobalDownloadProgress(Math.max(0, downloadManager.getGlobalProgress(zaveId)));
            source.setFirstPartDownloadProgress(Math.max(0, downloadManager.getFirstPartProgress(zaveId)));
        }
    }

    /**
     * Tell the listener that every request for the list was answered
     *
     * @param issues the list, null for the controller's list
     */
    protected void onIssueListUpdated(@Nullable List<IssueKiosk> issues) {
        if (_issueControllerListener != null) {
            _issueControllerListener.onIssueListUpdated((issues != null) ? issues : _issuesList);
        }
    }

    protected void performIssuesUpdated() {
        if (_issueControllerListener != null) {
            _issueControllerListener.onIssuesUpdated(_issuesList);
        }
    }

    protected void performIssuesErrorOccurred(ConnectionError error) {
        if (_issueControllerListener != null) {
            _issueControllerListener.onIssuesErrorOccurred(error);
        }
    }

    @Nullable
    private IssueKiosk findIssue(HashMap<String, Object> metadatas) {
        Object issueId = (metadatas != null) ? metadatas.get(IssueManagerImpl.METADATAS_KEY_ISSUE_ID) : null;
        for (IssueKiosk issue : _issuesList) {
            if (issue.getId() != null && issue.getId().equals(issueId)) {
                return issue;
            }
        }
        return null;
    }

    private void rebind(HashMap<String, Object> metadatas) {
        IssueKiosk issue = findIssue(metadatas);
        if (issue != null) {
            bindIssue(issue);
            issue.notifyObservers();
        }
    }

    @Override
    public void onFirstPartCompleted(String id, HashMap<String, Object> metadatas, boolean hasMultiplePart) {
        rebind(metadatas);
    }

    @Override
    public void onProgressChanged(String id, HashMap<String, Object> metadatas, int globalDownloadProgress, int firstPartDownloadProgress) {
        rebind(metadatas);
    }

    @Override
    public void onCanceled(String id, HashMap<String, Object> metadatas) {
        rebind(metadatas);
    }

    @Override
    public void onCompleted(String id, HashMap<String, Object> metadatas) {
        rebind(metadatas);
    }

    @Override
    public void onExceptionOccurred(String id, HashMap<String, Object> metadatas, Exception ex) {
        rebind(metadatas);
        performIssuesErrorOccurred(new ConnectionError(ConnectionError.ConnectionErrorType.IssueNotFoundError, (ex != null) ? ex.getMessage() : ""));
    }

    /**
     * Called once the issues of the list are rebuilt
     */
    public interface OnIssuesUpdated {
        void onIssuesUpdated(List<IssueKiosk> issues);
    }
}
