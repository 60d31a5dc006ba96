/*
 * Keeps kiosk issue lists for one selected title or for all titles, fetching them through
 * _kkController and merging them into the shared _issuesList sorted newest first. Requests are
 * throttled per key in _lastRequests, which stores the uptime of the last request and is reset to
 * 0 to force a refetch; needUpdate checks it against a 15 minute window. Network results arrive
 * through _kioskKitIssuesListener, are turned into IssueKiosk objects off the main thread while
 * reusing objects already in _issuesList, and are stored per title in _issuePerTitle before
 * syncAllIssueList rebuilds the merged list. checkUpdateFinished reports completion and releases
 * the TouchLocker once the relevant key has a stamp.
 */
package com.ralvavan.afdptemplatemodule.issue;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ralvavan.afdptemplatemodule.utils.KioskUtils;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.issues.IssueController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory;
import com.ralvavan.dp.kioskwidgets.utils.TouchLocker;
import com.ralvavan.tasks.TaskInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * IssueController simple filling the list of issues.
 */
@Deprecated
public class AllIssuesController extends IssueController {

    /**
     * Null means all titles; updateIssues, getIssues and getCurrentTitleId all branch on it.
     */
    private Title _currentTitle;
    private TaskInfoPushFactory _taskInfoPushFactory;
    /**
     * Key in _issuePerTitle for the list built while no title is selected; syncAllIssueList
     * prefers it over the per-title lists when it is non-empty.
     */
    private static final String ALL_ISSUE_CACHE_ID = "ALL_ISSUE_CACHE_ID";
    /**
     * 15 minutes, 900,000 ms: the minimum gap per key between two requests.
     */
    private static final long DELAY_BETWEEN_TWO_REQUESTS_IN_MS = 15 * 60 * 1000;
    /**
     * Serves both as the throttle stamp for library requests and as the _issuePerTitle slot for
     * the library list, which syncAllIssueList leaves out of the merge.
     */
    private static final String LIBRARY_CACHE_ID = "LIBRARY_CACHE_ID";

    public AllIssuesController(Context context){
        super(context);
    }
    @Override
    public void initialize(Context context, IssueControllerListener listener, KioskDialogListener kioskDialogListener) {
        initialize(context, listener, false, kioskDialogListener);
    }

    /**
     * Titles are loaded only if none are cached yet, and the first one is selected only when asked
     * and when any exist; both happen before super.initialize runs.
     */
    public void initialize(Context context, IssueControllerListener listener, boolean selectFirstTitle, KioskDialogListener kioskDialogListener) {
        if (_titles.isEmpty()) {
            _titles = _kkController.getTitles();
        }
        if (selectFirstTitle && !_titles.isEmpty()) {
            _currentTitle = _titles.get(0);
        }

        super.initialize(context, listener, kioskDialogListener);
    }


    @Override
    protected void updateIssues() {

        // A selected title refreshes just that title; otherwise every known title is checked
        // against the throttle.
        if (_currentTitle != null) {
            updateIssues(_currentTitle.getId());
        } else {
            updateIssuesForTitles(_titles);
        }
    }

    @Override
    protected List<Issue> getIssues() {
        if (_currentTitle != null) {
            return _kkController.getIssueForTitleWithId(_currentTitle.getId());
        } else {
            return _kkController.getAllIssues();
        }
    }
    protected List<Issue> getIssuesInLibrary() {
        return _kkController.getInLibraryIssues();
    }

    /**
     * Calls the Title overload for each title whose id matches; an unknown id leaves the selection
     * and the lists untouched.
     */
    public void setSelectedTitle(final String titleId) {
        for (Title currentTitle : _titles) {
            if (currentTitle.getId().equals(titleId)) {
                setSelectedTitle(currentTitle);
            }
        }

    }


    /**
     * Passing null switches back to all titles; the refresh still goes through needUpdate, so a
     * title requested within the last 15 minutes is not requested again.
     */
    public void setSelectedTitle(final Title title) {
        _currentTitle = title;
        updateIssues();
    }

