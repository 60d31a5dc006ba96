/*
 * Wraps the Issue objects returned by an issue service in cached IssueKiosk models and keeps their
 * per-source download state current through ZaveDownloadManager callbacks. Each retrieval method
 * hands the service a listener that first receives stored data. If the service reports that the
 * query was never sent, the same listener is passed to the network request, so it runs a second
 * time and may notify the caller twice. Downloads carry the issue and source ids in their
 * metadata, and each progress, completion, cancel or error callback uses them to find the cached
 * kiosk, update its SourceKiosk flags and notify observers. setIssueService and initialize must
 * run before any other call, because every request uses _issueService and every receiver,
 * preference and string uses _context. onStart and onStop bind and release the download and memory
 * listeners and the broadcast receivers.
 */
package com.ralvavan.dp.kioskwidgets.manager.issue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.service.issue.interfaces.IssueServiceInterface;
import com.ralvavan.dp.kioskkit.service.issue.listener.IssueServiceListener;
import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.dp.kioskwidgets.dal.SettingsManager;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.listener.IssueManagerRequestListener;
import com.ralvavan.dp.kioskwidgets.memory.MemoryController;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory;
import com.ralvavan.dp.kioskwidgets.restore.RestoreManager;
import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.tasks.TasksManagerProxy;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.cache.CacheService;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Default implementation of IssueManagerInterface
 *
 */
public class IssueManagerImpl extends KioskController implements IssueManagerInterface {

    protected static final String LOG_TAG = "IssuePresenter";

    protected static String APP_ISSUES_FIRST_LAUNCH_PREFS = "appIssuesFirstLaunchPrefs";
    protected static String APP_ISSUES_FIRST_LAUNCH_KEY = "appIssuesFirstLaunchKey";

    /**
     * Keys of the metadata map given to ZaveDownloadManager.getZave. The download callbacks read
     * the issue and source ids back with them to find which cached IssueKiosk and SourceKiosk to
     * update. The unique-id key also carries the zave id inside the reader extras.
     */
    public static final String METADATAS_KEY_ISSUE_ID = "IssueId";
    public static final String METADATAS_KEY_SOURCE_ID = "SourceId";
    public static final String METADATAS_KEY_UNIQUE_ID = "ZaveId";

    /**
     * When true, reading, binding and deleting also look at the legacy file path, built from the
     * bare issue id plus "-preview" for previews, in addition to the download manager's own
     * destination path.
     */
    protected static boolean CHECK_LEGACY_FOLDER = true;

    static float _deviceDiagonalInches = -1.0F;

    /**
     * Listeners notified of errors and user interface locks
     */
    protected CopyOnWriteArrayList<IssueManagerListener> _issueManagerListeners = new CopyOnWriteArrayList<IssueManagerListener>();

    /**
     * Issue service layer
     */
    protected IssueServiceInterface _issueService;

    /**
     * implement to intercept download and deletion of Zave
     */
    protected TaskInfoPushFactory _taskInfoFactory;

    /**
     * Cache for to store IssueKiosk
     */
    protected CacheService<String, IssueKiosk> _issueKiosksCache = new CacheService<String, IssueKiosk>(3000, -1);

    /**
     * called when the reader is open
     */
    protected OnReaderCalledListener _readerCalledListener;

    /**
     * flags to check if the user asked for issues for title id.
     * Useful because if there is no issueKiosk in the cache, we don't know if the request is not done or the code is empty.
     */
    // set when we retrieved the purchased issues.
    private boolean _purchasedIssuesInCacheAlreadyGot;
    // set when we retrieved issue by id.
    private boolean _issueByIdInCacheAlreadyGot;

    // android receiver
    protected boolean _registerSDCard = false;
    /**
     * These flags record whether each receiver is currently registered with _context, so that
     * registering or unregistering twice is avoided; a successful unregister clears both the flag
     * and the receiver field.
     */
    protected boolean _registerConnectivity = false;
    protected BroadcastReceiver _connectivityReceiver = null;
    protected BroadcastReceiver _sdCardReceiver = null;

    /**
     * Keys of the readerExtras map handed to OnReaderCalledListener. launchReader adds the user,
     * education and annotation entries only when the controller holds that data, and adds the
     * issue entry on every launch that reaches the listener.
     */
    public static final String READER_EXTRA_ISSUE_DATA = "READER_EXTRA_ISSUE_DATA";
	public static final String READER_EXTRA_USER_DATA = "READER_EXTRA_USER_DATA";
    public static final String READER_EXTRA_EDUCATION_DATA = "READER_EXTRA_EDUCATION_DATA";
	public static final String READER_EXTRA_ANNOTATION_DATA = "READER_EXTRA_ANNOTATION_DATA";

    /**
     * Name of the private preferences file that maps each zave id to the source version saved when
     * its download was started; read compares the current source version against it.
     */
    private static final String SHARED_PREFS_LAST_ISSUE_VERSION_NUMBER = "issue_controller_last_issue_version_number";

    /**
     * Set the app issueService implementation.
     * This method can be called only one time at the start of your application.
     * @param issueService : An implementation of IssueServiceInterface
     * @see com.ralvavan.dp.kioskkit.service.issue.interfaces.IssueServiceInterface
     */
    @Override
    public void setIssueService (IssueServiceInterface issueService) {
        // Only the first service is kept. A later call leaves it in place and prints the stack
        // trace of a RuntimeException that is created but never thrown, so startup goes on.
        if (_issueService == null){
            _issueService = issueService;
        }
        else{
            new RuntimeException("KioskKit Issue Service " + issueService.getClass() + " has already been set. "
                    + "Set this service only once when application is starting.")
                    .printStackTrace();
        }
    }

    /**
     * Constructor
     *
     * @param context
     */
    public IssueManagerImpl(Context context) {
        super(context);
    }

    /**
     * Get the IssueService
     * @return IssueService
     */
    public IssueServiceInterface getIssueService (){
        return _issueService;
    }

    @Override
    public void initialize(Context context, OnReaderCalledListener readerCalledListener, KioskDialogListener dialogListener) {
        // The application context is stored rather than the one passed in, so this field holds no
        // activity. Receivers, preferences, string lookups and the download manager all go through
        // _context, so this must run before them.
        _context = context.getApplicationContext();
        _readerCalledListener = readerCalledListener;
        // Registers with ZaveDownloadManager and MemoryController so that the download callbacks
        // and onMemoryUpdateIssue below are sent to this object.
        bindListeners();
        setKioskDialogListener(dialogListener);
    }

    /**
     * Reverses onStart: it drops the download and memory listeners and unregisters both receivers.
     * onStop calls it, so this object stops listening until onStart binds again.
     */
    public void releaseInstance(){
        removeListeners();
        unregisterBroadcastReceivers();
    }

