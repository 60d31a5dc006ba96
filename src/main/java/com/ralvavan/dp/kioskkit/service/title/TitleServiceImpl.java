package com.ralvavan.dp.kioskkit.service.title;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoriesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSearchListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitleListener;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.comparator.ComparatorCriteria;
import com.ralvavan.dp.kioskkit.model.comparator.ComparatorUtil;
import com.ralvavan.dp.kioskkit.model.comparator.TitleComparator;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;
import com.ralvavan.dp.kioskkit.service.title.listener.TitleServiceListener;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.cache.CacheRequestTimer;
import com.ralvavan.utils.cache.CacheService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves titles from the local database (get methods) and from the Kiosk (request methods), and
 * merges identical concurrent calls. Each call is keyed by getTaskId, and its listener joins the
 * list for that key. Work starts only if no task with that key is running. When the task ends,
 * every listener in the list is called once, then the list and the running marker are dropped.
 * Successful Kiosk responses also fill _titlesCache and the id-list caches the database path
 * reads, and are recorded in the requested lists.
 */
public class TitleServiceImpl implements TitleServiceInterface {

    private static final String TAG = "TitleServiceImpl";
    private static final String GET_ALL_TITLES_METHOD_NAME = "getAllTitles";
    private static final String REQUEST_ALL_TITLES_METHOD_NAME = "requestAllTitles";

    private Context _context;
    private KioskKitController _kkController;

    /** LRU cache of Titles */
    private CacheService<String, Title> _titlesCache;

    /**
     * Get titles from db caches :
     *
     * For each method that fetches a list of titles ids, save list and identifier of query :
     * Item : list of titles cache
     * Key  : MethodName + criteria parameters
     * Value: list of titles ids from query
     */
    private CacheService<String, List<String>> _titlesFromCategoryQueriesCache;
    /**
     * Both query caches hold title ids only. The titles themselves come from _titlesCache or the
     * database.
     */
    private CacheService<String, List<String>> _allTitlesQueriesCache;

    /** List of taskId of all queries launched in background in DB*/
    private List<String> _titleDBIsRunning;
    /**
     * A key is present from the moment its task starts until the task has notified its listeners.
     * While it is present, new calls with the same key only add a listener.
     */
    private List<String> _titlesFromCategoryDBIsRunning;
    private List<String> _allTitlesDBIsRunning;
    private List<String> _titlesWithTermDBIsRunning;

    /** List of taskId of all requests launched to Kiosk */
    private List<String> _titleRequestIsRunning;
    private List<String> _titlesFromCategoryRequestIsRunning;
    private List<String> _allTitlesRequestIsRunning;
    private List<String> _titlesWithTermRequestIsRunning;

    /** Keep in memory requests that have already been requested (after response only) */
    private CacheRequestTimer<String> _titleRequestedList;
    private CacheRequestTimer<String> _titlesFromCategoryRequestedList;
    private CacheRequestTimer<String> _allTitlesRequestedList;

    /**
     * Title Listeners in DB :
     *
     * Request to Kiosk and Kiosk absorbs identical requests
     * So if threads are still running, Service Layer must call : TitleServiceListener.onRequestTitleGot()
     *
     * For each method that must call TitleServiceListener.onRequestTitleGot(),
     * Item : list of Listener
     * Key  : MethodName + criteria parameters
     * Value: TitleServiceListener
     */
    private HashMap<String, CopyOnWriteArrayList<TitleServiceListener>> _titleDBServiceListener;
    /**
     * Database and Kiosk paths use separate maps. A get call and a request call with the same key
     * therefore never share listeners or tasks.
     */
    private HashMap<String, CopyOnWriteArrayList<TitleServiceListener>> _titlesFromCategoryDBServiceListener;
    private HashMap<String, CopyOnWriteArrayList<TitleServiceListener>> _allTitlesDBServiceListener;
    private HashMap<String, CopyOnWriteArrayList<TitleServiceListener>> _titlesWithTermDBServiceListener;


    /**
     * Title Listeners in requests to Kiosk
     *
     * Request to Kiosk and Kiosk absorbs identical requests
     * So if threads are still running, Service Layer must call : TitleServiceListener.onRequestTitleGot()
     *
     * For each method that must call TitleServiceListener.onRequestTitleGot(),
     * Item : list of Listener
     * Key  : MethodName + criteria parameters
     * Value: TitleServiceListener
     */
    private HashMap<String, CopyOnWriteArrayList<TitleServiceListener>> _titleRequestServiceListener;
    private HashMap<String, CopyOnWriteArrayList<TitleServiceListener>> _titlesFromCategoryRequestServiceListener;
    private HashMap<String, CopyOnWriteArrayList<TitleServiceListener>> _allTitlesRequestServiceListener;
    private HashMap<String, CopyOnWriteArrayList<TitleServiceListener>> _titlesWithTermRequestServiceListener;


    //  ######### Constructor ############

    public TitleServiceImpl(Context context) {
        this._context = context;
        this._kkController = KioskKitController.getInstance(_context);

        // Initialize cache for titles
        _titlesCache = new CacheService<>(100);

        // Initialize cache for queries, increase max size depending of the number of queries if necessary
        _titlesFromCategoryQueriesCache = new CacheService<>(10);
        _allTitlesQueriesCache = new CacheService<>(10);

        // Initialize taskId Lists
        _titleDBIsRunning = new ArrayList<>();
        _titlesFromCategoryDBIsRunning = new ArrayList<>();
        _allTitlesDBIsRunning = new ArrayList<>();
        _titlesWithTermDBIsRunning = new ArrayList<>();

        // Initialize taskId Lists
        _titleRequestIsRunning = new ArrayList<>();
        _titlesFromCategoryRequestIsRunning = new ArrayList<>();
        _allTitlesRequestIsRunning = new ArrayList<>();
        _titlesWithTermRequestIsRunning = new ArrayList<>();

        //  Initialize Requested list
        _titleRequestedList = new CacheRequestTimer<>();
        _titlesFromCategoryRequestedList = new CacheRequestTimer<>();
        _allTitlesRequestedList = new CacheRequestTimer<>();

        // Initialize Title DB Listeners
        _titleDBServiceListener = new HashMap<>();
        _titlesFromCategoryDBServiceListener = new HashMap<>();
        _allTitlesDBServiceListener = new HashMap<>();
        _titlesWithTermDBServiceListener = new HashMap<>();

        // Initialize Title Request Listeners
        _titleRequestServiceListener = new HashMap<>();
        _titlesFromCategoryRequestServiceListener = new HashMap<>();
        _allTitlesRequestServiceListener = new HashMap<>();
        _titlesWithTermRequestServiceListener = new HashMap<>();
    }