    @Override
    public void onReaderCalled(Activity activity, IssueKiosk issue, String sourceId, String uniqueID, String zavePath, Map<String, Object> readerExtras) {
        KioskUtils.startReader(activity, issue, sourceId, uniqueID, zavePath, readerExtras);
    }

    public void setTaskInfoPushFactory (TaskInfoPushFactory taskInfoFactory)
    {
        _taskInfoPushFactory = taskInfoFactory;
    }

    @Override
    protected TaskInfo getTaskInfoDownloader(IssueKiosk issue, boolean isPreviewDownload) {

        // Null when no push factory was set; isPreviewDownload plays no part in the result.
        return _taskInfoPushFactory != null ? _taskInfoPushFactory.getTaskInfo(issue, _context) : null;
    }

    @Override
    public void onLoginCompleted(KioskKitController kioskKitController) {
        // Login resets every stamp so the following needUpdate checks let requests through.
        forceUpdate();
    }


    /**
     * Loops over the _titles field. The stamp is written before the request goes out, so another
     * call inside the window skips this title even if its response has not arrived yet.
     */
    private void updateIssuesForTitles(final Collection<Title> titles) {
        AtomicInteger processGoing = new AtomicInteger(titles.size());
        for (Title title : _titles) {
            String titleId = title.getId();
            if (needUpdate(titleId)) {
                _lastRequests.put(titleId, SystemClock.uptimeMillis());
                _kkController.requestIssuesForTitleWithId(titleId, _kioskKitIssuesListener, false);
            } else {
               // A throttled title already has a stamp, so this reports completion at once.
               checkUpdateFinished(titleId);
            }
        }
    }

    private void updateIssues(final String titleId) {
        Log.d("IssueController", "update asked (" + titleId + ") titles)");


        if (needUpdate(titleId)) {
            _lastRequests.put(titleId, SystemClock.uptimeMillis());
            // Uses the same listener as the multi-title path, which stores the result under this
            // title id.
            _kkController.requestIssuesForTitleWithId(titleId, _kioskKitIssuesListener);
        } else {
            checkUpdateFinished(titleId);
        }

    }
    /**
     * limit and offset are passed to requestUserLibrary unchanged; getIssuesForLibrary passes -1
     * for both.
     */
    public void updateIssuesForLibrary(int limit, int offset) {

        Log.d("IssueController", "update updateIssuesForLibrary asked (" + LIBRARY_CACHE_ID + ") titles)");
        // The library stamp is set to the current uptime, and checkUpdateFinished runs at once
        // without waiting for the response. Further calls inside the 900,000 ms window are skipped.
        if (needUpdate(LIBRARY_CACHE_ID)) {
            _kkController.requestUserLibrary(limit, offset);
            _lastRequests.put(LIBRARY_CACHE_ID, SystemClock.uptimeMillis());
            checkUpdateFinished(LIBRARY_CACHE_ID);
        } else {
            checkUpdateFinished(LIBRARY_CACHE_ID);
        }
    }