    @Override
    public void onStart() {
        // Binding happens again here because onStop removed the listeners; receivers are
        // registered only if their flags show they are not already registered.
        bindListeners();
        registerBroadcastReceivers();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {
        // After this, cached sources are no longer moved forward by download events; bindIssue
        // rebuilds their state from the download manager the next time issues are converted with
        // binding on.
        releaseInstance();
    }

    public void removeListeners() {
        ZaveDownloadManager.getInstance(_context).removeListener(this);
        MemoryController.getInstance(_context).removeMemoryUpdateListener(this);
    }

    public void bindListeners() {
        ZaveDownloadManager.getInstance(_context).addListener(this);
        MemoryController.getInstance(_context).addMemoryUpdateListener(this);
    }

    /**
     * call the onReaderCalled OnReaderCalledListener
     * @param activity
     * @param issue
     * @param sourceId
     * @param uniqueId
     * @param zavePath
     * @param readerExtras
     */
    protected void onReaderCalled(Activity activity, IssueKiosk issue, String sourceId, String uniqueId, String zavePath, Map<String, Object> readerExtras) {
        // The reader listener is optional; without one, launchReader still marks content as read
        // and builds the extras, but no reader is opened.
        if (_readerCalledListener != null){
            _readerCalledListener.onReaderCalled(activity, issue, sourceId, uniqueId, zavePath, readerExtras);
        }
    }

    /**
     * called in `performDownload` method to give an optionnal TaskInfoDownloader to ZaveManager
     * @param issue
     * @param isPreview true if preview, false otherwise
     * @return the taskInfoDownloader
     */
    protected TaskInfo getTaskInfoDownloader(IssueKiosk issue, boolean isPreview) {
        // Only the issue and context reach the factory. With no factory set, null is returned and
        // getZave receives no task info.
        return (_taskInfoFactory != null) ? _taskInfoFactory.getTaskInfo(issue, _context) : null;
    }

    /**
     * Set TaskInfoDownloader pushed as TaskInfo in each MultipartTask
     */
    @Override
    public void setTaskInfoFactory(TaskInfoPushFactory taskInfoFactory) {
        _taskInfoFactory = taskInfoFactory;
    }

    /**
     * Update and get cached IssueKiosk from Issue
     * @param issues the source of issue data to update IssueKiosk's cache. Can be null.
     * @param bindIssueAutomatically Set true to bind resource once the issues is set to the issueKiosk
     * @return the update issueKioks from the cache
     */
    protected
    @NonNull
    List<IssueKiosk> updateAndGetIssueKiosksFromCache(@NonNull List<Issue> issues, boolean bindIssueAutomatically) {
        // A null list gives a null result, which every retrieval listener checks before isEmpty.
        // Each issue maps to its cached kiosk, updated in place, so callers and observers keep the
        // same IssueKiosk instance across requests. Null kiosks are dropped, so for [A, null, B]
        // the result is [kioskA, kioskB].
        List<IssueKiosk> issueKiosks = null;
        IssueKiosk currentIssueKiosk;
        if (issues != null) {
            issueKiosks = new ArrayList<IssueKiosk>();
            for (Issue currentIssue : issues) {
                currentIssueKiosk = updateAndGetIssueKioskFromCache(currentIssue, bindIssueAutomatically);
                if (currentIssueKiosk != null) {
                    issueKiosks.add(currentIssueKiosk);
                }
            }
        }
        return issueKiosks;
    }

    /**
     * Update and get the corresponding cached IssueKiosk from Issue
     * @param issue the source of issue data to update IssueKiosk's cache.
     * @param bindIssueAutomatically Set true to bind resource once the issue is set to the issueKiosk
     * @return the update issueKioks from the cache
     */
    protected
    @Nullable
    IssueKiosk updateAndGetIssueKioskFromCache(@NonNull Issue issue, boolean bindIssueAutomatically) {
        // Looking up before the null check is harmless because getIssueKioskFromCache returns null
        // for a null issue; that case then returns null without touching the cache.
        IssueKiosk issueKiosk = getIssueKioskFromCache(issue);
        if (issue != null) {
            // A kiosk seen for the first time is created from the issue. An existing one is
            // refreshed with updateFromIssue rather than replaced, so observers attached to it
            // keep receiving updates.
            if (issueKiosk == null) {
                issueKiosk = new IssueKiosk(issue);
            } else {
                issueKiosk.updateFromIssue(issue);
            }

            // Binding runs before the put, so the cached kiosk already carries the
            // download-manager state and its observers have been notified once.
            if (bindIssueAutomatically) {
                bindIssue(issueKiosk);
            }

            // Cached under the kiosk's own id; the download callbacks and purchase handlers look
            // kiosks up by this id.
            _issueKiosksCache.put(issueKiosk.getId(), issueKiosk);
        }
        return issueKiosk;
    }

    /**
     * Retrieve corresponding IssueKiosk in cache
     *
     * @param issue the newer issue which you want corresponding issuekiosk.
     * @return the corresponding issue kiosk
     */
    public
    @Nullable
    IssueKiosk getIssueKioskFromCache(@NonNull Issue issue) {
        // Lookup by the issue's id, so any Issue with the same id finds the same kiosk; a null
        // issue gives null.
        return (issue != null) ? _issueKiosksCache.get(issue.getId()) : null;
    }

   /**
    * Retrieve corresponding IssueKiosk in cache
    *
    * @param issueId the string id of the issue corresponding issuekiosk to get.
	* @return the corresponding issue kiosk
	*/
    public
    IssueKiosk getIssueKioskFromCache(@NonNull String issueId) {
        return _issueKiosksCache.get(issueId);
    }


    @Override
    public void retrieveIssuesForTitleId(@NonNull final String titleId, final IssueManagerRequestListener issueManagerRequestListener) {
        // Defaults: no forced request, and issues are bound to their download state.
        retrieveIssuesForTitleId(titleId, issueManagerRequestListener, false, true);
    }

    @Override
    public void retrieveIssuesForTitleId(@NonNull final String titleId, final IssueManagerRequestListener issueManagerRequestListener, final boolean forceRequest, final boolean bindIssueAutomatically) {

        // One listener serves both passes: getIssuesForTitleId answers from stored data, then, if
        // the title was never requested, requestIssuesForTitleId reuses this same listener for the
        // network answer. The two fields carry state from the first pass to the second.
        IssueServiceListener issueServiceListener = new IssueServiceListener() {

            private List<IssueKiosk> _issueKiosks;
            private boolean _issuesFromTitleAlreadyNotified = false;

            @Override
            public void onRequestIssueGot(@Nullable Issue issue, @Nullable Map<String, Object> requestInfo, @Nullable final ConnectionError error){
                // nothing to do here
            }

            @Override
            public void onRequestIssuesGot(@NonNull List<Issue> issues, @Nullable Map<String, Object> requestInfo, @Nullable final ConnectionError error) {
                List<IssueKiosk> issueKiosks = updateAndGetIssueKiosksFromCache(issues, bindIssueAutomatically);
                // A null error and an error of type NoError are both treated as success.
                if (error == null || error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                    _issueKiosks = issueKiosks;
                    // forceRequest counts as already requested. That means no network request is
                    // sent and the stored result is passed on even when it is empty.
                    boolean issuesFromTitleAlreadyRequested = _issueService.hasIssuesForTitleAlreadyBeenRequested(titleId) || forceRequest;
                    // we should notify if the issue has been requested and cached data are not empty or if last request didn't result in any issues retrieved.
                    if (((issueKiosks != null && !issueKiosks.isEmpty()) || issuesFromTitleAlreadyRequested)) {
                        // The flag is set before notifying so that a failing network pass does not
                        // notify a second time. Example: stored data holds 2 issues and the title
                        // was not requested, so the listener gets 2 kiosks and a request goes out;
                        // if the request then fails, the else branch is skipped. If stored data
                        // was empty, nothing is sent on the first pass, and the failure then
                        // delivers that empty list from _issueKiosks.
                        _issuesFromTitleAlreadyNotified = true;
                        if (issueManagerRequestListener != null) {
                            issueManagerRequestListener.onRequestIssueKiosksForTitleGot(titleId, issueKiosks, requestInfo, error);
                        }
                    }
                    // Sending at most one network request depends on
                    // hasIssuesForTitleAlreadyBeenRequested returning true on the pass that
                    // follows the request.
                    if (!issuesFromTitleAlreadyRequested) {
                        _issueService.requestIssuesForTitleId(titleId, this);
                    }
                } else if (!_issuesFromTitleAlreadyNotified && issueManagerRequestListener != null){
                    issueManagerRequestListener.onRequestIssueKiosksForTitleGot(titleId, _issueKiosks, requestInfo, error);
                }
            }
        };
        // Starts the first pass; the caller's listener may be called during this pass, after the
        // network request, or both times.
        _issueService.getIssuesForTitleId(titleId, issueServiceListener);
    }

    @Override
    public void retrieveIssuesForTitleIdAndLimit(@NonNull final String titleId, final IssueManagerRequestListener issueManagerRequestListener, final int limit) {

        // Same two-pass pattern as the title retrieval, but binding is always on, forceRequest is
        // absent, and the offset is always 0; the already-requested check is keyed by title, limit
        // and offset.
        IssueServiceListener issueServiceListener = new IssueServiceListener() {

            private List<IssueKiosk> _issueKiosks;
            private boolean _issuesFromTitleAlreadyNotified = false;

            @Override
            public void onRequestIssueGot(@Nullable Issue issue, @Nullable Map<String, Object> requestInfo, @Nullable final ConnectionError error){
                // nothing to do here
            }

            @Override
            public void onRequestIssuesGot(@NonNull List<Issue> issues, @Nullable Map<String, Object> requestInfo, @Nullable final ConnectionError error) {
                List<IssueKiosk> issueKiosks = updateAndGetIssueKiosksFromCache(issues, true);
                if (error == null || error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                    _issueKiosks = issueKiosks;
                    // With no forceRequest in this method, only the service's record decides
                    // whether a network request is sent.
                    boolean issuesFromTitleAlreadyRequested = _issueService.hasIssuesForTitleAlreadyBeenRequested(titleId, limit, 0);
                    // we should notify if the issue has been requested and cached data are not empty or if last request didn't result in any issues retrieved.
                    if (((issueKiosks != null && !issueKiosks.isEmpty()) || issuesFromTitleAlreadyRequested)) {
                        _issuesFromTitleAlreadyNotified = true;
                        if (issueManagerRequestListener != null) {
                            issueManagerRequestListener.onRequestIssueKiosksForTitleGot(titleId, issueKiosks, requestInfo, error);
                        }
                    }
                    if (!issuesFromTitleAlreadyRequested) {
                        _issueService.requestIssuesForTitleId(titleId, this, limit, 0);
                    }
                } else if (!_issuesFromTitleAlreadyNotified && issueManagerRequestListener != null){
                    issueManagerRequestListener.onRequestIssueKiosksForTitleGot(titleId, _issueKiosks, requestInfo, error);
                }
            }
        };
        _issueService.getIssuesForTitleIdWithLimit(titleId, limit, 0, issueServiceListener);
    }

    @Override
    public void retrieveIssuesForCategoryId(@NonNull String categoryId, final IssueManagerRequestListener issueManagerRequestListener) {
        retrieveIssuesForCategoryId(categoryId, issueManagerRequestListener, false, true);
    }

    @Override
    public void retrieveIssuesForCategoryId(@NonNull String categoryId, int limit, final IssueManagerRequestListener issueManagerRequestListener) {
        // Passes no extra fields and an offset of 0, with the given limit.
        retrieveIssuesForCategoryId(categoryId, null, 0, limit, issueManagerRequestListener, false, true);
    }

    public void retrieveIssuesForCategoryId(@NonNull String categoryId, final IssueManagerRequestListener issueManagerRequestListener, final boolean forceRequest, final boolean bindIssueAutomatically) {
        // Passes a limit and an offset of 0; these values go to the service unchanged.
        retrieveIssuesForCategoryId(categoryId, null, 0, 0, issueManagerRequestListener, forceRequest, bindIssueAutomatically);
    }

    public void retrieveIssuesForCategoryId(@NonNull String categoryId, @Nullable Map<String, Object> issueFields, int offset, int limit,
            @Nullable final IssueManagerRequestListener issueManagerRequestListener, final boolean forceRequest, final boolean bindIssueAutomatically) {

        // Same two-pass pattern as the title retrieval. issueFields, offset and limit are sent to
        // both the stored-data read and the network request.
        IssueServiceListener issueServiceListener = new IssueServiceListener() {

            private List<IssueKiosk> _issueKiosks;
            private boolean _issuesForCategoryAlreadyNotified = false;

            @Override
            public void onRequestIssueGot(@Nullable Issue issue, @Nullable Map<String, Object> requestInfo, @Nullable final ConnectionError error){
                // nothing to do here
            }

            @Override
            public void onRequestIssuesGot(@NonNull List<Issue> issues, @Nullable Map<String, Object> requestInfo, @Nullable final ConnectionError error) {
                List<IssueKiosk> issueKiosks = updateAndGetIssueKiosksFromCache(issues, bindIssueAutomatically);
                if (error == null || error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                    _issueKiosks = issueKiosks;
                    // The already-requested check is keyed only by category and limit, so two
                    // calls that differ only in offset or fields share its answer.
                    boolean issuesFromCategoryAlreadyRequested = _issueService.hasIssuesForCategoryAlreadyBeenRequested(categoryId, limit) || forceRequest;
                    // we should notify if the issue has been requested and cached data are not empty or if last request didn't result in any issues retrieved.
                    if (((issueKiosks != null && !issueKiosks.isEmpty()) || issuesFromCategoryAlreadyRequested)) {
                        _issuesForCategoryAlreadyNotified = true;
                        if (issueManagerRequestListener != null) {
                            issueManagerRequestListener.onRequestIssueKiosksForCategoryGot(categoryId, issueKiosks, requestInfo, error);
                        }
                    }
                    if (!issuesFromCategoryAlreadyRequested) {
                        _issueService.requestIssuesForCategory(categoryId, issueFields, offset, limit, false, this);
                    }
                } else if (!_issuesForCategoryAlreadyNotified && issueManagerRequestListener != null) {
                    issueManagerRequestListener.onRequestIssueKiosksForCategoryGot(categoryId, _issueKiosks, requestInfo, error);
                }
            }
        };
        _issueService.getIssuesForCategory(categoryId, issueFields, offset, limit, false, issueServiceListener);
    }

    @Override
    public void retrieveIssuesByIds(@NonNull List<String> issueIds, final IssueManagerRequestListener issueManagerRequestListener) {
        retrieveIssuesByIds(issueIds, issueManagerRequestListener, false, true);
    }

    public void retrieveIssuesByIds(@NonNull List<String> issueIds, final IssueManagerRequestListener issueManagerRequestListener, final boolean forceRequest, final boolean bindIssueAutomatically) {
        // Same two-pass pattern, keyed by the whole list of ids; the caller receives
        // onRequestIssueKiosksGot rather than the per-title callback.
        IssueServiceListener issueServiceListener = new IssueServiceListener() {

            private List<IssueKiosk> _issueKiosks;
            private boolean _issuesByIdsAlreadyNotified = false;

            @Override
            public void onRequestIssueGot(final Issue issue, @Nullable Map<String, Object> requestInfo, final ConnectionError error){
                // nothing to do here
            }

            @Override
            public void onRequestIssuesGot(final List<Issue> issues, @Nullable Map<String, Object> requestInfo, final ConnectionError error) {
                List<IssueKiosk> issueKiosks = updateAndGetIssueKiosksFromCache(issues, bindIssueAutomatically);
                if (error == null || error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                    _issueKiosks = issueKiosks;
                    // The service decides whether this exact list of ids was requested;
                    // forceRequest skips the network pass.
                    boolean issuesAlreadyRequested = _issueService.hasIssuesAlreadyBeenRequested(issueIds) || forceRequest;
                    // we should notify if the issue has been requested and cached data are not empty or if last request didn't result in any issues retrieved.
                    if (((issueKiosks != null && !issueKiosks.isEmpty()) || issuesAlreadyRequested)) {
                        _issuesByIdsAlreadyNotified = true;
                        if (issueManagerRequestListener != null) {
                            issueManagerRequestListener.onRequestIssueKiosksGot(issueKiosks, requestInfo, error);
                        }
                    }
                    if (!issuesAlreadyRequested) {
                        _issueService.requestIssuesWithIds(issueIds, this);
                    }
                } else if (!_issuesByIdsAlreadyNotified && issueManagerRequestListener != null) {
                    issueManagerRequestListener.onRequestIssueKiosksGot(_issueKiosks, requestInfo, error);
                }
            }
        };
        _issueService.getIssuesWithIds(issueIds, issueServiceListener);
    }


    @Override
    public void retrieveIssueById(@NonNull final String issueId, final IssueManagerRequestListener issueManagerRequestListener) {
        retrieveIssueById(issueId, issueManagerRequestListener, false, true);
    }

    public void retrieveIssueById(@NonNull final String issueId, final IssueManagerRequestListener issueManagerRequestListener, final boolean forceRequest, final boolean bindIssueAutomatically){
        retrieveIssueById(issueId, issueManagerRequestListener, forceRequest, bindIssueAutomatically, false);
    }

    @Override
    public void retrieveIssueById(@NonNull final String issueId, final IssueManagerRequestListener issueManagerRequestListener, final boolean forceRequest, final boolean bindIssueAutomatically, final boolean notifyAtProcessEnd){
        // Single-issue version of the two-pass pattern, with a single kiosk in place of a list.
        // When notifyAtProcessEnd is true, a first pass that still needs a network request does
        // not notify.
        IssueServiceListener issueServiceListener = new IssueServiceListener() {

            private IssueKiosk _issueKiosk;
            private boolean _issueByIdAlreadyNotified = false;

            @Override
            public void onRequestIssueGot(final Issue issue, @Nullable Map<String, Object> requestInfo, final ConnectionError error){
                // The issue may be null when nothing is stored; the update then returns null and
                // leaves the cache untouched.
                IssueKiosk issueKiosk = updateAndGetIssueKioskFromCache(issue, bindIssueAutomatically);
                if (error == null || error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                    // Remembered so that a failed network pass can still deliver whatever kiosk
                    // the first pass found.
                    _issueKiosk = issueKiosk;
                    boolean issueAlreadyRequested = _issueService.hasIssueAlreadyBeenRequested(issueId) || forceRequest;
                    // we should notify if the issue has been requested and cached data are not empty or if last request didn't result in any issues retrieved.
                    if ((issueKiosk != null || issueAlreadyRequested)){
                        _issueByIdAlreadyNotified = true;
                        // in case of success and delayed update asked, notify when the request is called a second time with or without issue.
                        if ((error != null || !notifyAtProcessEnd || issueAlreadyRequested) && (issueManagerRequestListener != null)) {
                            issueManagerRequestListener.onRequestIssueKioskGot(issueKiosk, requestInfo, error);
                        }
                    }
                    if (!issueAlreadyRequested){
                        // The network answer comes back through this same listener, which runs
                        // onRequestIssueGot a second time.
                        _issueService.requestIssueWithId(issueId, this);
                    }
                } else if (!_issueByIdAlreadyNotified && issueManagerRequestListener != null) {
                    issueManagerRequestListener.onRequestIssueKioskGot(_issueKiosk, requestInfo, error);
                }
            }

            @Override
            public void onRequestIssuesGot(final List<Issue> issues, @Nullable Map<String, Object> requestInfo, final ConnectionError error) {
                // nothing to do here
            }
        };
        // Starts the first pass from stored data for this id.
        _issueService.getIssueWithId(issueId, issueServiceListener);
    }

    public void retrieveIssueInLibrary(final IssueManagerRequestListener issueManagerRequestListener){
        // Passes -1 for both limit and offset and no fields, with binding on and no forced
        // request; these values reach the service unchanged.
        retrieveIssueInLibrary(-1, -1, null, issueManagerRequestListener, false, true);
    }

    @Override
    public void retrieveIssueInLibrary(final int limit, final int offset, final Map<String, Object> issueFields, final IssueManagerRequestListener issueManagerRequestListener, final boolean forceRequest, final boolean bindIssueAutomatically) {
        // Two-pass pattern over the user's library; the already-requested check is keyed by limit
        // and offset.
        IssueServiceListener issueServiceListener = new IssueServiceListener() {

            private List<IssueKiosk> _issueKiosks;
            private boolean _issuesInLibraryAlreadyNotified = false;

            @Override
            public void onRequestIssueGot(final Issue issue, @Nullable Map<String, Object> requestInfo, final ConnectionError error){
                // nothing to do here
            }

            @Override
            public void onRequestIssuesGot(final List<Issue> issues, @Nullable Map<String, Object> requestInfo, final ConnectionError error) {
                List<IssueKiosk> issueKiosks = updateAndGetIssueKiosksFromCache(issues, bindIssueAutomatically);
                if (error == null || error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                    _issueKiosks = issueKiosks;
                    // issueFields are sent with the stored read and the network request but do not
                    // take part in the already-requested check.
                    boolean issuesAlreadyRequested = _issueService.hasIssuesFromUserLibraryAlreadyBeenRequested(limit, offset) || forceRequest;
                    // we should notify if the issue has been requested and cached data are not empty or if last request didn't result in any issues retrieved.
                    if ((issueKiosks != null && !issueKiosks.isEmpty()) || issuesAlreadyRequested) {
                        _issuesInLibraryAlreadyNotified = true;
                        if (issueManagerRequestListener != null) {
                            issueManagerRequestListener.onRequestIssueKiosksGot(issueKiosks, requestInfo, error);
                        }
                    }
                    if (!issuesAlreadyRequested) {
                        _issueService.requestIssuesFromUserLibrary(limit, offset, issueFields, this);
                    }
                } else if (!_issuesInLibraryAlreadyNotified && issueManagerRequestListener != null) {
                    issueManagerRequestListener.onRequestIssueKiosksGot(_issueKiosks, requestInfo, error);
                }
            }
        };
        _issueService.getIssuesFromUserLibrary(limit, offset, issueFields, issueServiceListener);
    }

    public void retrievePurchasedIssues(final IssueManagerRequestListener issueManagerRequestListener){
        // Same defaults as retrieveIssueInLibrary: -1 limit and offset, no fields, binding on.
        retrievePurchasedIssues(-1, -1, null, issueManagerRequestListener, false, true);
    }

    @Override
    public void retrievePurchasedIssues(final int limit, final int offset, final Map<String, Object> issueFields, final IssueManagerRequestListener issueManagerRequestListener, final boolean forceRequest, final boolean bindIssueAutomatically) {
        // Two-pass pattern over purchased issues, keyed by limit and offset.
        IssueServiceListener issueServiceListener = new IssueServiceListener() {

            private List<IssueKiosk> _issueKiosks;
            private boolean _purchasedIssuesAlreadyNotified = false;

            @Override
            public void onRequestIssueGot(final Issue issue, @Nullable Map<String, Object> requestInfo, final ConnectionError error) {
                // nothing to do here
            }

            @Override
            public void onRequestIssuesGot(final List<Issue> issues, @Nullable Map<String, Object> requestInfo, final ConnectionError error) {
                List<IssueKiosk> issueKiosks = updateAndGetIssueKiosksFromCache(issues, bindIssueAutomatically);
                if (error == null || error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                    _issueKiosks = issueKiosks;
                    boolean purchasedIssuesAlreadyRequested = _issueService.hasIssuesPurchasedAlreadyBeenRequested(limit, offset) || forceRequest;
                    if ((issueKiosks != null && !issueKiosks.isEmpty()) || purchasedIssuesAlreadyRequested) {
                        _purchasedIssuesAlreadyNotified = true;
                        if (issueManagerRequestListener != null) {
                            issueManagerRequestListener.onRequestIssueKiosksGot(issueKiosks, requestInfo, error);
                        }
                    }
                    if (!purchasedIssuesAlreadyRequested) {
                        _issueService.requestPurchasedIssues(limit, offset, issueFields, this);
                    }
                } else if (!_purchasedIssuesAlreadyNotified && issueManagerRequestListener != null) {
                    // On error, the list converted in this same pass is what the caller receives.
                    issueManagerRequestListener.onRequestIssueKiosksGot(issueKiosks, requestInfo, error);
                }
            }
        };
        _issueService.getPurchasedIssues(limit, offset, issueFields, issueServiceListener);
    }

    @Override
    public void retrievePurchasedIssuesFiltered(final int limit, int offset, @Nullable Map<String, Object> issueFields, @Nullable PurchasedIssueFilter filter, @Nullable PurchasedIssueOrder order, final boolean clearDifferences, final IssueManagerRequestListener issueManagerRequestListener, final boolean forceRequest, final boolean bindIssueAutomatically) {
        // Purchased-issue retrieval with filter and order. clearDifferences is used only by the
        // already-requested check and the network request, not by the first read of stored data.
        IssueServiceListener issueServiceListener = new IssueServiceListener() {

            private List<IssueKiosk> _issueKiosks;
            private boolean _purchasedIssuesAlreadyNotified = false;

            @Override
            public void onRequestIssueGot(final Issue issue, @Nullable Map<String, Object> requestInfo, final ConnectionError error) {
                // nothing to do here
            }

            @Override
            public void onRequestIssuesGot(final List<Issue> issues, @Nullable Map<String, Object> requestInfo, final ConnectionError error) {
                List<IssueKiosk> issueKiosks = updateAndGetIssueKiosksFromCache(issues, bindIssueAutomatically);
                if (error == null || error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                    _issueKiosks = issueKiosks;
                    // The check is keyed by every query parameter except issueFields, so changing
                    // the filter or order triggers a new network request.
                    boolean purchasedIssuesAlreadyRequested = _issueService.hasIssuesPurchasedAlreadyBeenRequested(limit, offset, filter, order, clearDifferences) || forceRequest;
                    if ((issueKiosks != null && !issueKiosks.isEmpty()) || purchasedIssuesAlreadyRequested) {
                        _purchasedIssuesAlreadyNotified = true;
                        if (issueManagerRequestListener != null) {
                            issueManagerRequestListener.onRequestIssueKiosksGot(issueKiosks, requestInfo, error);
                        }
                    }
                    if (!purchasedIssuesAlreadyRequested) {
                        _issueService.requestPurchasedIssues(limit, offset, issueFields, filter, order, clearDifferences, this);
                    }
                } else if (!_purchasedIssuesAlreadyNotified && issueManagerRequestListener != null) {
                    issueManagerRequestListener.onRequestIssueKiosksGot(issueKiosks, requestInfo, error);
                }
            }
        };
        _issueService.getPurchasedIssues(limit, offset, issueFields, filter, order, issueServiceListener);
    }

    @Override
    public void retrieveIssuesWithTerm(String searchTerm, final IssueManagerRequestListener issueManagerRequestListener) {
        retrieveIssuesWithTerm(searchTerm, null, issueManagerRequestListener, false, true);
    }

    @Override
    public void retrieveIssuesWithTerm(String searchTerm, Map<String, Object> issueFields, final IssueManagerRequestListener issueManagerRequestListener, final boolean forceRequest, final boolean bindIssueAutomatically) {
        // Search variant with no notified flag. Instead, querieAlreadyRequested records that this
        // listener has already sent the network request, so that the request goes out at most once
        // per call.
        IssueServiceListener issueServiceListener = new IssueServiceListener() {

            boolean querieAlreadyRequested = false;

            @Override
            public void onRequestIssueGot(final Issue issue, @Nullable Map<String, Object> requestInfo, final ConnectionError error) {
                // nothing to do here
            }

            @Override
            public void onRequestIssuesGot(final List<Issue> issues, @Nullable Map<String, Object> requestInfo, final ConnectionError error) {
                List<IssueKiosk> issueKiosks = updateAndGetIssueKiosksFromCache(issues, bindIssueAutomatically);
                if (error == null || error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                    boolean searchAlreadyRequested = _issueService.hasIssuesWithTermAlreadyBeenRequested(searchTerm, issueFields) || forceRequest;
                    // The network pass always notifies, even when it finds no issues, because
                    // querieAlreadyRequested is true by then.
                    if (((issueKiosks != null && !issueKiosks.isEmpty()) || searchAlreadyRequested || querieAlreadyRequested)) {
                        if (issueManagerRequestListener != null) {
                            issueManagerRequestListener.onRequestIssueKiosksGot(issueKiosks, requestInfo, error);
                        }
                    }

                    // The field is set before sending, so a later pass through this listener never
                    // sends another request, whatever the service's own check returns.
                    if (!searchAlreadyRequested && !querieAlreadyRequested) {
                        querieAlreadyRequested = true;
                        _issueService.requestIssuesWithSearchTerm(searchTerm, issueFields, this);
                    }

                } else if (issueManagerRequestListener != null) {
                    // Unlike the other retrievals, every failing pass notifies the caller, with
                    // the kiosks converted in that pass.
                    issueManagerRequestListener.onRequestIssueKiosksGot(issueKiosks, requestInfo, error);
                }
            }
        };
        _issueService.getIssuesWithSearchTerm(searchTerm, issueServiceListener);
    }

    @Override
    public void retrieveLibraryIssuesWithTerm(String searchTerm, final IssueManagerRequestListener issueManagerRequestListener) {
        retrieveLibraryIssuesWithTerm(searchTerm, null, issueManagerRequestListener, false, true);
    }

    @Override
    public void retrieveLibraryIssuesWithTerm(String searchTerm, Map<String, Object> issueFields, final IssueManagerRequestListener issueManagerRequestListener, final boolean forceRequest, final boolean bindIssueAutomatically) {
        // Single pass over stored data only: there is no already-requested check and no network
        // request, so the caller is notified exactly once per service callback.
        IssueServiceListener issueServiceListener = new IssueServiceListener() {

            @Override
            public void onRequestIssueGot(final Issue issue, @Nullable Map<String, Object> requestInfo, final ConnectionError error) {
                // nothing to do here
            }

            @Override
            public void onRequestIssuesGot(final List<Issue> issues, @Nullable Map<String, Object> requestInfo, final ConnectionError error) {
                List<IssueKiosk> issueKiosks = updateAndGetIssueKiosksFromCache(issues, bindIssueAutomatically);
                if (issueManagerRequestListener != null) {
                    if (issueKiosks != null) {
                        issueManagerRequestListener.onRequestIssueKiosksGot(issueKiosks, requestInfo, error);
                    } else {
                        // A null conversion result becomes an empty list, so callers never get a
                        // null list from this path.
                        issueManagerRequestListener.onRequestIssueKiosksGot(new ArrayList<IssueKiosk>(), requestInfo, error);
                    }
                }
            }
        };
        _issueService.getLibraryIssuesWithSearchTerm(searchTerm, issueServiceListener);
    }

    /**
     * Synchronize IssueKiosks from Database to Cache, binding them automatically.
     */
    public void synchroniseIssueKiosksFromDataBase(IssueManagerRequestListener issueManagerRequestListener) {
        // Binding is on; the two-argument version is empty in this class, so the call ends there
        // unless it is overridden. onMemoryUpdateIssue also ends up here.
        synchroniseIssueKiosksFromDataBase(issueManagerRequestListener, true);
    }

    public void retrievedSourcesForIssueGot(@NonNull Issue issue, @NonNull String sourceId, @Nullable KioskKitSourceListener sourceListener) {
        // Passes the request straight to the service; checkSourceAndDownload uses it to get a
        // source URL before downloading.
        _issueService.requestSourceForIssue(issue, sourceId, sourceListener);
    }

    /**
     * Synchronize IssueKiosks from Database to Cache.
     * Does nothing in this implementation.
     * @param bindIssueAutomatically true if you want your issue binded
     */
    public void synchroniseIssueKiosksFromDataBase(IssueManagerRequestListener issueManagerRequestListener, boolean bindIssueAutomatically) {
    }

    /**
     * Save an issue through the issue service
     *
     * @param issue
     * @param keepOldReadValues passed as is to the issue service
     */
    protected void saveIssue(@NonNull Issue issue, boolean keepOldReadValues) {
        // keepOldReadValues is false when launchReader records a new read date, and true after
        // purchases and subscription updates, which only change the acquired and buying state.
        _issueService.saveIssue(issue, keepOldReadValues);
    }

    /**
     * Check the source of the issue.
     * If the source has no url, request it first, then call performDownload.
     *
     * @param issueKiosk
     * @param sourceId
     */
    protected void checkSourceAndDownload(@NonNull IssueKiosk issueKiosk, @NonNull String sourceId) {
        // An unknown source id does nothing: there is no dialog and no listener call.
        SourceKiosk source = issueKiosk.getSourceKiosk(sourceId);
        if (source != null) {
            // A source without a URL cannot be downloaded yet. The UI is locked, the source is
            // fetched, and the download goes on from the callback with the refreshed kiosk.
            if (TextUtils.isEmpty(source.getUrl())) {
                this.performLockUserInterface(true);
                this.retrievedSourcesForIssueGot(issueKiosk, sourceId, new KioskKitSourceListener() {
                    @Override
                    public void onSourceRetrieved(Issue issue, Source source, ConnectionError error) {
                        // The unlock comes before any check, so every callback releases the lock,
                        // including failed ones.
                        performLockUserInterface(false);
                        // Only a NoError result goes on to the download; any other result just
                        // unlocks.
                        if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            // Merging the returned issue into the cached kiosk gives its source
                            // the fetched URL, which performDownload then reads from updatedIssue.
                            IssueKiosk updatedIssue = updateAndGetIssueKioskFromCache(issue, true);
                            if (updatedIssue != null) {
                                performDownload(updatedIssue, sourceId);
                            }
                        }
                    }
                });
            } else {
                performDownload(issueKiosk, sourceId);
            }
        }
    }