    /*##########################################################################################*/
    /*                                    GET TITLES FROM DB                                    */
    /*##########################################################################################*/

    @Override
    public void getTitleWithId(@NonNull final String titleId, TitleServiceListener titleServiceListener) {

        final String taskId = getTaskId(titleId, _kkController.getUserData().getCryptedMail());

        // Keep track of the titleServiceListener
        CopyOnWriteArrayList<TitleServiceListener> titleServiceListenerList = _titleDBServiceListener.get(taskId);
        // The listener is registered before the running check, so a caller arriving while a task
        // with the same key is in flight is still served. That task reads this list only when it
        // finishes, then drops it. A null listener may be stored, because the dispatch loop skips
        // nulls. Registering the same listener twice keeps a single entry.
        if (titleServiceListenerList == null) {
            titleServiceListenerList = new CopyOnWriteArrayList<>();
            _titleDBServiceListener.put(taskId, titleServiceListenerList);
        }
        if (!titleServiceListenerList.contains(titleServiceListener)) {
            titleServiceListenerList.add(titleServiceListener);
        }

        // Check if an async task with titleId is running or ends
        final boolean isRunning = _titleDBIsRunning.contains(taskId);

        // The task is built on every call but executed only when no task with this key is running.
        // Otherwise it is discarded, and the caller waits on the running one.
        AsyncTask<Void, Void, Void> newAt = new AsyncTask<Void, Void, Void>() {

            private Title _title;

            @Override
            protected Void doInBackground(Void... params) {
                // _titlesCache is keyed by titleId alone and is shared by all users, even though
                // the task key includes the crypted mail.
                _title = _titlesCache.get(titleId);
                // get title from KioskController if not in cache
                if (_title == null) {
                    _title = _kkController.getTitleWithId(titleId);
                    _titlesCache.put(titleId, _title);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                // Event the retrieved title to listeners in titleSListenerList
                List<TitleServiceListener> titleServiceListenerList = _titleDBServiceListener.get(taskId);
                if (titleServiceListenerList != null) {
                    for (TitleServiceListener titleServiceListener : titleServiceListenerList) {
                        if (titleServiceListener != null) {
                            titleServiceListener.onRequestTitleGot(_title, null);
                        }
                    }
                    _titleDBServiceListener.remove(taskId);
                }
                // The running marker is cleared last, after the listener list is dropped. The next
                // call with this key then starts a fresh task with a new listener list.
                _titleDBIsRunning.remove(taskId);
            }
        };

        // Run the Async Task if title is not in the waiting list
        if (!isRunning) {
            // These maps and lists are plain HashMap and ArrayList and are also changed in
            // onPostExecute, which AsyncTask runs on the main thread. Nothing synchronizes them,
            // so callers are expected on that same thread.
            _titleDBIsRunning.add(taskId);
            newAt.execute();
        }
    }

    @Override
    public void getTitleWithIds(@NonNull final List<String> titleIdList, TitleServiceListener titleServiceListener) {

        final String taskId = getTaskId(titleIdList, _kkController.getUserData().getCryptedMail());

        // Keep track of the titleServiceListener
        CopyOnWriteArrayList<TitleServiceListener> titleServiceListenerList = _titleDBServiceListener.get(taskId);
        if (titleServiceListenerList == null) {
            titleServiceListenerList = new CopyOnWriteArrayList<>();
            _titleDBServiceListener.put(taskId, titleServiceListenerList);
        }
        if (!titleServiceListenerList.contains(titleServiceListener)) {
            titleServiceListenerList.add(titleServiceListener);
        }

        // Check if an async task with titleId is running or ends
        final boolean isRunning = _titleDBIsRunning.contains(taskId);

        AsyncTask<Void, Void, Void> newAt = new AsyncTask<Void, Void, Void>() {

            private List<Title> _titleList = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... params) {
                // The result follows the helper's order, by creation date then name, not the order
                // of titleIdList.
                setTitleListFromTitleIdsFromDBAndCache(titleIdList, _titleList);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                // Event the retrieved title to listeners in titleSListenerList
                List<TitleServiceListener> titleServiceListenerList = _titleDBServiceListener.get(taskId);
                if (titleServiceListenerList != null) {
                    for (TitleServiceListener titleServiceListener : titleServiceListenerList) {
                        if (titleServiceListener != null) {
                            titleServiceListener.onRequestTitlesGot(_titleList, null);
                        }
                    }
                    _titleDBServiceListener.remove(taskId);
                }
                _titleDBIsRunning.remove(taskId);
            }
        };

        // Run the Async Task if title is not in the waiting list
        if (!isRunning) {
            _titleDBIsRunning.add(taskId);
            newAt.execute();
        }
    }

    @Override
    public void getAllTitles(TitleServiceListener titleServiceListener) {
        // Defaults: no purchases, with -1 for both limit and offset.
        getAllTitles(false, -1L, -1L, titleServiceListener);
    }