    /**
     * Result handler for per-title requests: a real error resets the title's stamp to 0 and
     * reports it, while success or an empty result is converted in an AsyncTask.
     */
    KioskKitIssuesListener _kioskKitIssuesListener = new KioskKitIssuesListener() {
        @Override
        public void onIssuesUpdated(Title title, List<Issue> issues, ConnectionError error) {


            final String titleId = title.getId();
            if (error.getType() != ConnectionError.ConnectionErrorType.NoError && error.getType() != ConnectionError.ConnectionErrorType.NoIssuesError){
                // needUpdate subtracts this 0 from the current uptime, so a retry is allowed once
                // uptime reaches 900,000 ms.
                _lastRequests.put(titleId, 0L);
                performIssuesErrorOccurred(error);
            } else {
                new AsyncTask<Void, Void, Boolean>() {

                    List<IssueKiosk> _builtIssues;

                    @Override
                    protected Boolean doInBackground(Void... params) {

                        if (error.getType() == ConnectionError.ConnectionErrorType.NoError || error.getType() == ConnectionError.ConnectionErrorType.NoIssuesError) {

                            List<IssueKiosk> issuesFromDB = new ArrayList<>();
                            for (Issue issue : issues){
                                // An issue already in _issuesList is reused as the same object;
                                // unlike updateIssuesKioskFromDB, this path does not refresh it
                                // with updateFromIssue.
                                IssueKiosk issueKiosk = getIssueKioskFromCache(issue.getId());
                                if (issueKiosk == null) {
                                    issueKiosk = new IssueKiosk(issue);
                                    issuesFromDB.add(issueKiosk);
                                } else {
                                    issuesFromDB.add(issueKiosk);
                                }
                                bindIssue(issueKiosk);
                            }

                            if (issuesFromDB != null) {
                                _builtIssues = issuesFromDB;
                            }
                        }
                            return null;
                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        super.onPostExecute(aBoolean);
                        Log.d("IssueController", "update ended (" + titleId + ") " + (issues == null ? "null" : issues.size()));

                        if (_builtIssues != null) {
                            _issuePerTitle.put(titleId, _builtIssues);
                            syncAllIssueList();
                        }

                        // Stamped again with the completion time, so the 15 minute window counts
                        // from when the data arrived.
                        _lastRequests.put(titleId, SystemClock.uptimeMillis());

                       performIssuesUpdated();

                    }

                }.execute();
            }

            // Runs right after the task is scheduled, not when it finishes, so onIssueListUpdated
            // and the touch unlock can come before the new list is stored; in the error branch the
            // key exists because a 0 stamp was just written.
            checkUpdateFinished(titleId);
        }

    };

    /**
     * Having a key means a request was made for it, whatever the value; the value is the uptime
     * stamp needUpdate compares, with 0 meaning stale.
     */
    private HashMap<String, Long> _lastRequests = new HashMap<>();
    /**
     * Lists per title id plus ALL_ISSUE_CACHE_ID and LIBRARY_CACHE_ID, merged into _issuesList by
     * syncAllIssueList.
     */
    private Map<String, List<IssueKiosk>> _issuePerTitle = new HashMap<>();
    /**
     * Empty until initialize or getTitles fills it from _kkController.
     */
    private List<Title> _titles = new ArrayList<>();


    /**
     * Rebuilds lists from local data off the main thread. Cached instances are updated in place,
     * lists are sorted newest first. Back on the main thread, results are stored under the current
     * title key and LIBRARY_CACHE_ID, then the callback and observers run.
     */
    @Override
    protected void updateIssuesKioskFromDB(@Nullable final IssueController.OnIssuesUpdated onIssuesUpdatedCallback) {

        new AsyncTask<Void, Void, Boolean>() {

            String _currentTitleId;
            List<IssueKiosk> issuesList = new ArrayList<>();
            List<IssueKiosk> _issueInLibrary = new ArrayList<>();


            @Override
            protected Boolean doInBackground(Void... p_issues) {

                List<IssueKiosk> issuesFromDB = new ArrayList<>();
                long startTime = SystemClock.uptimeMillis();
                List<Issue> issues = getIssues();
                List<Issue> issuesInLibrary = getIssuesInLibrary();

                // Captured here and used in onPostExecute as the storage key; with no title
                // selected it is ALL_ISSUE_CACHE_ID, which syncAllIssueList then prefers.
                _currentTitleId = getCurrentTitleId();


                long startBind;
                long startIssueLoop = SystemClock.uptimeMillis();
                long endTime;
                startBind = SystemClock.uptimeMillis();

                for (Issue currentIssue : issues) {
                    IssueKiosk issueKiosk = getIssueKioskFromCache(currentIssue.getId());

                    if (issueKiosk == null) {
                        issueKiosk = new IssueKiosk(currentIssue);

                        issuesFromDB.add(issueKiosk);
                    } else {

                        // Updating the cached object in place keeps every reference to it current;
                        // notifyObservers in onPostExecute tells its observers.
                        issueKiosk.updateFromIssue(currentIssue);
                        issuesFromDB.add(issueKiosk);
                    }
                    bindIssue(issueKiosk);
                }

                // An issue already in _issuesList is the same object in both the title list and
                // the library list.
                for (Issue currentIssue : issuesInLibrary) {
                    IssueKiosk issueKiosk = getIssueKioskFromCache(currentIssue.getId());

                    if (issueKiosk == null) {
                        issueKiosk = new IssueKiosk(currentIssue);

                        _issueInLibrary.add(issueKiosk);
                    } else {

                        issueKiosk.updateFromIssue(currentIssue);
                        _issueInLibrary.add(issueKiosk);
                    }
                    bindIssue(issueKiosk);
                }

                if(issuesFromDB.size() != 0)
                    issuesList.addAll(issuesFromDB);

                endTime = SystemClock.uptimeMillis();
                sortIssueList(issuesList);
                sortIssueList(_issueInLibrary);

                Log.e("IssueController", "updateIssuesKioskFromDB " + (endTime - startTime) + "ms" + " (retreiving took " + (startIssueLoop - startTime) + "ms, " +
                        "creation took " + (startBind - startIssueLoop) + "ms, " +
                        " binding took " + (endTime - startBind) + "ms)" + "issues retreived :" + issuesList.size());
                return null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // Both keys are overwritten on every run, so an empty result replaces the old list
                // with an empty one.
                _issuePerTitle.put(_currentTitleId, issuesList);
                _issuePerTitle.put(LIBRARY_CACHE_ID, _issueInLibrary);
                syncAllIssueList();
                if (onIssuesUpdatedCallback != null) {
                    onIssuesUpdatedCallback.onIssuesUpdated(_issuesList);
                }
                // Observers are notified only after the merge, so they read the rebuilt
                // _issuesList.
                for (IssueKiosk currentIssue: _issuesList) {
                    currentIssue.notifyObservers();
                }
                performIssuesUpdated();
            }
        }.execute();
    }