    /**
     * Download method. Called by checkSourceAndDownload once the source url is known.
     * Download a zave (zip file), or mark it as complete if already downloaded.
     *
     * @param issueKiosk
     */
    protected void performDownload(@NonNull IssueKiosk issueKiosk, @NonNull String sourceId) {
        // An unknown source id does nothing.
        SourceKiosk source = issueKiosk.getSourceKiosk(sourceId);
        if (source != null) {

            // If there is a hash, store it
            if (!TextUtils.isEmpty(source.getHash())) {
                // The hash is stored per issue and source. onCanceled blanks it for multipart
                // sources, and onExceptionOccurred sets it to null.
                SettingsManager.addIssueHash(_context, issueKiosk.getId(), sourceId, source.getHash());
            }

            ZaveDownloadManager downloadManager = ZaveDownloadManager.getInstance(_context);
            // The zave id built here is the shared key for the download manager, the version
            // preferences, the reader extras and deletion, so all of them must use
            // IssueKioskUtils.getZaveId.
            String zaveId = IssueKioskUtils.getZaveId(issueKiosk, sourceId);
            // The version is saved on every call, including when the zave is already on disk, so
            // read later compares newer server versions against it.
            saveLastVersionNumber(_context, issueKiosk, source);
            // Progress is seeded from the download manager, so a download that already made
            // progress resumes showing its current percentages; observers are notified before
            // getZave so the UI shows the downloading state at once.
            if (!downloadManager.isDownloaded(zaveId)) {
                source.setDownloadStarted(false);
                source.setDownloading(true);
                source.setGlobalDownloadProgress(downloadManager.getGlobalProgress(zaveId));
                source.setFirstPartDownloadProgress(downloadManager.getFirstPartProgress(zaveId));
                performIssueUpdated(issueKiosk);

                // The preview flag is computed from the source type and passed to
                // getTaskInfoDownloader.
                TaskInfo taskInfo = getTaskInfoDownloader(issueKiosk, (issueKiosk.getSourceKiosk(sourceId).getType() == SourceInfo.SourceType.PREVIEW));

                // These ids come back in every download callback; without them onProgressChanged
                // and the rest cannot find the kiosk to update.
                HashMap<String, Object> metadatas = new HashMap<String, Object>();
                metadatas.put(IssueManagerImpl.METADATAS_KEY_ISSUE_ID, issueKiosk.getId());
                metadatas.put(IssueManagerImpl.METADATAS_KEY_SOURCE_ID, sourceId);

                // The source kind chooses multipart or single-part handling; launchReader relies
                // on multipart sources being readable before the whole download ends.
                ZaveDownloadManager.ZaveType type = (source.getKind() == SourceInfo.SourceKind.MULTI_PART) ? ZaveDownloadManager.ZaveType.MULTIPART : ZaveDownloadManager.ZaveType.SINGLEPART;
                downloadManager.getZave(_context, zaveId, source.getUrl(), taskInfo, type, null, null, source.getParts(), metadatas);
            } else {
                // Already on disk: the source is marked complete without any network traffic.
                source.setGlobalDownloadProgress(100);
                source.setFirstPartDownloadProgress(100);
                source.setReadable(true);
                source.setDownloadStarted(false);
                source.setDownloaded(true);
                performIssueUpdated(issueKiosk);
            }
        }
    }