    /**
     * Without purchases the key is method name, flag, limit and offset, e.g. getAllTitles false -1
     * -1. With purchases two more parts follow: a fifth part that is always false and the crypted
     * mail, so results are per user. The same layout must be kept in stopGetAllTitles and in the
     * success path of requestAllTitles.
     */
    @Override
    public void getAllTitles(final boolean titlesWithPurchasesOnly, final Long limit, final Long offset,
                             TitleServiceListener titleServiceListener) {

        // Init taskId
        // If titlesWithPurchasesOnly is true, the result of db request depends on the User
        // -> add crypted mail to allTitlesTaskId to be user-dependant
        final String taskId = titlesWithPurchasesOnly ?
                getTaskId(GET_ALL_TITLES_METHOD_NAME, titlesWithPurchasesOnly, limit, offset,
                        !titlesWithPurchasesOnly, _kkController.getUserData().getCryptedMail()) :
                getTaskId(GET_ALL_TITLES_METHOD_NAME, titlesWithPurchasesOnly, limit, offset);

        // Keep track of the titleServiceListener
        CopyOnWriteArrayList<TitleServiceListener> allTitlesSListenerList = _allTitlesDBServiceListener.get(taskId);
        if (allTitlesSListenerList == null) {
            allTitlesSListenerList = new CopyOnWriteArrayList<>();
            _allTitlesDBServiceListener.put(taskId, allTitlesSListenerList);
        }
        if (!allTitlesSListenerList.contains(titleServiceListener)) {
            allTitlesSListenerList.add(titleServiceListener);
        }

        // Check if an async task for all titles is running or ends
        final boolean isRunning = _allTitlesDBIsRunning.contains(taskId);
        final String allTitlesTaskId = taskId;
        AsyncTask<Void, Void, Void> newAt = new AsyncTask<Void, Void, Void>() {

            private List<Title> _titleList = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... params) {

                List<String> titleIds = _allTitlesQueriesCache.get(allTitlesTaskId);

                // Check if query is in cache
                if (titleIds == null) {

                    // Request Kiosk Controller for the Titles
                    if (titlesWithPurchasesOnly) {
                        // Only the purchases branch passes limit and offset to the controller.
                        // getTitles() takes neither, yet both are still in the key, so different
                        // limit and offset values cache the same full list under separate entries.
                        _titleList = _kkController.getTitlesWithPurchases(limit, offset);
                    } else {
                        _titleList = _kkController.getTitles();
                    }

                    // Init titlesIds and add all titles found to the title cache and titleIds
                    titleIds = new ArrayList<>();
                    for (Title title : _titleList) {
                        titleIds.add(title.getId());
                        _titlesCache.put(title.getId(), title);
                    }

                    _allTitlesQueriesCache.put(allTitlesTaskId, titleIds);
                } else {
                    // Fill the titleList from titleIds list
                    // This is ok if the query is in cache, but if not, is this number of call to the DB
                    // a desirable behavior or a bottleneck ?
                    setTitleListFromTitleIdsFromDBAndCache(titleIds, _titleList);
                }

                // On the cache-hit path the list is already sorted by creation date then name.
                // Collections.sort is stable, so this re-sort by name alone keeps that earlier
                // order among titles with equal names.
                if(!_titleList.isEmpty()) {
                    // Sort all titles
                    Collections.sort(_titleList, ComparatorUtil.getComparator(new ComparatorCriteria(TitleComparator.NAME_SORT)));
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                // Event the retrieved title to listeners in titlesSListenerList
                List<TitleServiceListener> titleServiceListenerList = _allTitlesDBServiceListener.get(allTitlesTaskId);
                if (titleServiceListenerList != null) {
                    for (TitleServiceListener titleServiceListener : titleServiceListenerList) {
                        if (titleServiceListener != null) {
                            titleServiceListener.onRequestTitlesGot(_titleList, null);
                        }
                    }
                    _allTitlesDBServiceListener.remove(allTitlesTaskId);
                }
                _allTitlesDBIsRunning.remove(allTitlesTaskId);
            }
        };

        // Run the Async Task if title is not in the waiting list
        if (!isRunning) {
            _allTitlesDBIsRunning.add(taskId);
            newAt.execute();
        }
    }

    @Override
    public void getTitlesForCategory(@NonNull final String categoryId, final Map<String, Object> issueFields, final int offset, final int limit, final boolean getCategories, TitleServiceListener titleServiceListener) {

        // The category key is categoryId and limit only. Offset, issueFields and getCategories are
        // not part of it, so calls that differ only in those share one task, one listener list and
        // one cached id list.
        final String taskId = getTaskId(categoryId, limit);

        // Keep track of the titleServiceListener
        CopyOnWriteArrayList<TitleServiceListener> titleServiceListenerList = _titlesFromCategoryDBServiceListener.get(taskId);
        if (titleServiceListenerList == null) {
            titleServiceListenerList = new CopyOnWriteArrayList<>();
            _titlesFromCategoryDBServiceListener.put(taskId, titleServiceListenerList);
        }
        if (!titleServiceListenerList.contains(titleServiceListener)) {
            titleServiceListenerList.add(titleServiceListener);
        }

        // Check if an async task with titles ids of category is running or ends
        final boolean isRunning = _titlesFromCategoryDBIsRunning.contains(taskId);

        AsyncTask<Void, Void, Void> newAt = new AsyncTask<Void, Void, Void>() {

            private List<Title> _titleList = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... params) {

                // Check if the query is in cache, retrieve from DB otherwise
                List<String> titleIds = _titlesFromCategoryQueriesCache.get(taskId);
                if (titleIds == null) {
                    // Retrieve all titles ids for the Category the first time
                    titleIds = _kkController.getTitlesIdsForCategoryFromDatabase(categoryId, limit);
                    _titlesFromCategoryQueriesCache.put(taskId, titleIds);

                    // Fill the titleList from titleIds list
                    setTitleListFromTitleIdsFromDBAndCache(titleIds, _titleList);
                } else {
                    // Fill the titleList from titleIds list
                    // This is ok if the query is in cache, but if not, is this number of call to the DB
                    // a desirable behavior or a bottleneck ?
                    setTitleListFromTitleIdsFromDBAndCache(titleIds, _titleList);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                // Event the retrieved titles to listeners in titlesSListenerList
                List<TitleServiceListener> titleServiceListenerList = _titlesFromCategoryDBServiceListener.get(taskId);
                if (titleServiceListenerList != null) {
                    for (TitleServiceListener titleServiceListener : titleServiceListenerList) {
                        if (titleServiceListener != null) {
                            titleServiceListener.onRequestTitlesGot(_titleList, null);
                        }
                    }
                    _titlesFromCategoryDBServiceListener.remove(taskId);
                }
                _titlesFromCategoryDBIsRunning.remove(taskId);
            }
        };

        // Run the Async Task if title is not in the waiting list
        if (!isRunning) {
            _titlesFromCategoryDBIsRunning.add(taskId);
            newAt.execute();
        }
    }