    @Nullable
    public List<IssueKiosk> getIssuesForTitle(String titleId) {
        // Returns the stored list itself, not a copy; a miss starts a request and returns null, so
        // callers must ask again after the update.
        if (_issuePerTitle.containsKey(titleId)) {
            return _issuePerTitle.get(titleId);
        } else {
            updateIssues(titleId);
            return null;
        }
    }

    public List<IssueKiosk> getIssuesForLibrary() {
        // Within this class, only updateIssuesKioskFromDB writes the library slot, so after a miss
        // this keeps returning null until that method has run.
        if (_issuePerTitle.containsKey(LIBRARY_CACHE_ID)) {
            return _issuePerTitle.get(LIBRARY_CACHE_ID);
        } else {
            updateIssuesForLibrary(-1, -1);
            return null;
        }
    }

    private void checkUpdateFinished() {
        if (hadEveryRequestBeenPerformed()) {
            onIssueListUpdated(null);
            TouchLocker.getInstance().unlock();
        }
    }

    /**
     * Fires completion and unlocks touch whenever the key has any stamp, without waiting for a
     * response.
     */
    private void checkUpdateFinished(String titleId) {
        if (hadEveryRequestBeenPerformed(titleId)) {
            onIssueListUpdated(null);
            TouchLocker.getInstance().unlock();
        }
    }


    public boolean hadEveryRequestBeenPerformed(String titleId) {
        return _lastRequests.containsKey(titleId) ? true : false;
    }

    /**
     * True only if every title in _titles has a stamp; an empty _titles gives true.
     */
    public boolean hadEveryRequestBeenPerformed() {
        boolean result = true;
        for (Title current : _titles) {
            if (!_lastRequests.containsKey(current.getId())) {
                result = false;
            }
        }
        return result;
    }

    public void forceUpdate() {
        // Stamps are set to 0 rather than removed, so hadEveryRequestBeenPerformed still counts
        // them; putting existing keys leaves the map's structure unchanged, so writing while
        // iterating keySet does not throw.
        for (String titleId : _lastRequests.keySet()) {
            _lastRequests.put(titleId, 0L);
        }
        updateIssues();
    }

    /**
     * Method to obtain the issues acquired by the user.
     *
     * @return        List of IssueKiosk acquired.
     */
    @NonNull
    public List<IssueKiosk> getLibraryIssues() {
        // Filters the merged _issuesList into a new list on each call, keeping its newest-first
        // order.
        List<IssueKiosk> libraryList = new ArrayList<>();
        for (IssueKiosk issue : _issuesList) {
            if (issue.isAcquired()) {
                libraryList.add(issue);
            }
        }

        return libraryList;
    }