    /**
     * Prepare the reader extras and notify the reader listener
     *
     * @param activity
     */
    private void launchReader(@NonNull Activity activity, @NonNull IssueKiosk issue, @NonNull String sourceId, @Nullable Map<String, Object> readerExtras) {

        // Without a matching source nothing happens, and the reader listener is not called.
        SourceKiosk source = issue.getSourceKiosk(sourceId);
        if (source != null) {

            // A new map is made only when none was given; a caller's map is filled in place.
            if (readerExtras == null) {
                readerExtras = new HashMap<String, Object>();
            }

            //Set date
            if (source.getType() == SourceInfo.SourceType.CONTENT) {
                // Only CONTENT sources are marked as read; previews leave the read state alone.
                // The save passes false, so the new read values replace the stored ones.
                Date date = new Date();
                issue.setReadDate(date);
                issue.setRead(true);

                saveIssue(issue, false);
            }

            boolean isLegacyZaveDownloaded = false;
            String legacyZavePath = null;
            // The legacy id is the bare issue id, plus "-preview" for preview sources; a zave
            // found there takes priority over the current layout.
            if (CHECK_LEGACY_FOLDER) {
                String legacyZaveId = issue.getId() + (issue.getSourceKiosk(sourceId).getType() == SourceInfo.SourceType.PREVIEW ? "-preview" : "");
                legacyZavePath = KioskConstants.buildLegacyIssueFilePath(activity, legacyZaveId);
                isLegacyZaveDownloaded = ZaveDownloadManager.getInstance(activity).isDownloaded(legacyZaveId, legacyZavePath);
            }

            String zaveId = IssueKioskUtils.getZaveId(issue, sourceId);
            // Destination path of the current layout, used when no legacy copy exists.
            String zavePath = ZaveDownloadManager.getInstance(activity).getFinalDestPath(zaveId);
            boolean isAlreadyDownloaded = ZaveDownloadManager.getInstance(activity).isDownloaded(zaveId);
            boolean isAlreadyDownloading = false;
            // A task registered for this zave id means a download is already running.
            if (ZaveDownloadManager.getInstance(activity).getTaskFromZaveId(zaveId) != null) {
                isAlreadyDownloading = true;
            }

            boolean isMultipart = (source.getKind() == SourceInfo.SourceKind.MULTI_PART);

            // a multipart source is read while its remaining parts are downloaded
            if (!isLegacyZaveDownloaded) {
                // A multipart source with no complete copy and no running task gets its download
                // started, so the reader opens while parts arrive. download still checks storage
                // and connectivity and can show an error dialog instead.
                if (isMultipart && !isAlreadyDownloaded && !isAlreadyDownloading){
                    this.download(activity, issue, sourceId);
                }
            }

            // _kkController is inherited; each of its three data sets is added only when non-null,
            // so absent data leaves no key in the map.
            if (_kkController.getEducationData() != null) {
                readerExtras.put(IssueManagerImpl.READER_EXTRA_EDUCATION_DATA, _kkController.getEducationData());
            }

            if (_kkController.getAnnotationData() != null) {
                readerExtras.put(IssueManagerImpl.READER_EXTRA_ANNOTATION_DATA, _kkController.getAnnotationData());
            }

            if (_kkController.getUserData() != null) {
                readerExtras.put(IssueManagerImpl.READER_EXTRA_USER_DATA, _kkController.getUserData());
            }

            // The zave id and the issue are added on every launch that gets this far, overwriting
            // any caller values under the same keys.
            readerExtras.put(IssueManagerImpl.METADATAS_KEY_UNIQUE_ID, zaveId);
            readerExtras.put(IssueManagerImpl.READER_EXTRA_ISSUE_DATA, issue);
            // do not execute if the launching activity is finishing
            if (!activity.isFinishing()) {
                // No reader is opened from a finishing activity. The legacy path is used when a
                // legacy copy was found, the current destination otherwise.
                this.onReaderCalled(activity, issue, sourceId, zaveId, (isLegacyZaveDownloaded) ? legacyZavePath : zavePath, readerExtras);
            }
        }
    }