    /**
     * Appends to titleList the titles for titleIds. Titles already in _titlesCache are taken from
     * there, and the rest are fetched from the database in a single call and added to the cache.
     * This runs on the background thread. A missing id that repeats is fetched once because of the
     * set, but a cached id that repeats is appended once per occurrence. Ids found in neither
     * place are simply absent. The whole list, including anything already in it, is then re-sorted
     * by creation date then name, so the order of titleIds is not kept.
     */
    private void setTitleListFromTitleIdsFromDBAndCache(List<String> titleIds, List<Title> titleList) {
        // we create the list of ids to retrieve that are not in cache
        Set<String> titleIdsListNotInCache = new HashSet<>();
        // Fill titleIds if they are in cache, in titleIdsListNotInCache if not
        for (String titleId : titleIds) {
            final Title title = _titlesCache.get(titleId);
            if (title != null) {
                // The title is in cache, we add it to the titleList
                titleList.add(title);
            } else {
                // The title is not in cache, it must be retrieved from DB
                titleIdsListNotInCache.add(titleId);
            }
        }

        // get titles that are not in cache from DB
        List<Title> titleListFromDB = _kkController.getTitlesWithIds(titleIdsListNotInCache);

        // add all titles found to the title cache
        for(Title title : titleListFromDB) {
            _titlesCache.put(title.getId(), title);
        }
        // Sort if there is something to sort
        titleList.addAll(titleListFromDB);
        if (titleList != null) {
            Collections.sort(titleList,
                    ComparatorUtil.getComparator(
                            new ComparatorCriteria(TitleComparator.CREATION_DATE_SORT, false),
                            new ComparatorCriteria(TitleComparator.NAME_SORT, true)));
        }
    }


    /*##########################################################################################*/
    /*                                  REQUEST TITLES TO KIOSK                                 */
    /*##########################################################################################*/

    @Override
    public void requestTitleWithId(final String titleId, TitleServiceListener titleServiceListener) {

        final String taskId = getTaskId(titleId, _kkController.getUserData().getCryptedMail());

        // Keep track of the titleServiceListener
        CopyOnWriteArrayList<TitleServiceListener> titleServiceListenerList = _titleRequestServiceListener.get(taskId);
        if (titleServiceListenerList == null) {
            titleServiceListenerList = new CopyOnWriteArrayList<>();
            _titleRequestServiceListener.put(taskId, titleServiceListenerList);
        }
        if (!titleServiceListenerList.contains(titleServiceListener)) {
            titleServiceListenerList.add(titleServiceListener);
        }

        // Check if taskId is running, if not run it
        boolean isRunning = _titleRequestIsRunning.contains(taskId);

        // Requesting the title to Kiosk
        Runnable task = new Runnable() {

            @Override
            public void run() {

                _kkController.requestTitleByBundleId(titleId, new KioskKitTitleListener() {

                    @Override
                    public void onTitlesUpdated(List<Title> titles, ConnectionError connectionError) {
                        // Not managed here
                    }

                    @Override
                    public void onTitleUpdated(Title title, ConnectionError connectionError) {

                        // connectionError is dereferenced unconditionally, so the controller must
                        // always pass a non-null error, with type NoError on success. Only a
                        // success updates the title cache and the requested list. Listeners are
                        // notified either way and receive the error.
                        if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            _titlesCache.put(titleId, title);
                            _titleRequestedList.add(taskId);
                        }

                        // Event the retrieved title to listeners in titleSListenerList
                        List<TitleServiceListener> titleServiceListenerList = _titleRequestServiceListener.get(taskId);
                        if (titleServiceListenerList != null) {
                            for (TitleServiceListener titleServiceListener : titleServiceListenerList) {
                                if (titleServiceListener != null) {
                                    titleServiceListener.onRequestTitleGot(title, connectionError);
                                }
                            }
                            _titleRequestServiceListener.remove(taskId);
                        }
                        _titleRequestIsRunning.remove(taskId);
                    }
                });
            }
        };