    /**
     * Method to obtain the issues displayed in the market.
     *
     * @return        List of IssueKiosk in the market.
     */
    @NonNull
    public List<IssueKiosk> getMarketIssues() {
        // The availability filter is independent of the acquired filter, so one issue may appear
        // in both results.
        List<IssueKiosk> market = new ArrayList<>();
        for (IssueKiosk issue : _issuesList) {
            if (issue.isAvailable()) {
                market.add(issue);
            }
        }

        return market;
    }

    /**
     * Determine if an update must be done.
     * This check the last update of the issues matching this titleId.
     *
     * @param titleId Id of the title.
     * @return True if a request can be done, otherwise, false.
     */
    private boolean needUpdate(@NonNull String titleId) {

        // A missing key always allows a request. Example: a stamp of 1,000,000 at uptime 1,500,000
        // is a gap of 500,000, under 900,000, so false; at uptime 1,900,000 the gap equals 900,000
        // and the result is true.
        boolean res = true;
        if (_lastRequests.containsKey(titleId)) {
            if (SystemClock.uptimeMillis() - _lastRequests.get(titleId) < DELAY_BETWEEN_TWO_REQUESTS_IN_MS) {
                Log.w("IssueController", "Doesn't need update, request already made " + (SystemClock.uptimeMillis() - _lastRequests.get(titleId)) + "ms ago.");
                res = false;
            } else{
                Log.w("IssueController", "need update, request already made " + (SystemClock.uptimeMillis() - _lastRequests.get(titleId)) + "ms ago.");
            }
        }
        Log.w("IssueController", "need update, request already made " + 0 + " ms ago.");
        return res;
    }

    public List<Title> getTitles() {
        // An empty list from _kkController is cached too, so each call queries again until titles
        // exist.
        if (!_titles.isEmpty()) {
            return _titles;
        } else {
            List<Title> titles = _kkController.getTitles();
            _titles = titles;
            return titles;
        }
    }

    public String getCurrentTitleId(){
        return _currentTitle != null ? _currentTitle.getId() : ALL_ISSUE_CACHE_ID;
    }
    public Title getCurrentTitle(){
        return _currentTitle;
    }

    /**
     * Linear scan over a copy of _issuesList taken at call time; when ids repeat, the last match
     * wins. It is also called from doInBackground.
     */
    private IssueKiosk getIssueKioskFromCache(String issueID) {
        IssueKiosk result = null;
        List<IssueKiosk> list = new ArrayList<IssueKiosk>(_issuesList);
        for (IssueKiosk current : list) {

            if (current.getId().equals(issueID)) {
                result = current;
            }
        }
        return result;

    }
    private void syncAllIssueList() {
        _issuesList.clear();
        // A non-empty all-titles list replaces everything; otherwise every per-title list except
        // the library is appended, with no removal of duplicates. Example: all-titles holding 10
        // and titleA holding 3 gives 10; with all-titles empty, titleA 3 plus titleB 4 gives 7.
        if (_issuePerTitle.containsKey(ALL_ISSUE_CACHE_ID) && _issuePerTitle.get(ALL_ISSUE_CACHE_ID) != null && !_issuePerTitle.get(ALL_ISSUE_CACHE_ID).isEmpty()) {
            _issuesList.addAll(_issuePerTitle.get(ALL_ISSUE_CACHE_ID));

        } else {

            for (String key : _issuePerTitle.keySet()) {
                if(key.equals(LIBRARY_CACHE_ID))
                    continue;

                _issuesList.addAll(_issuePerTitle.get(key));
            }

        }
        sortIssueList(_issuesList);
    }

    /**
     * Sorts in place by publication date, later dates first, because rhs is compared to lhs.
     */
    public void sortIssueList(List<IssueKiosk> issues) {
        Collections.sort(issues, new Comparator<IssueKiosk>() {
            @Override
            public int compare(IssueKiosk lhs, IssueKiosk rhs) {
                return rhs.getPublicationDate().compareTo(lhs.getPublicationDate());
            }
        });
    }
}