    /**
     * Open the reader, updating the source first when a newer version is available.
     */
    @Override
    public void read(@NonNull final Activity activity, @NonNull final IssueKiosk issueKiosk, @NonNull final String sourceId, @Nullable Map<String, Object> readerExtras) {
        // A sourceId unknown to the kiosk makes the call do nothing.
        final SourceKiosk source = issueKiosk.getSourceKiosk(sourceId);

        // set if the version you want to read is higher to the stored one
        if (source != null) {
            // -1 means no version was ever saved for this zave, which never counts as an update.
            // Example: saved 3 and source version 4 gives needUpdate; saved -1 gives no update
            // whatever the source version.
            int lastVersion = loadLastVersionNumber(activity, issueKiosk, source);
            boolean needUpdate = (lastVersion != -1) && source.getVersion() > lastVersion;

            // delete data and download new version
            if (needUpdate && source.getKind() == SourceInfo.SourceKind.MULTI_PART && !source.isDownloaded()) {
                // A newer multipart source that is not fully downloaded is deleted and downloaded
                // again without asking, and the reader is not opened here.
                this.deleteZave(issueKiosk, sourceId, new OnDeletedListener() {
                    @Override
                    public void onDeleted() {
                        download(activity, issueKiosk, sourceId);
                    }
                });
                // or show update version dialog
            } else if (needUpdate && Internet.checkInternetConnection(activity)){
                // Any other newer source asks the user first, but only when online; offline, the
                // existing copy is opened.
                showUpdateVersionDialog(activity, issueKiosk, sourceId, readerExtras);
                // or read existing data
            } else {
                // Opens what is on disk or legacy storage; launchReader may still start a
                // multipart download.
                launchReader(activity, issueKiosk, sourceId, readerExtras);
            }
        }
    }

    /**
     * Cancel a source's download
     *
     * @param issue the IssueKiosk of the issue you want to cancel the download.
     */
    @Override
    public void cancelDownload(final @NonNull Context context, final @NonNull IssueKiosk issue, final @Nullable String sourceId) {
        // Falls back to the best CONTENT source when sourceId does not match a source.
        Source source = issue.getSourceKiosk(sourceId);

        if (source == null) {
            source = IssueKioskUtils.getBestSource(context, issue, SourceInfo.SourceType.CONTENT);
        }

        if (source != null) {
            String zaveId = IssueKioskUtils.getZaveId(issue, source.getId());
            // The task lookup is asynchronous; the cancelling flag is set only when a task is
            // found, so a zave with no running download leaves the kiosk unchanged.
            long taskId = ZaveDownloadManager.getInstance(context).getDownloadTaskIdForZaveId(zaveId);

            // A final copy of the id is needed because source is reassigned above and the callback
            // must capture a final value.
            final String sourceIdCopy = source.getId();
            TasksManagerProxy taskManagerProxy = TasksManagerProxy.getInstance(context);
            taskManagerProxy.find(taskId, new TasksManagerProxy.SearchTaskRequestListener() {
                @Override
                public void onTaskRequestReturned(Task<?, ?, ?> res) {
                    if (res != null) {
                        // The head task is cancelled; the final state reset happens later in
                        // onCanceled, through resetDownloadState.
                        res.head().cancel(false);
                        issue.getSourceKiosk(sourceIdCopy).setDownloadCancelling(true);
                        performIssueUpdated(issue);
                    }
                }
            });
        }

    }

    /**
     * Download the source corresponding to a sourceId or the best CONTENT source
     *
     * @param context the context to access download manager and network availability
     * @param issue the IssueKiosk of the issue you want to download
     * @param sourceId an optional custom sourceId to download, can be null.
     */
    @Override
    public void download (final @NonNull Context context, final @NonNull IssueKiosk issue, final @Nullable String sourceId) {

        // Falls back to the best CONTENT source when sourceId is null or does not match.
        Source source = issue.getSourceKiosk(sourceId);

        if (source == null) {
            source = IssueKioskUtils.getBestSource(context, issue, SourceInfo.SourceType.CONTENT);
        }

        if (source != null) {
            boolean isInternetAvailable = Internet.checkInternetConnection(context);
            // Storage counts as available only when external storage reports MEDIA_MOUNTED.
            boolean isSDCardAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            // Storage is checked before connectivity. Each failure shows its own dialog and
            // nothing is downloaded.
            if (isSDCardAvailable) {
                if (isInternetAvailable) {
                    checkSourceAndDownload(issue, source.getId());
                } else {
                    this.onConnectivityAvailable(false);
                }
            } else {
                this.onSDCardAvailable(false);
            }
        }
    }