        // Run the task if title is not in the waiting list
        if (!isRunning) {
            // The key is marked running before run(), because run() calls the controller on this
            // same thread. If the controller answers synchronously, the callback's remove must
            // already find the entry. Otherwise the key would stay marked running, and every later
            // call would only queue a listener that is never called.
            _titleRequestIsRunning.add(taskId);
            task.run();
        }
    }

    @Override
    public void requestTitleWithIds(@NonNull final List<String> titleIdList, TitleServiceListener titleServiceListener) {
        final String taskId = getTaskId(titleIdList, _kkController.getUserData().getCryptedMail());

        // Keep track of the titleServiceListener
        CopyOnWriteArrayList<TitleServiceListener> titleServiceListenerList = _titleRequestServiceListener.get(taskId);
        if (titleServiceListenerList == null) {
            titleServiceListenerList = new CopyOnWriteArrayList<>();
            _titleRequestServiceListener.put(taskId, titleServiceListenerList);
        }
        if (!titleServiceListenerList.contains(titleServiceListener)) {
            titleServiceListenerList.add(titleServiceListener);
        }

        // Check if taskId is running, if not run it
        boolean isRunning = _titleRequestIsRunning.contains(taskId);

        // Requesting all the titles to Kiosk, then filter with titleIdList
        Runnable task = new Runnable() {

            @Override
            public void run() {
                // Request all titles to Kiosk
                requestAllTitles(false, -1, -1, true, new TitleServiceListener() {
                    @Override
                    public void onRequestTitleGot(@Nullable Title title, @Nullable ConnectionError connectionError) {
                        // Not managed here
                    }

                    @Override
                    public void onRequestTitlesGot(@NonNull List<Title> titles, @Nullable ConnectionError connectionError) {

                        // Remove all titles of which titleId is not in titleIdList
                        List<Title> filteredTitles = titles != null ? new ArrayList<Title>(titles) : new ArrayList<Title>();
                        Iterator<Title> iterator = filteredTitles.iterator();
                        while (iterator.hasNext()){
                            if (!titleIdList.contains(iterator.next().getId())) {
                                iterator.remove();
                            }
                        }

                        if (connectionError != null && connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            _titleRequestedList.add(taskId);
                        }

                        // Event the retrieved titles to listeners in titlesRequestSListenerList
                        List<TitleServiceListener> titleServiceListenerList = _titleRequestServiceListener.get(taskId);
                        if (titleServiceListenerList != null) {
                            for (TitleServiceListener titleServiceListener : titleServiceListenerList) {
                                if (titleServiceListener != null) {
                                    titleServiceListener.onRequestTitlesGot(filteredTitles, connectionError);
                                }
                            }
                            _titleRequestServiceListener.remove(taskId);
                        }
                        _titleRequestIsRunning.remove(taskId);
                    }
                });
            }
        };

        // Run the task if title is not in the waiting list
        if (!isRunning) {
            _titleRequestIsRunning.add(taskId);
            task.run();
        }
    }

    @Override
    public void requestAllTitles(TitleServiceListener titleServiceListener) {
        // Defaults: no purchases, -1 for limit and offset, and clearDifferences true.
        // requestTitleWithIds, stopRequestAllTitles() and hasAllTitleAlreadyBeenRequested() rely
        // on these same values to reach this key.
        requestAllTitles(false, -1, -1, true, titleServiceListener);
    }

    /**
     * Without purchases, clearDifferences is not in the key. A call with false therefore joins a
     * running call started with true, and its own flag has no effect. With purchases, both
     * clearDifferences and the user are part of the key.
     */
    @Override
    public void requestAllTitles(final boolean titlesWithPurchasesOnly, final int limit, final int offset, final boolean clearDifferences, TitleServiceListener titleServiceListener) {

        // Init taskId
        // If titlesWithPurchasesOnly is true, the result of db request depends on the User
        // -> add crypted mail to allTitlesTaskId to be user-dependant
        final String taskId = titlesWithPurchasesOnly ?
                getTaskId(REQUEST_ALL_TITLES_METHOD_NAME, titlesWithPurchasesOnly, limit, offset,
                        clearDifferences, _kkController.getUserData().getCryptedMail()) :
                getTaskId(REQUEST_ALL_TITLES_METHOD_NAME, titlesWithPurchasesOnly, limit, offset);

        // Keep track of the titleServiceListener
        CopyOnWriteArrayList<TitleServiceListener> allTitlesSListenerList = _allTitlesRequestServiceListener.get(taskId);
        if (allTitlesSListenerList == null) {
            allTitlesSListenerList = new CopyOnWriteArrayList<>();
            _allTitlesRequestServiceListener.put(taskId, allTitlesSListenerList);
        }
        if (!allTitlesSListenerList.contains(titleServiceListener)) {
            allTitlesSListenerList.add(titleServiceListener);
        }

        // Check if taskId is running, if not run it
        final boolean isRunning = _allTitlesRequestIsRunning.contains(taskId);

        // Requesting the title to Kiosk
        final String allTitlesTaskId = taskId;
        Runnable task = new Runnable() {

            @Override
            public void run() {

                _kkController.requestAllTitlesFromService(titlesWithPurchasesOnly, limit, offset, clearDifferences, new TitleServiceListener() {
                    @Override
                    public void onRequestTitleGot(@Nullable Title title, @Nullable ConnectionError connectionError) {
                        // Not managed here
                    }

                    @Override
                    public void onRequestTitlesGot(@NonNull List<Title> titles, @Nullable ConnectionError error) {

                        // error is dereferenced unconditionally, so it must be non-null here
                        // despite the annotation. On success the titles are cached, their ids go
                        // to the database-path query cache, and the key is marked requested. On
                        // failure no cache changes, but listeners still get titles, which may be
                        // null, together with the error.
                        if(error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            List<String> titleIds = new ArrayList<>();
                            // add all titles found to the title cache
                            for(Title title : titles) {
                                titleIds.add(title.getId());
                                _titlesCache.put(title.getId(), title);
                            }

                            // add ids of titles to _allTitlesQueriesCache
                            // if titles depends of user, get allTitlesTaskId again, otherwise, get taskId
                            final String taskDBId = titlesWithPurchasesOnly ?
                                    getTaskId(GET_ALL_TITLES_METHOD_NAME, titlesWithPurchasesOnly, limit, offset,
                                            !titlesWithPurchasesOnly, _kkController.getUserData().getCryptedMail()) :
                                    getTaskId(GET_ALL_TITLES_METHOD_NAME, titlesWithPurchasesOnly, limit, offset);

                            _allTitlesQueriesCache.put(taskDBId, titleIds);

                            // The requestAllTitles from Kiosk was successful, add this taskId to list Requested
                            _allTitlesRequestedList.add(allTitlesTaskId);
                        }

                        // Sort all titles
                        if(titles != null) {
                            // All-titles results are sorted by name only, unlike category and
                            // search results, which sort by creation date then name.
                            Collections.sort(titles, ComparatorUtil.getComparator(new ComparatorCriteria(TitleComparator.NAME_SORT)));
                        }

                        // Event the retrieved titles to listeners in allTitlesSListenerList
                        List<TitleServiceListener> titleServiceListenerList = _allTitlesRequestServiceListener.get(allTitlesTaskId);
                        if (titleServiceListenerList != null) {
                            for (TitleServiceListener titleServiceListener : titleServiceListenerList) {
                                if (titleServiceListener != null) {
                                    titleServiceListener.onRequestTitlesGot(titles, error);
                                }
                            }
                            _allTitlesRequestServiceListener.remove(allTitlesTaskId);
                        }
                        _allTitlesRequestIsRunning.remove(allTitlesTaskId);
                    }
                });
            }
        };

        // Run the task if title is not in the waiting list
        if (!isRunning) {
            _allTitlesRequestIsRunning.add(taskId);
            task.run();
        }
    }

    @Override
    public void requestTitlesForCategory(final String categoryId, final Map<String, Object> issueFields, final int offset, final int limit, final boolean getCategories, TitleServiceListener titleServiceListener) {

        final String taskId = getTaskId(categoryId, limit);

        // Keep track of the titleServiceListener
        CopyOnWriteArrayList<TitleServiceListener> titleServiceListenerList = _titlesFromCategoryRequestServiceListener.get(taskId);
        if (titleServiceListenerList == null) {
            titleServiceListenerList = new CopyOnWriteArrayList<>();
            _titlesFromCategoryRequestServiceListener.put(taskId, titleServiceListenerList);
        }
        if (!titleServiceListenerList.contains(titleServiceListener)) {
            titleServiceListenerList.add(titleServiceListener);
        }

        // Check if taskId is running, if not run it
        final boolean isRunning = _titlesFromCategoryRequestIsRunning.contains(taskId);

        // Requesting the title to Kiosk
        Runnable task = new Runnable() {

            @Override
            public void run() {
                _kkController.requestItemsForCategory(categoryId, issueFields, offset, limit, getCategories, new KioskKitCategoriesListener() {

                    // Only onRequestTitlesAndCategoriesGot, onError and onNoItems finish the task
                    // through finalizeTitlesFromCategoryRequest. The other callbacks only log,
                    // which leaves the key marked running and its listeners waiting.
                    @Override
                    public void onRequestCategoriesGot(List<Category> categories, ConnectionError connectionError) {
                        // Not Managed Here
                        Log.e(TAG, "requestTitlesForCategory : Expected Title but Category List got");
                    }

                    @Override
                    public void onRequestTitlesAndCategoriesGot(String categoryId, List<Title> titles, List<Category> categories, ConnectionError connectionError) {

                        if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            List<String> titleIds = new ArrayList<>();
                            // add all titles found to the title cache
                            for (Title title : titles) {
                                titleIds.add(title.getId());
                                _titlesCache.put(title.getId(), title);
                            }
                            // This replaces the id list getTitlesForCategory reads under the same
                            // key, so later database reads return exactly the titles the Kiosk
                            // sent.
                            _titlesFromCategoryQueriesCache.put(taskId, titleIds);

                            // The requestItemsForCategory from Kiosk was successful, add this taskId to list Requested
                            _titlesFromCategoryRequestedList.add(taskId);
                        }

                        // Sort all titles
                        if(titles != null) {
                            Collections.sort(titles, ComparatorUtil.getComparator(
                                    new ComparatorCriteria(TitleComparator.CREATION_DATE_SORT, false),
                                    new ComparatorCriteria(TitleComparator.NAME_SORT, true)));
                        }

                        finalizeTitlesFromCategoryRequest(titles, connectionError, taskId);
                    }

                    @Override
                    public void onRequestTitlesAndCategoriesPersisted(String categoryId, List<Title> titles, List<Category> categories, ConnectionError connectionError) {
                        // Not Managed Here
                    }

                    @Override
                    public void onRequestIssuesAndCategoriesGot(String categoryId, List<Issue> issues, List<Category> categories, ConnectionError connectionError) {
                        // Not Managed Here
                        Log.e(TAG, "requestTitlesForCategory : Expected Title but Issue List and Category List got");
                    }

                    @Override
                    public void onRequestIssuesAndCategoriesPersisted(String categoryId, List<Issue> issues, List<Category> categories, ConnectionError connectionError) {
                        // Not Managed Here
                        Log.e(TAG, "requestTitlesForCategory : Expected Title but Issue List and Category List got");
                    }

                    @Override
                    public void onRequestCategoriesPersisted(List<Category> categories, ConnectionError connectionError) {
                        // Not Managed Here
                        Log.e(TAG, "requestTitlesForCategory : Expected Title but Category List got");
                    }

                    @Override
                    public void onError(ConnectionError connectionError) {
                        finalizeTitlesFromCategoryRequest(null, connectionError, taskId);
                    }

                    @Override
                    public void onNoItems(ConnectionError connectionError) {
                        if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            // put null in the cache to know next time the request has already been made
                            _titlesFromCategoryQueriesCache.put(taskId, null);

                            // The requestItemsForCategory from Kiosk was successful but no title has been found, add this taskId to list Requested
                            _titlesFromCategoryRequestedList.add(taskId);
                        }

                        finalizeTitlesFromCategoryRequest(null, connectionError, taskId);
                    }

                    @Override
                    public void onMetadataValuesGot(HashMap<String, Object> metadatasValues, ConnectionError connectionError) {
                        // Not Managed Here
                    }

                    @Override
                    public void onIssuesMetadataGot(HashMap<String, Object> issuesInfo, ConnectionError connectionError) {
                        // Not Managed Here
                    }

                    @Override
                    public void onRequestSubcategoriesGot(String parentCategoryId, List<Category> categories, ConnectionError connectionError) {
                        // Not Managed Here
                        Log.e(TAG, "requestTitlesForCategory : Expected Title but Category List got");
                    }

                    @Override
                    public void onRequestSubcategoriesPersisted(String parentCategoryId, List<Category> categories, ConnectionError connectionError) {
                        // Not Managed Here
                        Log.e(TAG, "requestTitlesForCategory : Expected Title but Category List got");
                    }
                });
            }
        };

        // Run the task if title is not in the waiting list
        if (!isRunning) {
            _titlesFromCategoryRequestIsRunning.add(taskId);
            task.run();
        }
    }

    /**
     * Notifies every listener still registered for taskId, then drops the list and clears the
     * running marker. titles is null when called from onError or onNoItems, so listeners must
     * accept a null list.
     */
    private void finalizeTitlesFromCategoryRequest(List<Title> titles, ConnectionError connectionError, String taskId) {
        // Event the retrieved titles to listeners in titlesRequestSListenerList
        List<TitleServiceListener> titlesServiceListenerList = _titlesFromCategoryRequestServiceListener.get(taskId);
        if (titlesServiceListenerList != null) {
            for (TitleServiceListener titleServiceListener : titlesServiceListenerList) {
                if (titleServiceListener != null) {
                    titleServiceListener.onRequestTitlesGot(titles, connectionError);
                }
            }
            _titlesFromCategoryRequestServiceListener.remove(taskId);
        }
        _titlesFromCategoryRequestIsRunning.remove(taskId);
    }


    @Override
    public void retrieveLibraryTitlesWithTerm(final String searchTerm, final List<String> titleIds, TitleServiceListener titleServiceListener) {

        // The key is the id list only. searchTerm is not part of it, so calls with the same ids
        // and different terms share one task and one result. The result is the titles for titleIds
        // sorted by name.
        final String taskId = getTaskId(titleIds);

        // Keep track of the titleServiceListener
        CopyOnWriteArrayList<TitleServiceListener> titleServiceListenerList = _titlesWithTermDBServiceListener.get(taskId);
        if (titleServiceListenerList == null) {
            titleServiceListenerList = new CopyOnWriteArrayList<>();
            _titlesWithTermDBServiceListener.put(taskId, titleServiceListenerList);
        }
        if (!titleServiceListenerList.contains(titleServiceListener)) {
            titleServiceListenerList.add(titleServiceListener);
        }

        // Check if an async task with these titles ids is running or ends
        final boolean isRunning = _titlesWithTermDBIsRunning.contains(taskId);

        AsyncTask<Void, Void, Void> newAt = new AsyncTask<Void, Void, Void>() {

            private List<Title> _titleList = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... params) {

                // Fill the titleList from titleIds list
                setTitleListFromTitleIdsFromDBAndCache(titleIds, _titleList);

                if(!_titleList.isEmpty()) {
                    // Sort all titles
                    Collections.sort(_titleList, ComparatorUtil.getComparator(new ComparatorCriteria(TitleComparator.NAME_SORT)));
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                // Event the retrieved titles to listeners in titlesSListenerList
                List<TitleServiceListener> titleServiceListenerList = _titlesWithTermDBServiceListener.get(taskId);
                if (titleServiceListenerList != null) {
                    for (TitleServiceListener titleServiceListener : titleServiceListenerList) {
                        if (titleServiceListener != null) {
                            titleServiceListener.onRequestTitlesGot(_titleList, null);
                        }
                    }
                    _titlesWithTermDBServiceListener.remove(taskId);
                }
                _titlesWithTermDBIsRunning.remove(taskId);
            }
        };

        // Run the Async Task if title is not in the waiting list
        if (!isRunning) {
            _titlesWithTermDBIsRunning.add(taskId);
            newAt.execute();
        }

    }

    @Override
    public void retrieveTitlesWithTerm(final String searchTerm, final Map<String, Object> issueFields, TitleServiceListener titleServiceListener) {

        // The key is searchTerm plus issueFields. Search results are neither cached nor recorded
        // as requested, so only identical concurrent searches are merged.
        final String taskId = getTaskId(searchTerm, issueFields);

        // Keep track of the titleServiceListener
        CopyOnWriteArrayList<TitleServiceListener> titleServiceListenerList = _titlesWithTermRequestServiceListener.get(taskId);
        if (titleServiceListenerList == null) {
            titleServiceListenerList = new CopyOnWriteArrayList<>();
            _titlesWithTermRequestServiceListener.put(taskId, titleServiceListenerList);
        }
        if (!titleServiceListenerList.contains(titleServiceListener)) {
            titleServiceListenerList.add(titleServiceListener);
        }

        final boolean isRunning = _titlesWithTermRequestIsRunning.contains(taskId);

        Runnable task = new Runnable() {
            @Override
            public void run() {
                _kkController.requestTitlesWithSearchTerm(searchTerm, issueFields, new KioskKitSearchListener() {
                    @Override
                    public void onEntitiesWithSearchTermRetrieved(List<?> entities, String query, ConnectionError error) {

                        // This is an unchecked cast: entities must be an ArrayList of Title or
                        // null, and any other list type throws ClassCastException here.
                        List<Title> titlesRetrieved = (ArrayList<Title>) entities;

                        // The list is sorted only on success when it is non-null. Listeners
                        // receive whatever came back, null included, along with the error.
                        if (error.getType() == ConnectionError.ConnectionErrorType.NoError && titlesRetrieved != null) {
                            // Sort all titles
                            Collections.sort(titlesRetrieved, ComparatorUtil.getComparator(
                                    new ComparatorCriteria(TitleComparator.CREATION_DATE_SORT, false),
                                    new ComparatorCriteria(TitleComparator.NAME_SORT, true)));
                        }

                        // Event the retrieved titles to listeners in titlesRequestSListenerList
                        List<TitleServiceListener> titleServiceListenerList = _titlesWithTermRequestServiceListener.get(taskId);
                        if (titleServiceListenerList != null) {
                            for (TitleServiceListener titleSL : titleServiceListenerList) {
                                if (titleSL != null) {
                                    titleSL.onRequestTitlesGot(titlesRetrieved, error);
                                }
                            }
                            _titlesWithTermRequestServiceListener.remove(taskId);
                        }
                        _titlesWithTermRequestIsRunning.remove(taskId);
                    }
                });
            }
        };

        if (!isRunning) {
            _titlesWithTermRequestIsRunning.add(taskId);
            task.run();
        }
    }



    /*##########################################################################################*/
    /*                             STOP GET/REQUEST TITLES                                      */
    /*##########################################################################################*/

    @Override
    public void stopGetAllTitles(TitleServiceListener titleServiceListener) {
        // These defaults must match getAllTitles(). The int -1 values here have to render as the
        // same key text as the Long -1L used there.
        stopGetAllTitles(false, -1, -1, titleServiceListener);
    }

    @Override
    public void stopGetTitleWithId(@NonNull String titleId, TitleServiceListener titleServiceListener) {

        // Stopping only detaches this listener. The task keeps running and still fills the caches.
        // A list emptied this way stays in the map until the task completes and removes it.
        final String taskId = getTaskId(titleId, _kkController.getUserData().getCryptedMail());
        List<TitleServiceListener> titleServiceListenerList = _titleDBServiceListener.get(taskId);
        if (titleServiceListenerList != null) {
            titleServiceListenerList.remove(titleServiceListener);
        }
    }

    @Override
    public void stopGetTitleWithIds(@NonNull List<String> titleIdList, TitleServiceListener titleServiceListener) {

        final String taskId = getTaskId(titleIdList, _kkController.getUserData().getCryptedMail());
        List<TitleServiceListener> titleServiceListenerList = _titleDBServiceListener.get(taskId);
        if (titleServiceListenerList != null) {
            titleServiceListenerList.remove(titleServiceListener);
        }
    }

    @Override
    public void stopGetAllTitles(final boolean titlesWithPurchasesOnly, final int limit, final int offset, TitleServiceListener titleServiceListener) {

        // Init taskId
        // If titlesWithPurchasesOnly is true, the result of db request depends on the User
        // -> add crypted mail to allTitlesTaskId to be user-dependant
        final String taskId = titlesWithPurchasesOnly ?
                getTaskId(GET_ALL_TITLES_METHOD_NAME, titlesWithPurchasesOnly, limit, offset,
                        !titlesWithPurchasesOnly, _kkController.getUserData().getCryptedMail()) :
                getTaskId(GET_ALL_TITLES_METHOD_NAME, titlesWithPurchasesOnly, limit, offset);

        List<TitleServiceListener> titleServiceListenerList = _allTitlesDBServiceListener.get(taskId);
        if (titleServiceListenerList != null) {
            titleServiceListenerList.remove(titleServiceListener);
        }
    }

    @Override
    public void stopGetTitlesForCategory(@NonNull String categoryId, int limit, TitleServiceListener titleServiceListener) {

        final String taskId = getTaskId(categoryId, limit);
        List<TitleServiceListener> titleServiceListenerList = _titlesFromCategoryDBServiceListener.get(taskId);
        if (titleServiceListenerList != null) {
            titleServiceListenerList.remove(titleServiceListener);
        }
    }

    @Override
    public void stopRequestTitleWithId(@NonNull String titleId, TitleServiceListener titleServiceListener) {

        final String taskId = getTaskId(titleId, _kkController.getUserData().getCryptedMail());
        List<TitleServiceListener> titleServiceListenerList = _titleRequestServiceListener.get(taskId);
        if (titleServiceListenerList != null) {
            titleServiceListenerList.remove(titleServiceListener);
        }
    }

    @Override
    public void stopRequestTitleWithIds(@NonNull List<String> titleIdList, TitleServiceListener titleServiceListener) {

        final String taskId = getTaskId(titleIdList, _kkController.getUserData().getCryptedMail());
        List<TitleServiceListener> titleServiceListenerList = _titleRequestServiceListener.get(taskId);
        if (titleServiceListenerList != null) {
            titleServiceListenerList.remove(titleServiceListener);
        }
    }

    @Override
    public void stopRequestAllTitles(TitleServiceListener titleServiceListener) {
        stopRequestAllTitles(false, -1, -1, true, titleServiceListener);
    }

    @Override
    public void stopRequestAllTitles(final boolean titlesWithPurchasesOnly, final int limit, final int offset, final boolean clearDifferences, TitleServiceListener titleServiceListener) {

        // Init taskId
        // If titlesWithPurchasesOnly is true, the result of db request depends on the User
        // -> add crypted mail to allTitlesTaskId to be user-dependant
        final String taskId = titlesWithPurchasesOnly ?
                getTaskId(REQUEST_ALL_TITLES_METHOD_NAME, titlesWithPurchasesOnly, limit, offset,
                        clearDifferences, _kkController.getUserData().getCryptedMail()) :
                getTaskId(REQUEST_ALL_TITLES_METHOD_NAME, titlesWithPurchasesOnly, limit, offset);

        List<TitleServiceListener> titleServiceListenerList = _allTitlesRequestServiceListener.get(taskId);
        if (titleServiceListenerList != null) {
            titleServiceListenerList.remove(titleServiceListener);
        }
    }


    @Override
    public void stopRequestTitlesForCategory(@NonNull String categoryId, int limit, TitleServiceListener titleServiceListener) {

        final String taskId = getTaskId(categoryId, limit);
        List<TitleServiceListener> titleServiceListenerList = _titlesFromCategoryRequestServiceListener.get(taskId);
        if (titleServiceListenerList != null) {
            titleServiceListenerList.remove(titleServiceListener);
        }
    }


    /*##########################################################################################*/
    /*                            HAS TITLES ALREADY BEEN REQUESTED                             */
    /*##########################################################################################*/

    @Override
    public boolean hasTitleAlreadyBeenRequested(@NonNull String titleId) {
        // Keys reach the requested lists only after a successful response. Whether an entry still
        // counts as up to date is decided by CacheRequestTimer.
        String taskId = getTaskId(titleId, _kkController.getUserData().getCryptedMail());
        return _titleRequestedList.isUpToDate(taskId);
    }

    @Override
    public boolean hasTitleIdsAlreadyBeenRequested(@NonNull List<String> titleIdList) {
        String taskId = getTaskId(titleIdList, _kkController.getUserData().getCryptedMail());
        return _titleRequestedList.isUpToDate(taskId);
    }

    @Override
    public boolean hasAllTitleAlreadyBeenRequested() {
        // The defaults match requestAllTitles(), so this checks the key that call records.
        return hasAllTitleAlreadyBeenRequested(false, -1, -1, true);
    }

    @Override
    public boolean hasAllTitleAlreadyBeenRequested(final boolean titlesWithPurchasesOnly, final int limit, final int offset, final boolean clearDifferences) {
        // Init taskId
        // If titlesWithPurchasesOnly is true, the result of db request depends on the User
        // -> add crypted mail to allTitlesTaskId to be user-dependant
        final String taskId = titlesWithPurchasesOnly ?
                getTaskId(REQUEST_ALL_TITLES_METHOD_NAME, titlesWithPurchasesOnly, limit, offset,
                        clearDifferences, _kkController.getUserData().getCryptedMail()) :
                getTaskId(REQUEST_ALL_TITLES_METHOD_NAME, titlesWithPurchasesOnly, limit, offset);

        return _allTitlesRequestedList.isUpToDate(taskId);
    }

    @Override
    public boolean hasTitlesForCategoryAlreadyBeenRequested(@NonNull String categoryId, int limit) {
        String taskId = getTaskId(categoryId, limit);
        return _titlesFromCategoryRequestedList.isUpToDate(taskId);
    }



    /*##########################################################################################*/
    /*                                         INVALIDATE CACHES                                */
    /*##########################################################################################*/

    @Override
    public void invalidateRequestCache() {
        // clear the cached request timetable
        _titleRequestedList.clear();
        _allTitlesRequestedList.clear();
        _titlesFromCategoryRequestedList.clear();
    }

    @Override
    public void invalidateQueriesCache() {
        // Drops the cached id lists only. Individual titles in _titlesCache remain, and
        // invalidateCaches does not clear them either.
        _allTitlesQueriesCache.clear();
        _titlesFromCategoryQueriesCache.clear();
    }

    @Override
    public void invalidateCaches() {
        invalidateQueriesCache();
        invalidateRequestCache();
    }



    /*##########################################################################################*/
    /*                                          UTILS                                           */
    /*##########################################################################################*/

    private String getTaskId(Object... objItems) {
        // Every deduplication key, query-cache key and requested-list key comes from here, with
        // the parts joined by a single space. Calls that must land on the same entry, such as
        // getAllTitles and the success path of requestAllTitles, have to pass the same parts in
        // the same order. Each part must also render the same text: getAllTitles passes Long limit
        // and offset while the stop and request variants pass int, and a Long -1 has to render
        // exactly like an int -1 for their keys to match.
        return StringUtils.join(objItems, " ");
    }

}
