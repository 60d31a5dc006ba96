/*
 * Serves featured item lists for a key in two paths. The get path answers on an AsyncTask from the
 * query cache or the controller's stored items. The request path asks the controller for a network
 * fetch and fills the same caches on success. Both key their work by a task id combining the key
 * and the user's crypted mail. Callers register in a per-task listener list, and work starts only
 * if no task with that id is running. At the end every waiting listener is notified, and the list
 * and running flag are cleared.
 */
package com.ralvavan.dp.kioskkit.service.featureditem;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitFeaturedItemListener;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.dp.kioskkit.service.featureditem.interfaces.FeaturedItemServiceInterface;
import com.ralvavan.dp.kioskkit.service.featureditem.listener.FeaturedItemServiceListener;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.cache.CacheRequestTimer;
import com.ralvavan.utils.cache.CacheService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeaturedItemServiceImpl implements FeaturedItemServiceInterface {

    /**
     * Source of the user data used in task ids, of stored featured items and of network fetches.
     */
    private KioskKitController _kkController;
    /**
     * Featured items by id, filled by both paths and read when a cached id list is turned back
     * into items.
     */
    private CacheService<String, FeaturedItem> _featuredItemsCache;
    /**
     * Ordered item ids per task id; a hit lets the get path skip the query by key.
     */
    private CacheService<String, List<String>> _featuredItemsQueriesCache;
    /**
     * Task ids with a get task in flight; a second call for the same id only joins the listener
     * list.
     */
    private List<String> _featuredItemsDBIsRunning;
    /**
     * Same role as the get flag list, but for network requests.
     */
    private List<String> _featuredItemsRequestIsRunning;
    /**
     * Records task ids whose network fetch ended without error; read by
     * hasFeaturedItemsAlreadyBeenRequested.
     */
    private CacheRequestTimer<String> _featuredItemsRequestedList;
    /**
     * CopyOnWriteArrayList lets a stop call remove a listener while the notify loop iterates over
     * a snapshot, without ConcurrentModificationException.
     */
    private HashMap<String, CopyOnWriteArrayList<FeaturedItemServiceListener>> _featuredItemsDBServiceListener;
    private HashMap<String, CopyOnWriteArrayList<FeaturedItemServiceListener>> _featuredItemsRequestServiceListener;
    private Context _context;

    public FeaturedItemServiceImpl(Context context) {
        _context = context;
        _kkController = KioskKitController.getInstance(_context);
        _featuredItemsCache = new CacheService<String, FeaturedItem>(100);
        _featuredItemsQueriesCache = new CacheService<String, List<String>>(10);
        _featuredItemsDBIsRunning = new ArrayList<String>();
        _featuredItemsRequestIsRunning = new ArrayList<String>();
        _featuredItemsRequestedList = new CacheRequestTimer<String>();
        _featuredItemsDBServiceListener = new HashMap<String, CopyOnWriteArrayList<FeaturedItemServiceListener>>();
        _featuredItemsRequestServiceListener = new HashMap<String, CopyOnWriteArrayList<FeaturedItemServiceListener>>();
    }

    @Override
    public void getFeaturedItemsWithKey(@NonNull final String key, final FeaturedItemServiceListener featuredItemServiceListener) {
        // Including the crypted mail keeps caches and tasks apart per user, so the same key for
        // two users gives two task ids.
        final String taskId = getTaskId(key, _kkController.getUserData().getCryptedMail());

        CopyOnWriteArrayList<FeaturedItemServiceListener> featuredItemServiceListenerList = _featuredItemsDBServiceListener.get(taskId);
        if (featuredItemServiceListenerList == null) {
            featuredItemServiceListenerList = new CopyOnWriteArrayList<FeaturedItemServiceListener>();
            _featuredItemsDBServiceListener.put(taskId, featuredItemServiceListenerList);
        }
        // A listener already waiting is not added twice, so it is called once per completion.
        if (!featuredItemServiceListenerList.contains(featuredItemServiceListener)) {
            featuredItemServiceListenerList.add(featuredItemServiceListener);
        }

        // Read before the task is built: if a task with this id is running, this call only adds
        // its listener and gets that task's result.
        boolean isRunning = _featuredItemsDBIsRunning.contains(taskId);

        AsyncTask<Void, Void, Void> newAt = new AsyncTask<Void, Void, Void>() {

            private List<FeaturedItem> _featuredItemList = new ArrayList<FeaturedItem>();

            @Override
            protected Void doInBackground(Void... params) {
                // A query cache hit rebuilds the list from cached ids; a miss loads by key and
                // fills both caches, without marking the key as requested.
                List<String> featuredItemIds = _featuredItemsQueriesCache.get(taskId);
                if (featuredItemIds == null) {
                    _featuredItemList = _kkController.getFeaturedItems(key);

                    featuredItemIds = new ArrayList<String>();
                    for (FeaturedItem featuredItem : _featuredItemList) {
                        featuredItemIds.add(featuredItem.getId());
                        _featuredItemsCache.put(featuredItem.getId(), featuredItem);
                    }
                    _featuredItemsQueriesCache.put(taskId, featuredItemIds);
                } else {
                    _featuredItemList = new ArrayList<FeaturedItem>();
                    setFeaturedItemListFromFeaturedItemIdsFromDBAndCache(featuredItemIds, _featuredItemList);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the UI thread and reads the list at completion, so listeners added
                // during the run are notified and ones removed by a stop call are not. The error
                // argument is null because this path has no connection error.
                final List<FeaturedItemServiceListener> featuredItemServiceListenerList = _featuredItemsDBServiceListener.get(taskId);
                if (featuredItemServiceListenerList != null) {
                    for (FeaturedItemServiceListener featuredItemServiceListener : featuredItemServiceListenerList) {
                        if (featuredItemServiceListener != null) {
                            featuredItemServiceListener.onRequestFeaturedItemsWithKeyGot(_featuredItemList, null);
                        }
                    }
                    // Clearing listeners and the running flag lets the next call start a fresh
                    // task, and that call must register its listener again.
                    _featuredItemsDBServiceListener.remove(taskId);
                }
                _featuredItemsDBIsRunning.remove(taskId);

            }
        };

        if (!isRunning) {
            _featuredItemsDBIsRunning.add(taskId);
            // An AsyncTask runs only once, so a fresh one is built per call and a duplicate call's
            // task is simply never executed.
            newAt.execute();
        }
    }

    /**
     * Get the featuredItems listed in the *featuredItemIds* with the *featuredItemsCache* or from the DB (if not in the *featuredItemsCache*)
     *
     * @param featuredItemIds   The FeaturedItem list of ids to fetch
     * @param featuredItemList  The list to add FeaturedItems
     */
    private void setFeaturedItemListFromFeaturedItemIdsFromDBAndCache(List<String> featuredItemIds, List<FeaturedItem> featuredItemList) {
        // A set so a repeated missing id is fetched once. Cached items come first in id order,
        // then stored ones in the controller's order. For example, ids a, b, c with only b cached
        // give b, then a and c.
        Set<String> featuredItemIdsListNotInCache = new HashSet<String>();

        for (String featuredItemId : featuredItemIds) {
            FeaturedItem featuredItem = _featuredItemsCache.get(featuredItemId);
            if (featuredItem != null) {
                featuredItemList.add(featuredItem);
            } else {
                featuredItemIdsListNotInCache.add(featuredItemId);
            }
        }

        // Called even when every id was cached, with an empty set.
        List<FeaturedItem> featuredItemListFromDB = _kkController.getFeaturedItemsWithIds(featuredItemIdsListNotInCache);
        for (FeaturedItem featuredItemFromDB : featuredItemListFromDB) {
            // Refills the item cache so the next rebuild of this id list finds these items without
            // a lookup.
            _featuredItemsCache.put(featuredItemFromDB.getId(), featuredItemFromDB);
        }
        featuredItemList.addAll(featuredItemListFromDB);
    }

    @Override
    public void requestFeaturedItemsWithKey(final String key, final FeaturedItemServiceListener featuredItemServiceListener) {
        final String taskId = getTaskId(key, _kkController.getUserData().getCryptedMail());

        CopyOnWriteArrayList<FeaturedItemServiceListener> featuredItemServiceListenerList = _featuredItemsRequestServiceListener.get(taskId);
        if (featuredItemServiceListenerList == null) {
            featuredItemServiceListenerList = new CopyOnWriteArrayList<FeaturedItemServiceListener>();
            _featuredItemsRequestServiceListener.put(taskId, featuredItemServiceListenerList);
        }
        if (!featuredItemServiceListenerList.contains(featuredItemServiceListener)) {
            featuredItemServiceListenerList.add(featuredItemServiceListener);
        }

        boolean isRunning = _featuredItemsRequestIsRunning.contains(taskId);

        // Run directly on the calling thread rather than on an executor, so only the controller
        // call itself does the fetching.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Sends the device's default language as the locale for the fetch.
                _kkController.requestFeaturedItems(key, Locale.getDefault().getLanguage(), new KioskKitFeaturedItemListener() {
                    @Override
                    public void onFeaturedItemsRetrieved(@NonNull String key, @NonNull String locale, @NonNull List<FeaturedItem> featuredItems, @NonNull ConnectionError error) {
                        // Only a NoError result updates the caches and marks the task as
                        // requested. Listeners are notified in every case with the items and the
                        // error, so they must check the error themselves.
                        if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            List<String> featuredItemIds = new ArrayList<String>();
                            for (FeaturedItem featuredItem : featuredItems) {
                                featuredItemIds.add(featuredItem.getId());
                                _featuredItemsCache.put(featuredItem.getId(), featuredItem);
                            }
                            _featuredItemsQueriesCache.put(taskId, featuredItemIds);
                            // Timestamps the task so hasFeaturedItemsAlreadyBeenRequested can tell
                            // whether this fetch is still up to date.
                            _featuredItemsRequestedList.add(taskId);
                        }

                        List<FeaturedItemServiceListener> featuredItemsServiceListenerList = _featuredItemsRequestServiceListener.get(taskId);
                        if (featuredItemsServiceListenerList != null) {
                            for (FeaturedItemServiceListener featuredItemServiceListener : featuredItemsServiceListenerList) {
                                if (featuredItemServiceListener != null) {
                                    featuredItemServiceListener.onRequestFeaturedItemsWithKeyGot(featuredItems, error);
                                }
                            }
                            _featuredItemsRequestServiceListener.remove(taskId);
                        }

                        // Cleared after notifying, so a later request for this task id starts a
                        // new fetch.
                        _featuredItemsRequestIsRunning.remove(taskId);

                    }
                });
            }
        };

        if (!isRunning) {
            _featuredItemsRequestIsRunning.add(taskId);
            task.run();
        }
    }

    @Override
    public void stopGetFeaturedItemsWithId(@NonNull final String key, final FeaturedItemServiceListener featuredItemServiceListener) {
        String taskId = getTaskId(key, _kkController.getUserData().getCryptedMail());
        List<FeaturedItemServiceListener> featuredItemServiceListenerList = _featuredItemsDBServiceListener.get(taskId);
        if (featuredItemServiceListenerList != null) {
            featuredItemServiceListenerList.remove(featuredItemServiceListener);
        }
    }

    @Override
    public void stopRequestFeaturedItemWithId(@NonNull String key, FeaturedItemServiceListener featuredItemServiceListener) {
        String taskId = getTaskId(key, _kkController.getUserData().getCryptedMail());
        List<FeaturedItemServiceListener> featuredItemServiceListenerList = _featuredItemsRequestServiceListener.get(taskId);
        if (featuredItemServiceListenerList != null) {
            featuredItemServiceListenerList.remove(featuredItemServiceListener);
        }
    }

    @Override
    public boolean hasFeaturedItemsAlreadyBeenRequested(@NonNull String key) {
        String taskId = getTaskId(key, _kkController.getUserData().getCryptedMail());

        // Only successful network fetches are recorded, so loads by the get path never make this
        // true.
        return _featuredItemsRequestedList.isUpToDate(taskId);
    }

    /**
     * returns the unique *taskId* to handle the cache/request list of *FeaturedItem*
     *
     * @param objItems The array of parameters
     * @return a unique *taskId*
     */
    private String getTaskId(Object... objItems) {
        // Joins the parts with a space, so key and crypted mail form one string id shared by both
        // caches, flag lists and listener maps.
        return StringUtils.join(objItems, " ");
    }
}