    /**
     * Buy the issue (use default values of CONTENT, AVEMAG)
     *
     * @param activity the activity to display dialog
     * @param issue the IssueKiosk related to the content recevier to be purchased
     */
    @Override
    public void buy(@NonNull final Activity activity, @NonNull final IssueKiosk issue) {
        // Defaults to a CONTENT source in AVEMAG format.
        buy(activity, issue, SourceInfo.SourceType.CONTENT, SourceInfo.SourceFormatType.AVEMAG);
    }

    /**
     * Buy the issue
     *
     * @param context the context to display dialog
     * @param issue the IssueKiosk related to the content reveiver to be purchased
     * @param sourceType the sourceType purpose (CONTENT or PREVIEW)
     * @param formatType the sourceFormatType related to the reader to be used (AVEMAG, EPUB, PDF, WEBREADER)
     */
    public void buy (@NonNull final Activity context, @NonNull final IssueKiosk issue, @NonNull final SourceInfo.SourceType sourceType, @NonNull final SourceInfo.SourceFormatType formatType) {
        // Passes no per-call listener; the callbacks below check for null before using it.
        buy (context, issue, sourceType, formatType, null);
    }

    /**
     * Buy the issue
     *
     * @param context the context to display dialog
     * @param issue the IssueKiosk related to the content reveiver to be purchased
     * @param sourceType the sourceType purpose (CONTENT or PREVIEW)
     * @param formatType the sourceFormatType related to the reader to be used (AVEMAG, EPUB, PDF, WEBREADER)
     * @param listener an optional custom listener for this call only
     */
    @Override
    public void buy(@NonNull final Activity context, @NonNull final IssueKiosk issue, @NonNull final SourceInfo.SourceType sourceType, @NonNull final SourceInfo.SourceFormatType formatType, @NonNull final KioskKitPurchaseListener listener) {
        // The UI stays locked until onPurchaseSuccess or onPurchaseFailed unlocks it.
        this.performLockUserInterface(true);
        _issueService.buyIssue(context, issue, null, new KioskKitPurchaseListener() {
            @Override
            public void onPurchaseCompleted(final String requestId, final String productId) {
                // delete preview if any
                for (Source source : issue.getSources()) {
                    // Once the full issue is bought, any downloaded preview zave is deleted in the
                    // background.
                    if (source.getType() == SourceInfo.SourceType.PREVIEW) {
                        deleteZave(issue, source.getId(), null);
                    }
                }
                // The cached kiosk is marked acquired and saved before the caller's listener runs,
                // so the listener sees the updated state.
                onPurchaseSuccess(requestId, productId, issue, sourceType, formatType);
                if (listener != null) {
                    listener.onPurchaseCompleted(requestId, productId);
                }
            }

            @Override
            public void onPurchaseFailed(final String requestId, final ConnectionError error, boolean errorMessageAlreadyShown) {
                // The outer method is named explicitly because this anonymous class declares a
                // method with the same name.
                IssueManagerImpl.this.onPurchaseFailed(context, requestId, error, errorMessageAlreadyShown, issue);
                if (listener != null) {
                    listener.onPurchaseFailed(requestId, error, errorMessageAlreadyShown);
                }
            }
        });
    }

    /**
     * Delete the zave of a source, and the legacy zaves of the issue
     * @param issue
     */
    public void deleteZave(@NonNull final IssueKiosk issue, @NonNull final String sourceId, @Nullable final OnDeletedListener onDeletedListener) {
        // The deleting flag is shown before the background work starts, so observers can show the
        // deletion in progress.
        if (issue.getSourceKiosk(sourceId) != null) {
            issue.getSourceKiosk(sourceId).setDeleting(true);
            performIssueUpdated(issue);
        }
        // The directories are removed on a background thread, and the source state is reset in
        // onPostExecute, which AsyncTask runs on the main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                FileUtils.deleteDirectory(ZaveDownloadManager.getInstance(_context).getFinalDestPath(IssueKioskUtils.getZaveId(issue, sourceId)));

                // Both legacy paths of the issue are removed whichever source is being deleted.
                if (CHECK_LEGACY_FOLDER) {
                    FileUtils.deleteDirectory(KioskConstants.buildLegacyIssueFilePath(_context, issue.getId()));
                    FileUtils.deleteDirectory(KioskConstants.buildLegacyIssueFilePath(_context, issue.getId() + "-preview"));
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // The source is reset to not downloaded and not readable, with zero progress,
                // matching what a fresh bindIssue would find.
                if (issue.getSourceKiosk(sourceId) != null) {
                    issue.getSourceKiosk(sourceId).setDownloaded(false);
                    issue.getSourceKiosk(sourceId).setReadable(false);
                    issue.getSourceKiosk(sourceId).setGlobalDownloadProgress(0);
                    issue.getSourceKiosk(sourceId).setFirstPartDownloadProgress(0);
                    issue.getSourceKiosk(sourceId).setDeleting(false);
                }
                // The inherited performZaveDeleted receives the same destination path that was
                // removed.
                performZaveDeleted(ZaveDownloadManager.getInstance(_context).getFinalDestPath(IssueKioskUtils.getZaveId(issue, sourceId)));

                performIssueUpdated(issue);

                // The callback runs last, after the state reset; read and the update dialog use it
                // to start the new download.
                if (onDeletedListener != null) {
                    onDeletedListener.onDeleted();
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Delete the zaves of a list of sources
     *
     * @param sources
     */
    public void deleteZave(@NonNull final List<SourceKiosk> sources, @Nullable final OnDeletedListener onDeletedListener) {
        // A null or empty list does nothing, and its listener is never called.
        if (sources != null && !sources.isEmpty()) {

            for (SourceKiosk currentSource : sources){
                currentSource.setDeleting(true);
                // Notified by id, which looks the kiosk up in the cache.
                performIssueUpdated(currentSource.getIssue().getId());
            }

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    for (SourceKiosk currentSource : sources) {
                        FileUtils.deleteDirectory(ZaveDownloadManager.getInstance(_context).getFinalDestPath(IssueKioskUtils.getZaveId(currentSource.getIssue(), currentSource.getId())));
                        if (CHECK_LEGACY_FOLDER) {
                            FileUtils.deleteDirectory(KioskConstants.buildLegacyIssueFilePath(_context, currentSource.getIssue().getId()));
                            FileUtils.deleteDirectory(KioskConstants.buildLegacyIssueFilePath(_context, currentSource.getIssue().getId() + "-preview"));
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    // Each source is reset the same way as in the single-source deleteZave, and
                    // its issue is notified once per source.
                    for (SourceKiosk currentSource : sources) {
                        currentSource.setDownloaded(false);
                        currentSource.setReadable(false);
                        currentSource.setGlobalDownloadProgress(0);
                        currentSource.setFirstPartDownloadProgress(0);
                        currentSource.setDeleting(false);
                        performIssueUpdated(currentSource.getIssue().getId());
                    }

                    if (onDeletedListener != null) {
                        onDeletedListener.onDeleted();
                    }
                }
            }.execute(null, null, null);
        }
    }

    @Override
    public void deleteZaves (@NonNull IssueKiosk issue) {
        // Each source is deleted in its own background task, with no completion callback.
        for (Source source : issue.getSources()) {
            deleteZave(issue, source.getId(), null);
        }
    }

    @Override
    public void acquiredFromSubscription(@NonNull final IssueKiosk issueKiosk) {
        // Goes straight to the network request, without the stored-data pass, and copies only the
        // acquired flag onto the given kiosk.
        IssueServiceListener issueServiceListener = new IssueServiceListener() {

            @Override
            public void onRequestIssueGot(final Issue issue, @Nullable Map<String, Object> requestInfo, final ConnectionError error) {
                issueKiosk.setAcquired(issue.isAcquired());
                // true keeps the stored read values, since only the acquired state changed.
                saveIssue(issueKiosk, true);
                performIssueUpdated(issueKiosk);
            }

            @Override
            public void onRequestIssuesGot(final List<Issue> issues, @Nullable Map<String, Object> requestInfo, final ConnectionError error) {

            }
        };

        _issueService.requestIssueWithId(issueKiosk.getId(), issueServiceListener);
    }

    /**
     * Stores the version under the zave id with apply, which writes asynchronously; the Source
     * overload below uses the same file and key scheme.
     */
    public static void saveLastVersionNumber(@NonNull Context context, @NonNull Issue issue, @NonNull SourceInfo source) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_LAST_ISSUE_VERSION_NUMBER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(IssueKioskUtils.getZaveId(issue, source.getId()), source.getVersion());
        editor.apply();
    }

    /**
     * -1 is returned when no version was stored for this zave id.
     */
    private static int loadLastVersionNumber(@NonNull Context context, @NonNull Issue issue, @NonNull SourceInfo source) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_LAST_ISSUE_VERSION_NUMBER, Context.MODE_PRIVATE);
        return prefs.getInt(IssueKioskUtils.getZaveId(issue, source.getId()), -1);
    }

    public static void saveLastVersionNumber(@NonNull Context context, @NonNull Issue issue, @NonNull Source source) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_LAST_ISSUE_VERSION_NUMBER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(IssueKioskUtils.getZaveId(issue, source.getId()), source.getVersion());
        editor.apply();
    }

    private static int loadLastVersionNumber(@NonNull Context context, @NonNull Issue issue, @NonNull Source source) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_LAST_ISSUE_VERSION_NUMBER, Context.MODE_PRIVATE);
        return prefs.getInt(IssueKioskUtils.getZaveId(issue, source.getId()), -1);
    }

    /**
     * Show update version dialog
     * @param activity
     * @param issueKiosk
     * @param sourceId
     * @param readerExtras
     */
    protected void showUpdateVersionDialog(@NonNull final Activity activity, @NonNull final IssueKiosk issueKiosk, @NonNull final String sourceId, @Nullable final Map<String, Object> readerExtras) {
        // On confirmation the zave is deleted and downloaded again, without opening the reader; on
        // refusal the existing copy is opened; cancelling the dialog does nothing.
        this.performShowInfoDialog(android.R.drawable.ic_dialog_alert,
                _context.getString(R.string.afdpkw_dialog_title_information),
                 _context.getString(R.string.a_new_version_is_now_available__would_you_like_to_update_it__),
                    // listener to handle dialog return values
                new DialogUtils.SimpleQuestionListener() {
                        // On dialog validation, update
                        @Override
                        public void dialogResponse(final boolean isPositive, final Object tag) {
                            if (isPositive) {
                                deleteZave(issueKiosk, sourceId, new OnDeletedListener() {
                                    @Override
                                    public void onDeleted() {
                                        download(activity, issueKiosk, sourceId);
                                    }
                                });

                                // on refuse directly open reader
                            } else {
                                launchReader(activity, issueKiosk, sourceId, readerExtras);
                            }
                        }

                        @Override
                        public void dialogCancelled(final Object o) {

                        }
                    }
        );
    }

    /**
     * Does nothing in this implementation.
     *
     */
    public void bindResources () {
    }

    /**
     * This method binds the given issues.
     *
     * @param issues The list of issue to bind.
     */
    public void bindIssues(@NonNull List<IssueKiosk> issues) {
        // Binds each kiosk in turn; each one notifies its own observers.
        for (IssueKiosk issue : issues) {
            bindIssue(issue);
        }
    }

    /**
     * This method binds the given issue.
     *
     * @param issue The issue to bind.
     */
    public void bindIssue(@Nullable IssueKiosk issue) {
        if (issue != null) {
            // Every flag is cleared first, then rebuilt from the download manager in order: first
            // part, full zave, running task. Later checks override earlier ones. Example: first
            // part on disk and a task at 40 percent overall gives readable, downloading, global
            // 40, with first-part progress taken from the task.
            Collection<SourceKiosk> sources = issue.getSourcesKiosk().values();
            for (SourceKiosk currentSource : sources) {

                String currentZaveId = IssueKioskUtils.getZaveId(issue, currentSource.getId());

                currentSource.setDownloadStarted(false);
                currentSource.setDownloading(false);
                currentSource.setDownloaded(false);
                currentSource.setDownloadCancelling(false);
                currentSource.setGlobalDownloadProgress(0);
                currentSource.setFirstPartDownloadProgress(0);
                currentSource.setReadable(false);

                // A downloaded first part is enough to read a multipart zave.
                boolean isReadable = ZaveDownloadManager.getInstance(_context).isFirstPartDownloaded(currentZaveId);
                if (isReadable) {
                    currentSource.setFirstPartDownloadProgress(100);
                    currentSource.setReadable(true);
                }

                boolean isDownloaded = ZaveDownloadManager.getInstance(_context).isDownloaded(currentZaveId);
                if (isDownloaded) {
                    currentSource.setDownloaded(true);
                    currentSource.setReadable(true);
                    currentSource.setFirstPartDownloadProgress(100);
                    currentSource.setGlobalDownloadProgress(100);
                }

                // A running task means the download is under way, even when earlier checks found
                // files.
                Task<?, ?, ?> task = ZaveDownloadManager.getInstance(_context).getTaskFromZaveId(currentZaveId);
                if (task != null) {
                    currentSource.setDownloadStarted(true);
                    currentSource.setDownloading(true);
                    currentSource.setDownloadCancelling(false);
                    int taskGlobalProgress = ZaveDownloadManager.getInstance(_context).getGlobalProgress(currentZaveId);

                    // -1 from the download manager becomes 0, so progress never shows a negative
                    // value.
                    if (taskGlobalProgress == -1) {
                        taskGlobalProgress = 0;
                    }

                    currentSource.setGlobalDownloadProgress(taskGlobalProgress);
                    int taskFirstPartProgress = ZaveDownloadManager.getInstance(_context).getFirstPartProgress(currentZaveId);
                    if (taskFirstPartProgress == -1) {
                        taskFirstPartProgress = 0;
                    }

                    currentSource.setFirstPartDownloadProgress(taskFirstPartProgress);
                }
            }

            // The legacy paths are checked only for sources still at zero progress, so a zave
            // found in the current layout or in progress is never overridden.
            if (CHECK_LEGACY_FOLDER) {
                SourceKiosk contentSource = issue.getSourceKiosk(SourceInfo.SourceType.CONTENT);
                SourceKiosk previewSource = issue.getSourceKiosk(SourceInfo.SourceType.PREVIEW);

                if (contentSource != null && contentSource.getGlobalDownloadProgress() == 0) {
                    boolean isDownloaded = ZaveDownloadManager.getInstance(_context).isDownloaded(issue.getId(), KioskConstants.buildLegacyIssueFilePath(_context, issue.getId()));
                    if (isDownloaded) {
                        contentSource.setDownloaded(true);
                        contentSource.setReadable(true);
                        contentSource.setFirstPartDownloadProgress(100);
                        contentSource.setGlobalDownloadProgress(100);
                    }
                }

                if (previewSource != null && previewSource.getGlobalDownloadProgress() == 0) {
                    boolean isDownloaded = ZaveDownloadManager.getInstance(_context).isDownloaded(issue.getId() + "-preview", KioskConstants.buildLegacyIssueFilePath(_context, issue.getId() + "-preview"));
                    if (isDownloaded) {
                        previewSource.setDownloaded(true);
                        previewSource.setReadable(true);
                        previewSource.setFirstPartDownloadProgress(100);
                        previewSource.setGlobalDownloadProgress(100);
                    }
                }
            }

            // Observers are notified once, after all sources are rebuilt.
            this.performIssueUpdated(issue);
        }
    }

    /**
     * Reset download progress
     */
    protected void resetDownloadState (@NonNull IssueKiosk issue, @NonNull String sourceId) {
        // Called after a cancel or an error to put the source back to a resting state.
        SourceKiosk source = issue.getSourceKiosk(sourceId);
        String zaveId = IssueKioskUtils.getZaveId(issue, sourceId);
        if (source != null) {
            source.setDownloadStarted(false);
            source.setDownloading(false);
            source.setDownloadCancelling(false);

            // A multipart source takes its real state from the download manager, so parts already
            // received still count. A single-part source goes back to not downloaded and zero
            // progress.
            if (source.getKind() == SourceInfo.SourceKind.MULTI_PART) {
                source.setGlobalDownloadProgress(ZaveDownloadManager.getInstance(_context).getGlobalProgress(zaveId));
                source.setFirstPartDownloadProgress(ZaveDownloadManager.getInstance(_context).getFirstPartProgress(zaveId));
                source.setDownloaded(ZaveDownloadManager.getInstance(_context).isDownloaded(zaveId));
                source.setReadable(ZaveDownloadManager.getInstance(_context).isFirstPartDownloaded(zaveId));
            } else {
                source.setGlobalDownloadProgress(0);
                source.setFirstPartDownloadProgress(0);
                source.setDownloaded(false);
                source.setReadable(false);
            }
        }

        // Observers are notified even when sourceId matches no source.
        this.performIssueUpdated(issue);
    }

    /**
     * handle purchase success
     */
    protected  void onPurchaseSuccess(String requestId, @NonNull String productId, @NonNull IssueKiosk issue, @NonNull SourceInfo.SourceType sourceType, @NonNull SourceInfo.SourceFormatType formatType) {
        // The cached instance is updated, so every holder of that kiosk sees the change.
        IssueKiosk issueKiosk = getIssueKioskFromCache(issue.getId());
        this.performLockUserInterface(false);
        if (issueKiosk != null) {
            issueKiosk.setBuying(false);
            // Saved keeping the old read values, since only purchase state changed.
            issueKiosk.setAcquired(true);

            saveIssue(issueKiosk, true);
            performIssueUpdated(issueKiosk);
        }
    }

    /**
     * Handle purchase failure
     * @param activity
     * @param requestId
     * @param error
     * @param errorMessageAlreadyShown
     * @param issue
     */
    protected void onPurchaseFailed(@NonNull final Activity activity, final String requestId, final ConnectionError error, final boolean errorMessageAlreadyShown, final IssueKiosk issue) {
        // Unlocks first, so every failure path releases the lock set in buy.
        this.performLockUserInterface(false);
        IssueKiosk issueKiosk = (issue != null) ? getIssueKioskFromCache(issue.getId()) : null;
        if (issueKiosk != null) {
            issueKiosk.setBuying(false);
            saveIssue(issueKiosk, true);
        }
        // ConsumableAlreadyBoughtError offers a retry dialog, but only when no message was shown
        // yet and the activity is still alive; yes calls buy again with the default source and
        // format types.
        if (error.getType() == ConnectionError.ConnectionErrorType.ConsumableAlreadyBoughtError && issue != null && !errorMessageAlreadyShown && !activity.isFinishing()) {
            String title = activity.getString(R.string.error);
            String question = activity.getString(R.string.an_error_occurred_during_google_play_startup__do_you_want_to_retry_);
            String yes = activity.getString(android.R.string.yes);
            String no = activity.getString(android.R.string.no);
            DialogUtils.showSimpleQuestionDial(activity, R.style.ThemeLightAlertDialog, 0, title, question, yes, no, new DialogUtils.SimpleQuestionListener() {
                @Override
                public void dialogResponse(final boolean isPositive, final Object tag) {
                    if (isPositive) {
                        buy(activity, issue);
                    }
                }

                @Override
                public void dialogCancelled(final Object tag) {

                }
            }, null);
        } else if (error.getType() == ConnectionError.ConnectionErrorType.IssueAlreadyBoughtError) {

            // IssueAlreadyBoughtError locks the UI during a restore. When it finishes, the UI is
            // unlocked and the library is fetched again with no listener, to refresh the cached
            // kiosks.
            this.performLockUserInterface(true);
            RestoreManager.getInstance(activity).startRestore(activity, activity.getString(R.string.afdpkw_restore_issue_already_bought, RestoreManager.getInstance(activity).getMarketName()), new RestoreManager.RestoreListener() {
                @Override
                public void onRestoreFinished() {
                    performLockUserInterface(false);
                    retrieveIssueInLibrary(null);
                }
            });
        }
    }

    @Override
    public void onFirstPartCompleted(String id, HashMap<String, Object> metadatas, boolean hasMultiplePart) {

        // Missing metadata gives empty ids, which match no cached kiosk, so nothing is updated.
        String issueId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_ISSUE_ID, "");
        String sourceId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_SOURCE_ID, "");

        IssueKiosk issue = getIssueKioskFromCache(issueId);
        if (issue != null) {
            SourceKiosk source = issue.getSourceKiosk(sourceId);
            if (source != null) {
                source.setReadable(true);
                source.setFirstPartDownloadProgress(100);
            }
        }

        // performIssueUpdated ignores null, so an unknown issue is skipped silently.
        this.performIssueUpdated(issue);
    }

    @Override
    public void onProgressChanged(String id, HashMap<String, Object> metadatas, int globalDownloadProgress, int firstPartDownloadProgress) {

        String issueId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_ISSUE_ID, "");
        String sourceId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_SOURCE_ID, "");

        IssueKiosk issue = getIssueKioskFromCache(issueId);
        if (issue != null) {
            SourceKiosk source = issue.getSourceKiosk(sourceId);
            if (source != null) {
                // A progress event marks the download as started and running, in case those flags
                // were not set yet.
                source.setDownloadStarted(true);
                source.setDownloading(true);
                source.setFirstPartDownloadProgress(firstPartDownloadProgress);
                source.setGlobalDownloadProgress(globalDownloadProgress);
            }
        }

        this.performIssueUpdated(issue);
    }

    @Override
    public void onCanceled(String id, HashMap<String, Object> metadatas) {

        String issueId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_ISSUE_ID, "");
        String sourceId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_SOURCE_ID, "");

        IssueKiosk issue = getIssueKioskFromCache(issueId);
        if (issue != null) {

            // clear hash if multi part
            if (issue.getSourceKiosk(sourceId).getKind() == SourceInfo.SourceKind.MULTI_PART) {
                // A cancelled multipart download has its stored hash blanked.
                SettingsManager.addIssueHash(_context, issueId, sourceId, "");
            }
        }

        if (issue != null) {
            // Restores a resting state; for multipart sources, the parts already received are kept
            // in the progress values.
            resetDownloadState(issue, sourceId);
        }
    }

    @Override
    public void onCompleted(String id, HashMap<String, Object> metadatas) {

        String issueId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_ISSUE_ID, "");
        String sourceId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_SOURCE_ID, "");

        IssueKiosk issue = getIssueKioskFromCache(issueId);
        if (issue != null) {
            SourceKiosk source = issue.getSourceKiosk(sourceId);
            // The whole zave is present: the source is marked downloaded and readable with full
            // progress.
            if (source != null) {
                source.setDownloadStarted(false);
                source.setDownloading(false);
                source.setDownloadCancelling(false);
                source.setFirstPartDownloadProgress(100);
                source.setGlobalDownloadProgress(100);
                source.setDownloaded(true);
                source.setReadable(true);
            }
        }

        this.performIssueUpdated(issue);
    }

    @Override
    public void onExceptionOccurred(String id, HashMap<String, Object> metadatas, Exception ex) {

        String issueId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_ISSUE_ID, "");
        String sourceId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_SOURCE_ID, "");

        IssueKiosk issue = getIssueKioskFromCache(issueId);
        if (issue != null) {
            // The stored hash is set to null, and the source state is reset from the download
            // manager.
            SettingsManager.addIssueHash(_context, issueId, sourceId, null);
            resetDownloadState(issue, sourceId);
        }

        // A cancellation surfaces as a CancellationException and is not reported. Any other
        // exception reaches listeners as an IssueNotFoundError.
        if (ex != null && !(ex instanceof CancellationException)) {
            ConnectionError error = ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.IssueNotFoundError);
            performIssuesErrorOccurred(error);
        }
    }

    @Override
    public void onMemoryUpdateIssue (){
        // Memory updates trigger a database sync with no listener; this class's sync does nothing.
        synchroniseIssueKiosksFromDataBase(null);
    }

    /**
     * Notify the observers of the issue
     *
     * @param issue
     */
    protected void performIssueUpdated(@NonNull IssueKiosk issue) {
        // A null check is kept despite the annotation, because callbacks pass the result of a
        // cache lookup here.
        if (issue != null) {
            issue.notifyObservers();
        }
    }


    protected void performIssueUpdated(@NonNull String issueID) {
        // Looks the kiosk up by id in the cache before notifying.
        getIssueKioskFromCache(issueID).notifyObservers();
    }

    @Override
    public void addIssueManagerListener(IssueManagerListener listener) {
        // addIfAbsent keeps each listener once; the copy-on-write list lets a listener remove
        // itself while notifications iterate.
        _issueManagerListeners.addIfAbsent(listener);
    }

    @Override
    public void removeIssueManagerListener(IssueManagerListener listener) {
        _issueManagerListeners.remove(listener);
    }

    /**
     * Call the onIssuesErrorOccurred method of the listeners
     *
     * @param error
     */
    protected void performIssuesErrorOccurred(ConnectionError error) {
        // Iterates over a snapshot, so listeners added during the loop are not called this time.
        for (IssueManagerListener listener : _issueManagerListeners) {
            listener.onIssuesErrorOccurred(error);
        }
    }

    /**
     * Call the onLockUserInterface method of the listeners
     *
     * @param lock
     */
    protected void performLockUserInterface(boolean lock) {
        for (IssueManagerListener listener : _issueManagerListeners) {
            listener.onLockUserInterface(lock);
        }
    }

    /**
     * Each receiver is registered only when its flag shows it is not already registered.
     */
    private void registerBroadcastReceivers() {
        if (!_registerSDCard) {
            registerSDReceiver();
        }

        if (!_registerConnectivity) {
            registerConnectivityReceiver();
        }
    }

    /**
     * Unregister the SD card and connectivity receivers
     */
    protected void unregisterBroadcastReceivers() {
        unregisterSDCardReceiver();
        unregisterConnectivityReceiver();
    }

    //#################################################################
    //region BROADCAST RECEIVERS
    //#################################################################
    /**
     * Show a dialog when there is no internet connection
     *
     * @param isInternetAvailable true if there's an internet connection
     */
    protected void onConnectivityAvailable(boolean isInternetAvailable) {
        // Only the unavailable case shows a dialog; true does nothing.
        if (!isInternetAvailable) {
            this.performShowInfoDialog(android.R.drawable.ic_dialog_alert,
                _context.getResources().getString(R.string.no_connection),
                _context.getResources().getString(R.string.no_network__please_try_again),
                null);
        }
    }

    private void registerConnectivityReceiver() {
        // The flag is set before registering, so it stays true even when registerReceiver throws
        // and the error is only logged.
        if (!_registerConnectivity) {
            this._registerConnectivity = true;
            //Connectivity
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            //Register connectivity receiver
            try {
                this._context.registerReceiver(_connectivityReceiver, intentFilter);
            } catch (IllegalArgumentException e) {
                Log.e("IllegalArgumentException", e.toString());
            }
        }
    }

    private void unregisterConnectivityReceiver() {
        // Flag and field are cleared only after a successful unregister; on
        // IllegalArgumentException both stay as they were.
        if (_connectivityReceiver != null && _registerConnectivity) {
            try {
                this._context.unregisterReceiver(_connectivityReceiver);
                _registerConnectivity = false;
                _connectivityReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("IllegalArgumentException", e.toString());
            }
        }
    }

    /**
     * Show an error dialog when the SD card is not available
     *
     * @param isSDCardAvailable true if the SDCard stores are available
     */
    protected void onSDCardAvailable(boolean isSDCardAvailable) {
        // Only the unavailable case shows a dialog.
        if (!isSDCardAvailable) {
            performShowInfoDialog(android.R.drawable.ic_dialog_alert,
                _context.getString(R.string.error),
                _context.getString(android.R.string.no),
                null);
        }
    }

    private void registerSDReceiver() {
        // The receiver is created on first registration and reacts to nothing; it exists to be
        // registered for the media actions below.
        if (_sdCardReceiver == null) {
            _sdCardReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                }
            };
        }
        if (!_registerSDCard) {
            this._registerSDCard = true;
            //SdCard
            IntentFilter ejectFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            ejectFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            ejectFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            // Media mount and eject broadcasts carry file-scheme data, and a filter without a data
            // scheme would not match them.
            ejectFilter.addDataScheme("file");
            //Register eject receiver
            try {
                this._context.registerReceiver(_sdCardReceiver, ejectFilter);
            } catch (IllegalArgumentException e) {
                Log.e("IllegalArgumentException", e.toString());
            }
        }
    }

    private void unregisterSDCardReceiver() {
        // Same rule as the connectivity receiver: flag and field are cleared only on a successful
        // unregister.
        if (_sdCardReceiver != null && _registerSDCard) {
            try {
                this._context.unregisterReceiver(_sdCardReceiver);
                _registerSDCard = false;
                _sdCardReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("IllegalArgumentException", e.toString());
            }
        }
    }

    @Override
    public void invalidateRequestCache() {
        // Clears the service's record of requests already made, so the next retrievals send their
        // network request again.
        _issueService.invalidateRequestCache();
    }

    @Override
    public void invalidateQueriesCache(){
        _issueService.invalidateQueriesCache();
    }

    @Override
    public void invalidateCaches() {
        // Clears both service caches, the request cache first.
        invalidateRequestCache();
        invalidateQueriesCache();
    }

    @Override
    public void setReadDialogListener(KioskDialogListener kioskDialogListener) {
        // Same effect as setKioskDialogListener, exposed under the interface's name.
        setKioskDialogListener(kioskDialogListener);
    }

    /**
     * Listener notified of errors and user interface locks
     */
    public interface IssueManagerListener {

        /**
         * Called when an error occurred on issues
         *
         * @param connectionError
         */
        public void onIssuesErrorOccurred(ConnectionError connectionError);

        /**
         * Called when the  UI has to be locked during an operation
         *
         * @param lock True if the UI should be locked, false otherwise.
         */
        public void onLockUserInterface(boolean lock);
    }

    /**
     * Called when an zave (source) is deleted
     */
    public interface OnDeletedListener {
        /**
         * Called on the main thread after the zave files are removed and the source state is
         * reset.
         */
        public void onDeleted();
    }

    /**
     * Listener called when the reader is called
     */
    public interface OnReaderCalledListener {
        /**
         * callback called when the reader is called
         * @param activity the current application activity
         * @param issue the current IssueKiosk
         * @param sourceId the sourceId of the source selected to be open in the reader
         * @param uniqueId the uniqueId of the file to be open in the reader
         * @param zavePath the data zave path to find the file in the user application data directory
         * @param readerExtras the extra user data to be pushed to the open reader
         */
        public void onReaderCalled (Activity activity, IssueKiosk issue, String sourceId, String uniqueId, String zavePath, Map<String, Object> readerExtras);
    }
}
