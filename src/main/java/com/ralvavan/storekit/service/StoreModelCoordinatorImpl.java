/*
 * Loads store models, each a keyed and localised set of store elements, either from a remote
 * connection or from the local database, and keeps them in an in-memory cache grouped by key. Each
 * entry point registers its listener under a task id built from the key and an optional locale. It
 * does not start a second task for an id whose task is still marked running in that flow (single
 * request, list request, single database get, list database get). When the task ends, every
 * registered listener is notified and the id is cleared. Remote results are converted from info
 * objects into entities, cached, reported on the UI thread and written to the database, with the
 * model's old elements deleted first. Database reads rebuild element lists from every element DAO
 * and parse JSON string columns back into lists and maps, and YouTube video URLs are rewritten to
 * embed form during conversion.
 */
package com.ralvavan.storekit.service;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.storemodel.StoreModelInfoListener;
import com.ralvavan.dp.connection.model.storemodel.StoreElementBannerInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementCardInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementGridInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementListInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementMediaInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementNativeInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementPagerInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementVideoInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreModelInfo;
import com.ralvavan.storekit.dao.StoreKitDaoFactory;
import com.ralvavan.storekit.dao.interfaces.StoreElementDaoInterface;
import com.ralvavan.storekit.entity.StoreElement;
import com.ralvavan.storekit.entity.StoreElementBanner;
import com.ralvavan.storekit.entity.StoreElementCard;
import com.ralvavan.storekit.entity.StoreElementFeaturedItem;
import com.ralvavan.storekit.entity.StoreElementGrid;
import com.ralvavan.storekit.entity.StoreElementHtmlWeb;
import com.ralvavan.storekit.entity.StoreElementList;
import com.ralvavan.storekit.entity.StoreElementNativeView;
import com.ralvavan.storekit.entity.StoreElementVideo;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.entity.comparator.StoreElementComparator;
import com.ralvavan.storekit.entity.enums.StoreElementRender;
import com.ralvavan.storekit.entity.enums.StoreElementType;
import com.ralvavan.storekit.listener.StoreModelCoordinatorListener;
import com.ralvavan.storekit.service.interfaces.StoreModelCoordinatorInterface;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.JSONUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.cache.CacheRequestTimer;
import com.ralvavan.utils.cache.CacheService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Only the three cache methods are synchronized. The running-id lists and listener maps come in
 * pairs, one pair per flow, and both halves of a pair are cleared for an id when that flow's task
 * for the id finishes.
 */
public class StoreModelCoordinatorImpl implements StoreModelCoordinatorInterface {

    /**
     * used for getting localised StoreModel !!!!
     */
    private static final String GET_STOREMODEL_LIST_METHOD_NAME = "getStoreModelLocalisations";

    /**
     * used for getting localised StoreModel !!!!
     */
    private static final String REQUEST_STOREMODEL_LIST_METHOD_NAME = "requestStoreModelLocalisations";

    /**
     * Supplies the store-model DAO, the list of element DAOs used for reading and deleting
     * elements, and one DAO per element subtype used when saving.
     */
    private StoreKitDaoFactory _storeKitDaoFactory;
    /**
     * Remote source for the two request flows; every call to it goes through
     * executeDPConnectionTask, which checks isInitialized first.
     */
    private ConnectionHelper _connectionHelper;
    /**
     * Serialises image id lists, parallax id lists and extra fields into the string columns that
     * setFieldsToStoreElement parses back. A null list serialises to the text "null", which that
     * parser treats as empty.
     */
    private Gson _gson;

    /**
     * Store the StoreModels
     */
    private CacheService<String, Map<String, StoreModel>> _storeModelsCache;

    /**
     * List of runnings tasks for getting a particular store model.
     */
    private List<String> _storeModelDBIsRunning;

    /**
     * List of runnings tasks for getting a list of Store Model depending on the locales.
     */
    private List<String> _storeModelLocalisationDBIsRunning;

    /**
     * List of runnings tasks for requesting a particular store model.
     */
    private List<String> _storeModelRequestIsRunning;

    /**
     * list of runnings tasks for requesting a list of  StoreModel depending on the locales.
     */
    private List<String> _storeModelLocalisationRequestIsRunning;

    /**
     * List of requested StoreModels
     */
    private CacheRequestTimer<String> _storeModelRequestedList;
    /**
     * List of requested StoreModels list
     */
    private CacheRequestTimer<String> _storeModelLocalisationRequestedList;

    /**
     * All the listeners for getting StoreModel
     */
    private HashMap<String, CopyOnWriteArrayList<StoreModelCoordinatorListener>> _storeModelDBServiceListener;
    /**
     * All the listeners for getting list of StoreModel
     */
    private HashMap<String, CopyOnWriteArrayList<StoreModelCoordinatorListener>> _storeModelLocalisationDBServiceListener;
    /**
     * All the listeners for requesting StoreModel
     */
    private HashMap<String, CopyOnWriteArrayList<StoreModelCoordinatorListener>> _storeModelRequestServiceListener;
    /**
     * All the listeners for requesting list of StoreModel
     */
    private HashMap<String, CopyOnWriteArrayList<StoreModelCoordinatorListener>> _storeModelLocalisationRequestServiceListener;

    protected static final Pattern YOUTUCOM_PATTERN = Pattern.compile("[a-zA-Z]*:\\/\\/(www\\.)?youtube\\.com\\/watch\\?v=([0-9a-zA-Z-_]*)");
    protected static final Pattern YOUTUBE_PATTERN = Pattern.compile("[a-zA-Z]*:\\/\\/(www\\.)?youtu\\.be\\/([0-9a-zA-Z-_]*)");

    /**
     * Simple constructor. Note that the ConnectionHelper MUST be initialized by the application that use StoreKit
     *
     * @param context current context
     */
    public StoreModelCoordinatorImpl(Context context) {
        _storeKitDaoFactory = new StoreKitDaoFactory(context);
        // The helper receives the application context rather than the context passed in.
        _connectionHelper = ConnectionHelper.getInstance(context.getApplicationContext());
        _gson = new Gson();
        // Outer key is the store model key. Each inner map, filled by addStoreModelInCache, is
        // keyed by model id, so several localisations of one key sit side by side.
        _storeModelsCache = new CacheService<>(100);

        // An id is added to one of these lists when its task starts and removed by the matching
        // notify method or onPostExecute; that presence is what blocks duplicate tasks.
        _storeModelDBIsRunning = new ArrayList<>();
        _storeModelLocalisationDBIsRunning = new ArrayList<>();
        _storeModelRequestIsRunning = new ArrayList<>();
        _storeModelLocalisationRequestIsRunning = new ArrayList<>();
        // Filled only on successful remote responses and read by the
        // hasStore...AlreadyBeenRequested methods.
        _storeModelRequestedList = new CacheRequestTimer<>();
        _storeModelLocalisationRequestedList = new CacheRequestTimer<>();
        // One copy-on-write list per task id. A listener removed by a stop method while
        // notification is looping does not disturb the iteration already in progress, because that
        // loop walks a snapshot.
        _storeModelDBServiceListener = new HashMap<>();
        _storeModelLocalisationDBServiceListener = new HashMap<>();
        _storeModelRequestServiceListener = new HashMap<>();
        _storeModelLocalisationRequestServiceListener = new HashMap<>();
    }

    @Override
    public void requestStoreModelWithKey(final String storeModelKey, StoreModelCoordinatorListener storeModelcoordinatorListener) {
        // Passes a null locale, so both the task id and the remote lookup use the key alone.
        requestStoreModelWithKeyAndLocale(storeModelKey, null, storeModelcoordinatorListener);
    }

    @Override
    public void requestStoreModelWithKeyAndLocale(final String storeModelKey, @Nullable final Locale storeModelLocale, StoreModelCoordinatorListener storeModelcoordinatorListener) {
        // Every caller with the same key and locale shares this id. A caller who arrives while a
        // task is running only joins the listener list and is answered by the first caller's task.
        final String taskId = getTaskId(storeModelKey, storeModelLocale);
        CopyOnWriteArrayList<StoreModelCoordinatorListener> storeModelServiceListenerList = _storeModelRequestServiceListener.get(taskId);
        if (storeModelServiceListenerList == null) {
            storeModelServiceListenerList = new CopyOnWriteArrayList<>();
            _storeModelRequestServiceListener.put(taskId, storeModelServiceListenerList);
        }

        // Registering the same listener twice for one id still yields a single callback.
        if (!storeModelServiceListenerList.contains(storeModelcoordinatorListener)) {
            storeModelServiceListenerList.add(storeModelcoordinatorListener);
        }

        // Read before the task is built, so the decision at the end reflects the state on entry.
        boolean isRunning = _storeModelRequestIsRunning.contains(taskId);
        Runnable task = new Runnable() {

            @Override
            public void run() {

                _connectionHelper.getStoreModelWithKeyAndLocale(storeModelKey, storeModelLocale, new StoreModelInfoListener() {

                    @Override
                    public void onStoreModelInfoRetrieved(final StoreModelInfo storeModelInfo, HashMap<String, Object> dataInfo, final ConnectionError error) {

                        // On success, conversion and the database write run in a BaseAsyncTask
                        // instead of directly in the connection callback.
                        if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {

                            final BaseAsyncTask<Void, Void, Void> saveStoreModelAsyncTask = new BaseAsyncTask<Void, Void, Void>() {

                                private StoreModel _storeModel;

                                @Override
                                protected Void doInBackground(Void... params) {
                                    // The cache and the requested-timer are updated before
                                    // listeners are told. A listener that immediately calls a get
                                    // method for the same key can therefore find the model in the
                                    // cache.
                                    _storeModel = transformStoreModelInfoToStoreModel(storeModelInfo);
                                    addStoreModelInCache(_storeModel);
                                    _storeModelRequestedList.add(taskId);

                                    //Notify in UI
                                    SafeHandler.getInstance().createUIHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyStoreModel(taskId, _storeModel, error);
                                        }
                                    });

                                    // Deletes the model's stored elements and then writes the
                                    // model and its new elements.
                                    saveStoreModel(_storeModel);
                                    return null;
                                }
                            };
                            saveStoreModelAsyncTask.submit();
                        } else {
                            // On error, listeners get a null model plus the error on the thread
                            // the connection helper used for this callback. The running id is
                            // cleared here, so a later call retries the request.
                            notifyStoreModel(taskId, null, error);
                        }
                    }

                    // The single flow only handles the single-model callback; the list callback is
                    // deliberately empty.
                    @Override
                    public void onStoreModelInfoListRetrieved(List<StoreModelInfo> storeModelInfoList, HashMap<String, Object> dataInfo, ConnectionError error) {
                    }
                });
            }
        };

        // If the helper is not initialised, the id is not marked running and
        // executeDPConnectionTask only prints a stack trace. The listener stays registered, so the
        // next call for this id tries again and also notifies it.
        if (!isRunning) {
            if (_connectionHelper.isInitialized()) {
                _storeModelRequestIsRunning.add(taskId);
            }
            executeDPConnectionTask(task);
        }
    }

    @Override
    public void requestStoreModelListWithKey(final String storeModelKey, StoreModelCoordinatorListener storeModelcoordinatorListener) {
        // List flows use the key alone as the task id, because one response carries every
        // localisation of the key.
        final String taskId = getTaskId(storeModelKey);
        CopyOnWriteArrayList<StoreModelCoordinatorListener> storeModelServiceListenerList = _storeModelLocalisationRequestServiceListener.get(taskId);
        if (storeModelServiceListenerList == null) {
            storeModelServiceListenerList = new CopyOnWriteArrayList<>();
            _storeModelLocalisationRequestServiceListener.put(taskId, storeModelServiceListenerList);
        }

        if (!storeModelServiceListenerList.contains(storeModelcoordinatorListener)) {
            storeModelServiceListenerList.add(storeModelcoordinatorListener);
        }
        boolean isRunning = _storeModelLocalisationRequestIsRunning.contains(taskId);
        Runnable task = new Runnable() {

            @Override
            public void run() {
                // getLocalizedStoreModelWithKey answers through the list callback; the single
                // callback is ignored.
                _connectionHelper.getLocalizedStoreModelWithKey(storeModelKey, new StoreModelInfoListener() {

                    @Override
                    public void onStoreModelInfoRetrieved(StoreModelInfo storeModelInfo, HashMap<String, Object> dataInfo, ConnectionError error) {
                    }

                    @Override
                    public void onStoreModelInfoListRetrieved(final List<StoreModelInfo> storeModelInfoList, HashMap<String, Object> dataInfo, final ConnectionError error) {
                        if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            final BaseAsyncTask<Void, Void, Void> saveStoreModelAsyncTask = new BaseAsyncTask<Void, Void, Void>() {

                                private List<StoreModel> _storeModelList;

                                @Override
                                protected Void doInBackground(Void... params) {
                                    // Every info is converted, cached and saved in turn before any
                                    // listener hears back. This differs from the single flow,
                                    // which notifies before saving.
                                    _storeModelList = new ArrayList<>();
                                    for (StoreModelInfo storeModelInfo : storeModelInfoList) {
                                        StoreModel currentStoreModel = transformStoreModelInfoToStoreModel(storeModelInfo);
                                        _storeModelList.add(currentStoreModel);
                                        addStoreModelInCache(currentStoreModel);
                                        // The same id is marked once per model. For an empty
                                        // response it is never marked, although listeners still
                                        // receive an empty list.
                                        _storeModelLocalisationRequestedList.add(taskId);
                                        saveStoreModel(currentStoreModel);
                                    }

                                    SafeHandler.getInstance().createUIHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyStoreModelList(taskId, _storeModelList, error);
                                        }
                                    });

                                    return null;
                                }
                            };
                            saveStoreModelAsyncTask.submit();
                        } else {
                            // Errors are reported with a null list, and the running id is cleared
                            // so the list can be requested again.
                            notifyStoreModelList(taskId, null, error);
                        }
                    }
                });
            }
        };

        if (!isRunning) {
            if (_connectionHelper.isInitialized()) {
                _storeModelLocalisationRequestIsRunning.add(taskId);
            }
            executeDPConnectionTask(task);
        }
    }

    /**
     * Shared by the success and error paths of the single request flow. After every listener gets
     * the result, both the listener list and the running id are dropped, so a later request for
     * the same id starts a new remote call.
     */
    private void notifyStoreModel(String taskId, StoreModel storeModel, ConnectionError error) {
        List<StoreModelCoordinatorListener> storeModelServiceListenerList = _storeModelRequestServiceListener.get(taskId);
        if (storeModelServiceListenerList != null) {
            for (StoreModelCoordinatorListener storeModelcoordinatorListener : storeModelServiceListenerList) {
                // Registration does not reject null, so null entries are skipped here.
                if (storeModelcoordinatorListener != null) {
                    storeModelcoordinatorListener.onStoreModelRetrieved(storeModel, error);
                }
            }
            _storeModelRequestServiceListener.remove(taskId);
        }
        _storeModelRequestIsRunning.remove(taskId);
    }

    /**
     * Same contract as notifyStoreModel, using the list flow's own listener map and running list.
     */
    private void notifyStoreModelList(String taskId, List<StoreModel> storeModelList, ConnectionError error) {
        List<StoreModelCoordinatorListener> storeModelServiceListenerList = _storeModelLocalisationRequestServiceListener.get(taskId);
        if (storeModelServiceListenerList != null) {
            for (StoreModelCoordinatorListener storeModelcoordinatorListener : storeModelServiceListenerList) {
                if (storeModelcoordinatorListener != null) {
                    storeModelcoordinatorListener.onStoreModelListRetrieved(storeModelList, error);
                }
            }
            _storeModelLocalisationRequestServiceListener.remove(taskId);
        }
        _storeModelLocalisationRequestIsRunning.remove(taskId);
    }

    /**
     * Return the StoreModel present in the cache with the key and locale
     *
     * @param storeModelKey
     * @param storemodelLocale the locale  to retrieve. If null, nothing is found.
     * @return return null if not found
     */
    public synchronized StoreModel getStoreModelFromCache(@NonNull String storeModelKey, Locale storemodelLocale) {
        // Returns the first cached localisation whose locale string equals the language of the
        // requested locale, compared case-sensitively. For example, Locale.FRANCE gives "fr",
        // which matches a model whose local is "fr" but not "FR" or "fr_FR". When two entries
        // share a language, HashMap iteration order decides which one is returned.
        Map<String, StoreModel> storeModelMap = _storeModelsCache.get(storeModelKey);
        if (storeModelMap != null && !storeModelMap.isEmpty()) {
            Iterator<Map.Entry<String, StoreModel>> iterator = storeModelMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, StoreModel> entry = iterator.next();
                // With a null locale no entry can match, so a single get without a locale always
                // falls through to the database.
                if (storemodelLocale != null) {
                    if (storemodelLocale.getLanguage().equals(entry.getValue().getLocal())) {
                        return entry.getValue();
                    }
                }
            }
        }
        return null;
    }

    public synchronized List<StoreModel> getStoreModelListFromCache(@NonNull String storeModelKey) {
        // Returns a new list over the cached models, or null rather than empty when the key has
        // none; the list get flow uses that null to decide to read the database. The models in the
        // list are the cached instances themselves.
        Map<String, StoreModel> storeModelMap = _storeModelsCache.get(storeModelKey);

        if (storeModelMap != null && !storeModelMap.isEmpty()) {
            return new ArrayList<>(storeModelMap.values());
        }
        return null;
    }

    /**
     * Add the {@code storeModel} in cache under its key, next to the other localisations cached for that key.
     *
     * @param storeModel
     */
    public synchronized void addStoreModelInCache(StoreModel storeModel) {
        // A null model or one without a key is ignored, which lets callers pass a failed database
        // lookup straight in.
        if (storeModel != null && !TextUtils.isEmpty(storeModel.getKey())) {
            Map<String, StoreModel> storeModelMap = _storeModelsCache.get(storeModel.getKey());
            if (storeModelMap == null) {
                storeModelMap = new HashMap<>();
            }
            // Keyed by id, so a model with an id already present replaces the earlier one, for
            // example a fresh remote copy over a database copy.
            storeModelMap.put(storeModel.getId(), storeModel);
            // Put back on every call because the inner map may have just been created.
            _storeModelsCache.put(storeModel.getKey(), storeModelMap);
        }
    }

    @Override
    public void getStoreModelWithKey(@NonNull String storeModelKey, StoreModelCoordinatorListener storeModelcoordinatorListener) {
        // The single get loads store elements by default.
        getStoreModelWithKey(storeModelKey, true, storeModelcoordinatorListener);
    }

    @Override
    public void getStoreModelWithKey(@NonNull String storeModelKey, boolean loadStoreElements, StoreModelCoordinatorListener storeModelcoordinatorListener) {
        // A null locale never hits the cache; the database lookup then falls back to the device
        // default locale.
        getStoreModelWithKeyAndLocale(storeModelKey, null, loadStoreElements, storeModelcoordinatorListener);
    }

    @Override
    public void getStoreModelWithKeyAndLocale(@NonNull final String storeModelKey, @Nullable final Locale storeModelLocale, final boolean loadStoreElements, StoreModelCoordinatorListener storeModelcoordinatorListener) {
        final String taskId = getTaskId(storeModelKey, storeModelLocale);
        CopyOnWriteArrayList<StoreModelCoordinatorListener> storeModelServiceListenerList = _storeModelDBServiceListener.get(taskId);
        if (storeModelServiceListenerList == null) {
            storeModelServiceListenerList = new CopyOnWriteArrayList<>();
            _storeModelDBServiceListener.put(taskId, storeModelServiceListenerList);
        }

        if (!storeModelServiceListenerList.contains(storeModelcoordinatorListener)) {
            storeModelServiceListenerList.add(storeModelcoordinatorListener);
        }

        boolean isRunning = _storeModelDBIsRunning.contains(taskId);
        AsyncTask<Void, Void, Void> newAt = new AsyncTask<Void, Void, Void>() {

            private StoreModel _storeModel;

            @Override
            protected Void doInBackground(Void... params) {
                // Cache first. On a miss, the database result is cached even when null
                // (addStoreModelInCache ignores null), with its elements loaded if requested.
                _storeModel = getStoreModelFromCache(storeModelKey, storeModelLocale);
                if (_storeModel == null) {
                    _storeModel = getStoreModelWithKeyFromDatabase(storeModelKey, storeModelLocale, loadStoreElements);
                    addStoreModelInCache(_storeModel);
                } else {
                    // A cached model with no elements, such as one cached by a get with
                    // loadStoreElements false, gets its elements from the database now. When
                    // loadStoreElements is false, this step changes nothing.
                    if (_storeModel.getStoreElements() == null || _storeModel.getStoreElements().isEmpty()) {
                        setFieldsToStoreModel(_storeModel, loadStoreElements);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs on the UI thread. The error is always null because the
                // database path has no ConnectionError, so a missing model simply arrives as null.
                List<StoreModelCoordinatorListener> storeModelServiceListenerList = _storeModelDBServiceListener.get(taskId);
                if (storeModelServiceListenerList != null) {
                    for (StoreModelCoordinatorListener storeModelcoordinatorListener : storeModelServiceListenerList) {
                        if (storeModelcoordinatorListener != null) {
                            storeModelcoordinatorListener.onStoreModelRetrieved(_storeModel, null);
                        }
                    }
                    _storeModelDBServiceListener.remove(taskId);
                }
                _storeModelDBIsRunning.remove(taskId);
            }
        };

        // The database flows always mark the id and execute, with no initialisation check.
        if (!isRunning) {
            _storeModelDBIsRunning.add(taskId);
            newAt.execute();
        }
    }

    @Override
    public void getStoreModelListWithKey(final @NonNull String storeModelKey, StoreModelCoordinatorListener storeModelcoordinatorListener) {
        // Unlike the single get, the list get leaves elements unloaded by default.
        getStoreModelListWithKey(storeModelKey, false, storeModelcoordinatorListener);
    }

    @Override
    public void getStoreModelListWithKey(final @NonNull String storeModelKey, final boolean loadStoreElements, StoreModelCoordinatorListener storeModelcoordinatorListener) {
        final String taskId = getTaskId(storeModelKey);
        CopyOnWriteArrayList<StoreModelCoordinatorListener> storeModelServiceListenerList = _storeModelLocalisationDBServiceListener.get(taskId);
        if (storeModelServiceListenerList == null) {
            storeModelServiceListenerList = new CopyOnWriteArrayList<>();
            _storeModelLocalisationDBServiceListener.put(taskId, storeModelServiceListenerList);
        }

        if (!storeModelServiceListenerList.contains(storeModelcoordinatorListener)) {
            storeModelServiceListenerList.add(storeModelcoordinatorListener);
        }

        boolean isRunning = _storeModelLocalisationDBIsRunning.contains(taskId);
        AsyncTask<Void, Void, Void> newAt = new AsyncTask<Void, Void, Void>() {

            private List<StoreModel> _storeModelList;

            @Override
            protected Void doInBackground(Void... params) {
                // A cache hit returns only the localisations cached for the key, which may be
                // fewer than the database holds if earlier single gets cached only some of them.
                _storeModelList = getStoreModelListFromCache(storeModelKey);
                if (_storeModelList == null) {
                    _storeModelList = getStoreModelWithKeyFromDatabase(storeModelKey, loadStoreElements);

                    for (StoreModel current : _storeModelList) {
                        addStoreModelInCache(current);
                    }
                } else {
                    // Cached models without elements get them from the database; each model is
                    // checked on its own.
                    for (StoreModel current : _storeModelList) {
                        if (current.getStoreElements() == null || current.getStoreElements().isEmpty()) {
                            setFieldsToStoreModel(current, loadStoreElements);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Same completion rules as the single get: UI thread, null error, listener list
                // and running id both cleared.
                List<StoreModelCoordinatorListener> storeModelServiceListenerList = _storeModelLocalisationDBServiceListener.get(taskId);
                if (storeModelServiceListenerList != null) {
                    for (StoreModelCoordinatorListener storeModelcoordinatorListener : storeModelServiceListenerList) {
                        if (storeModelcoordinatorListener != null) {
                            storeModelcoordinatorListener.onStoreModelListRetrieved(_storeModelList, null);
                        }
                    }
                    _storeModelLocalisationDBServiceListener.remove(taskId);
                }
                _storeModelLocalisationDBIsRunning.remove(taskId);
            }
        };

        if (!isRunning) {
            _storeModelLocalisationDBIsRunning.add(taskId);
            newAt.execute();
        }
    }

    /**
     * Returns the first model whose local equals the locale's language, ignoring case. While
     * scanning, it remembers the last model flagged default and loads elements for each default it
     * passes. Rows [en default, fr] with locale de return en; with locale fr, en is remembered
     * first and then fr is returned. Two rows, neither default and no match, give a log line and
     * null.
     */
    private StoreModel getStoreModelWithKeyFromDatabase(@NonNull String storeModelKey, Locale storeModelLocale, boolean loadStoreElements) {
        // The null-locale fallback to the device default exists only here, not in the cache
        // lookup.
        if (storeModelLocale == null) {
            storeModelLocale = Locale.getDefault();
        }
        List<StoreModel> sms = _storeKitDaoFactory.getStoreModelDao().queryEqual("key", storeModelKey);
        StoreModel defaultStoreModel = null;
        if (sms != null && !sms.isEmpty()) {
            for (StoreModel model : sms) {
                if (storeModelLocale.getLanguage().equalsIgnoreCase(model.getLocal())) {
                    setFieldsToStoreModel(model, loadStoreElements);
                    return model;
                } else if (model.isDefault()) {
                    setFieldsToStoreModel(model, loadStoreElements);
                    defaultStoreModel = model;
                }
            }
            // A lone row is used even when its language differs and it is not flagged default.
            if (defaultStoreModel == null && sms.size() == 1) {
                defaultStoreModel = sms.get(0);
                setFieldsToStoreModel(defaultStoreModel, loadStoreElements);
            } else if (defaultStoreModel == null && sms.size() > 1) {
                Log.e("SMCoodinatorImpl", "Can't select a suitable StoreModel for locale " + storeModelLocale);
            }
        }
        return defaultStoreModel;
    }

    /**
     * Returns every localisation for the key as the DAO gives them, loading elements for each when
     * asked.
     */
    private List<StoreModel> getStoreModelWithKeyFromDatabase(@NonNull String storeModelKey, boolean loadStoreElements) {
        List<StoreModel> sms = _storeKitDaoFactory.getStoreModelDao().queryEqual("key", storeModelKey);
        if (sms != null && !sms.isEmpty()) {
            for (StoreModel storeModel : sms) {
                setFieldsToStoreModel(storeModel, loadStoreElements);
            }
        }
        return sms;
    }


    /**
     * Collects this model's elements of every subtype from each element DAO by model id, then
     * sorts them into one list with StoreElementComparator. It finally links each element to the
     * model and parses its string columns.
     */
    private List<StoreElement> getStoreElementsForStoreModelFromDatabase(@NonNull StoreModel storeModel) {
        List<StoreElement> storeElements = new ArrayList<>();
        for (StoreElementDaoInterface storeElementDaoInterface : _storeKitDaoFactory.getStoreElementDaoList()) {
            storeElements.addAll(storeElementDaoInterface.queryStoreElements(storeModel.getId()));
        }
        Collections.sort(storeElements, new StoreElementComparator());
        setFieldsToStoreElements(storeElements, storeModel);
        return storeElements;
    }

    /**
     * With loadStoreElements false, the model's current element list is left as it was.
     */
    private void setFieldsToStoreModel(@NonNull StoreModel storeModel, boolean loadStoreElements) {
        if (loadStoreElements) {
            storeModel.setStoreElements(getStoreElementsForStoreModelFromDatabase(storeModel));
        }
    }

    private void setFieldsToStoreElements(List<StoreElement> storeElements, StoreModel storeModel) {
        for (StoreElement se : storeElements) {
            setFieldsToStoreElement(se, storeModel);
        }
    }

    /**
     * Turns stored string columns into lists and maps once. A value is parsed only while its list
     * or map is still null, and the source string is then cleared, so repeat calls on the same
     * element change nothing. Empty strings and the literal "null" that Gson writes for a null
     * value become empty collections.
     */
    private void setFieldsToStoreElement(StoreElement se, StoreModel storeModel) {
        se.setStoreModel(storeModel);
        if (se.getExtraFields() == null) {
            if (TextUtils.isEmpty(se.getExtraFieldsString()) || se.getExtraFieldsString().equalsIgnoreCase("null")) {
                se.setExtraFields(new HashMap<>());
            } else {
                se.setExtraFields(JSONUtils.dictionaryWithJSONString(se.getExtraFieldsString()));
            }
            se.setExtraFieldsString(null);
        }

        // These casts rely on render or type matching the subclass. In this class's transform
        // methods, BANNER render is set only on StoreElementBanner, LIST only on StoreElementList,
        // VIDEO type only on StoreElementVideo and HTML_WEB only on StoreElementHtmlWeb.
        if (StoreElementRender.BANNER.equals(se.getRender())) {
            StoreElementBanner sec = (StoreElementBanner) se;
            if (sec.getImageIdsList() == null) {
                if (TextUtils.isEmpty(sec.getImageIdsString()) || sec.getImageIdsString().equalsIgnoreCase("null")) {
                    sec.setImageIdsList(new ArrayList<>());
                } else {
                    sec.setImageIdsList(JSONUtils.createListFromJsonArray(sec.getImageIdsString()));
                }
                sec.setImageIdsString(null);
            }
            if (sec.getParallaxElementIdsList() == null) {
                // Parallax strings are tested only for null or the text "null" before parsing.
                if ((sec.getParallaxElementIdsString() == null) || (sec.getParallaxElementIdsString().equalsIgnoreCase("null"))) {
                    sec.setParallaxElementIdsList(new ArrayList<>());
                } else {
                    sec.setParallaxElementIdsList(JSONUtils.createListFromJsonArray(sec.getParallaxElementIdsString()));
                }
                sec.setParallaxElementIdsString(null);
            }
        }

        if (StoreElementRender.LIST.equals(se.getRender())) {
            StoreElementList sec = (StoreElementList) se;
            if (sec.getImageIdsList() == null) {
                if (TextUtils.isEmpty(sec.getImageIdsString()) || sec.getImageIdsString().equalsIgnoreCase("null")) {
                    sec.setImageIdsList(new ArrayList<>());
                } else {
                    sec.setImageIdsList(JSONUtils.createListFromJsonArray(sec.getImageIdsString()));
                }
                sec.setImageIdsString(null);
            }
        }

        // The video subtype keeps its image JSON in getImageIds rather than an ...String field, so
        // it is parsed and cleared through that accessor.
        if (StoreElementType.VIDEO.equals(se.getType())) {
            StoreElementVideo sev = (StoreElementVideo) se;
            if (sev.getImageIdsList() == null) {
                if (TextUtils.isEmpty(sev.getImageIds()) || sev.getImageIds().equalsIgnoreCase("null")) {
                    sev.setImageIdsList(new ArrayList<>());
                } else {
                    sev.setImageIdsList(JSONUtils.createListFromJsonArray(sev.getImageIds()));
                }
                sev.setImageIds(null);
            }
        }

        if (StoreElementType.HTML_WEB.equals(se.getType())) {
            StoreElementHtmlWeb sehw = (StoreElementHtmlWeb) se;
            if (sehw.getImageIdsList() == null) {
                if (TextUtils.isEmpty(sehw.getImageIdsString()) || sehw.getImageIdsString().equalsIgnoreCase("null")) {
                    sehw.setImageIdsList(new ArrayList<>());
                } else {
                    sehw.setImageIdsList(JSONUtils.createListFromJsonArray(sehw.getImageIdsString()));
                }
                sehw.setImageIdsString(null);
            }
            if (sehw.getParallaxElementIdsList() == null) {
                if ((sehw.getParallaxElementIdsString() == null) || (sehw.getParallaxElementIdsString().equalsIgnoreCase("null"))) {
                    sehw.setParallaxElementIdsList(new ArrayList<>());
                } else {
                    sehw.setParallaxElementIdsList(JSONUtils.createListFromJsonArray(sehw.getParallaxElementIdsString()));
                }
                sehw.setParallaxElementIdsString(null);
            }
        }
    }

    /**
     * The order matters. Stored elements for the id are deleted first, so elements dropped
     * upstream do not remain; then the model row is written; then the new elements are written by
     * subtype.
     */
    private void saveStoreModel(StoreModel storeModel) {
        deleteStoreElements(storeModel.getId());
        // When isEmpty() is true, an existing row is kept and the returned instance, if any, is
        // used for the element save below. Otherwise the row is created or overwritten.
        if (storeModel.isEmpty()) {
            StoreModel createResult = _storeKitDaoFactory.getStoreModelDao().createIfNotExists(storeModel);
            if (createResult != null) {
                storeModel = createResult;
            }
        } else {
            _storeKitDaoFactory.getStoreModelDao().createOrUpdate(storeModel);
        }

        if (storeModel.getStoreElements() != null) {
            // Splits the elements by subtype, and each group goes to its own DAO.
            SpecificStoreElementsDivisor specificStoreElementDivisor = new SpecificStoreElementsDivisor(storeModel.getStoreElements()).divideStoreElements();
            _storeKitDaoFactory.getStoreElementBannerDao().createOrUpdate(specificStoreElementDivisor.getStoreElementBanners());
            _storeKitDaoFactory.getStoreElementListDao().createOrUpdate(specificStoreElementDivisor.getStoreElementLists());
            _storeKitDaoFactory.getStoreElementFeaturedItemDao().createOrUpdate(specificStoreElementDivisor.getStoreElementFeaturedItems());
            _storeKitDaoFactory.getStoreElementNativeViewDao().createOrUpdate(specificStoreElementDivisor.getStoreElementNativeViews());
            _storeKitDaoFactory.getStoreElementVideoDao().createOrUpdate(specificStoreElementDivisor.getStoreElementVideos());
            _storeKitDaoFactory.getStoreElementHtmlWebDao().createOrUpdate(specificStoreElementDivisor.getStoreElementHtmlWeb());
            _storeKitDaoFactory.getStoreElementGridDao().createOrUpdate(specificStoreElementDivisor.getStoreElementGrids());
            _storeKitDaoFactory.getStoreElementCardDao().createOrUpdate(specificStoreElementDivisor.getStoreElementCards());
        }
    }

    private void deleteStoreElements(String storeModelId) {
        // An empty id deletes nothing.
        if (!TextUtils.isEmpty(storeModelId)) {
            for (StoreElementDaoInterface storeElementDaoInterface : _storeKitDaoFactory.getStoreElementDaoList()) {
                storeElementDaoInterface.deleteStoreElements(storeModelId);
            }
        }
    }

    private StoreElement transformStoreElementInfoToStoreElement(StoreModel storeModel, StoreElementInfo storeElementInfo) {
        StoreElement storeElement = null;
        // Dispatches on enum constant names, where the render names are mixed case such as
        // "Banner". Both getType and getRender must be non-null, even for types that ignore
        // render. Combinations not listed, such as TITLE with Card, return null, and
        // transformStoreElementInfoListToStoreElementList drops them.
        String type = storeElementInfo.getType().name();
        String render = storeElementInfo.getRender().name();

        if ("FEATURED_ITEM".equals(type)) {
            storeElement = transformStoreElementFeaturedItemInfoToStoreElementFeaturedItem(storeModel, (StoreElementPagerInfo) storeElementInfo);
        } else if ("VIEW".equals(type)) {
            storeElement = transformStoreElementNativeViewInfoToStoreElementNativeView(storeModel, (StoreElementNativeInfo) storeElementInfo);
        } else if ("CATEGORY".equals(type) && "Banner".equals(render)) {
            storeElement = transformStoreElementBannerInfoToStoreElementBanner(storeModel, (StoreElementBannerInfo) storeElementInfo,StoreElementType.CATEGORY);
        } else if ("CATEGORY".equals(type) && "List".equals(render)) {
            storeElement = transformStoreElementListInfoToStoreElementList(storeModel, (StoreElementListInfo) storeElementInfo,StoreElementType.CATEGORY);
        }else if ("CATEGORY".equals(type) && "Card".equals(render)) {
            storeElement = transformStoreElementCardInfoToStoreElementCard(storeModel, (StoreElementCardInfo) storeElementInfo,StoreElementType.CATEGORY);
        }else if ("CATEGORY".equals(type) && "Grid".equals(render)) {
            storeElement = transformStoreElementGridInfoToStoreElementGrid(storeModel, (StoreElementGridInfo) storeElementInfo,StoreElementType.CATEGORY);
        }else if ("TITLE".equals(type) && "Banner".equals(render)) {
            storeElement = transformStoreElementBannerInfoToStoreElementBanner(storeModel, (StoreElementBannerInfo) storeElementInfo,StoreElementType.TITLE);
        }else if ("TITLE".equals(type) && "List".equals(render)) {
            storeElement = transformStoreElementListInfoToStoreElementList(storeModel, (StoreElementListInfo) storeElementInfo,StoreElementType.TITLE);
        }else if ("TITLE".equals(type) && "Grid".equals(render)) {
            storeElement = transformStoreElementGridInfoToStoreElementGrid(storeModel, (StoreElementGridInfo) storeElementInfo,StoreElementType.TITLE);
        }else if ("STORE_MODEL".equals(type) && "Banner".equals(render)) {
            storeElement = transformStoreElementBannerInfoToStoreElementBanner(storeModel, (StoreElementBannerInfo) storeElementInfo,StoreElementType.STORE_MODEL);
        } else if ("STORE_MODEL".equals(type) && "List".equals(render)) {
            storeElement = transformStoreElementListInfoToStoreElementList(storeModel, (StoreElementListInfo) storeElementInfo,StoreElementType.STORE_MODEL);
        } else if ("VIDEO".equals(type)) {
            storeElement = transformStoreElementVideoInfoToStoreElementVideo(storeModel, (StoreElementVideoInfo) storeElementInfo);
        } else if ("HTML_WEB".equals(type)) {
            storeElement = transformStoreElementHtmlWebInfoToStoreElementHtmlWeb(storeModel, (StoreElementMediaInfo) storeElementInfo);
        }else if ("ISSUE".equals(type) && "Card".equals(render)) {
            storeElement = transformStoreElementCardInfoToStoreElementCard(storeModel, (StoreElementCardInfo) storeElementInfo,StoreElementType.ISSUE);
        }else if ("ISSUE".equals(type) && "Banner".equals(render)) {
            storeElement = transformStoreElementBannerInfoToStoreElementBanner(storeModel, (StoreElementBannerInfo) storeElementInfo,StoreElementType.ISSUE);
        }
        return storeElement;
    }

    private StoreModel transformStoreModelInfoToStoreModel(StoreModelInfo storeModelInfo) {
        // Model fields are set before the elements are built, so each element links to a model
        // whose id and key are already present.
        StoreModel storeModel = new StoreModel();
        storeModel.setId(storeModelInfo.getId());
        storeModel.setDisplayName(storeModelInfo.getDisplayName());
        storeModel.setDefault(storeModelInfo.getDefault());
        storeModel.setLocal(storeModelInfo.getLocale());
        storeModel.setHasLocalisationsSwitch(storeModelInfo.hasLocalisationsSwitch());
        storeModel.setKey(storeModelInfo.getKey());
        storeModel.setStoreElements(transformStoreElementInfoListToStoreElementList(storeModel, storeModelInfo.getStoreElementInfoList()));
        return storeModel;
    }

    private StoreElementHtmlWeb transformStoreElementHtmlWebInfoToStoreElementHtmlWeb(StoreModel storeModel, StoreElementMediaInfo seMediaInfo) {
        StoreElementHtmlWeb storeElementHtmlWeb = new StoreElementHtmlWeb();
        storeElementHtmlWeb.setType(StoreElementType.HTML_WEB);
        storeElementHtmlWeb.setUrl(seMediaInfo.getReference());
        storeElementHtmlWeb.setImageIdsList(seMediaInfo.getImages());
        // The parsed list and its JSON copy are both kept; after a database reload,
        // setFieldsToStoreElement rebuilds the list from the string.
        storeElementHtmlWeb.setImageIdsString(_gson.toJson(seMediaInfo.getImages()));
        storeElementHtmlWeb.setHasParallax(seMediaInfo.hasParallax());
        storeElementHtmlWeb.setParallaxElementIdsList(seMediaInfo.getParallaxedElementIds());
        storeElementHtmlWeb.setParallaxElementIdsString(_gson.toJson(seMediaInfo.getParallaxedElementIds()));
        storeElementHtmlWeb.setParallaxElementHtml(seMediaInfo.getParallaxedElementHtml());
        storeElementHtmlWeb.setHasActionInBanner(seMediaInfo.isActive());
        // The target enum is stored by its constant name.
        storeElementHtmlWeb.setViewType(seMediaInfo.getTarget().name());
        addCommonAttributesFromStoreElementInfoToStoreElement(storeModel, seMediaInfo, storeElementHtmlWeb);
        return storeElementHtmlWeb;
    }

    private StoreElementNativeView transformStoreElementNativeViewInfoToStoreElementNativeView(StoreModel storeModel, StoreElementNativeInfo seNativeViewInfo) {
        StoreElementNativeView storeElementNativeView = new StoreElementNativeView();
        storeElementNativeView.setType(StoreElementType.VIEW);
        storeElementNativeView.setReferenceViewId(seNativeViewInfo.getReference());
        addCommonAttributesFromStoreElementInfoToStoreElement(storeModel, seNativeViewInfo, storeElementNativeView);
        return storeElementNativeView;
    }

    private StoreElementFeaturedItem transformStoreElementFeaturedItemInfoToStoreElementFeaturedItem(StoreModel storeModel, StoreElementPagerInfo seFeaturedItemInfo) {
        StoreElementFeaturedItem storeElementFeaturedItem = new StoreElementFeaturedItem();
        storeElementFeaturedItem.setType(StoreElementType.FEATURED_ITEM);
        storeElementFeaturedItem.setReferenceFeaturedItemId(seFeaturedItemInfo.getReference());
        addCommonAttributesFromStoreElementInfoToStoreElement(storeModel, seFeaturedItemInfo, storeElementFeaturedItem);
        return storeElementFeaturedItem;
    }

    private StoreElementCard transformStoreElementCardInfoToStoreElementCard(StoreModel storeModel, StoreElementCardInfo seCardInfo, StoreElementType seType) {
        StoreElementCard storeElementCard = new StoreElementCard();
        storeElementCard.setType(seType);
        storeElementCard.setRender(StoreElementRender.CARD);
        storeElementCard.setReference(seCardInfo.getReference());
        storeElementCard.setLabel(seCardInfo.getLabel());
        addCommonAttributesFromStoreElementInfoToStoreElement(storeModel, seCardInfo, storeElementCard);
        return storeElementCard;
    }

    private StoreElementList transformStoreElementListInfoToStoreElementList(StoreModel storeModel, StoreElementListInfo seListInfo, StoreElementType type) {
        StoreElementList  storeElementList = new StoreElementList();
        storeElementList.setType(type);
        storeElementList.setRender(StoreElementRender.LIST);
        storeElementList.setReferenceId(seListInfo.getReference());
        storeElementList.setImageIdsList(seListInfo.getImages());
        storeElementList.setImageIdsString(_gson.toJson(seListInfo.getImages()));
        storeElementList.setSeeAll(seListInfo.hasSeeAllButton());
        storeElementList.setListLimit(seListInfo.getLimit());
        storeElementList.setLabel(seListInfo.getLabel());
        addCommonAttributesFromStoreElementInfoToStoreElement(storeModel, seListInfo,storeElementList);
        return storeElementList;
    }

    private StoreElementGrid transformStoreElementGridInfoToStoreElementGrid(StoreModel storeModel,StoreElementGridInfo seGridInfo, StoreElementType type) {
        StoreElementGrid  storeElementGrid = new StoreElementGrid();
        storeElementGrid.setType(type);
        storeElementGrid.setRender(StoreElementRender.GRID);
        storeElementGrid.setReference(seGridInfo.getReference());
        storeElementGrid.setSeeAll(seGridInfo.hasSeeAllButton());
        storeElementGrid.setAutoFill(seGridInfo.isAutofill());
        storeElementGrid.setMinNumberOfElements(seGridInfo.getMinNumberOfElements());
        storeElementGrid.setLabel(seGridInfo.getLabel());
        addCommonAttributesFromStoreElementInfoToStoreElement(storeModel, seGridInfo,storeElementGrid);
        return storeElementGrid;
    }

    private StoreElementBanner transformStoreElementBannerInfoToStoreElementBanner(StoreModel storeModel, StoreElementBannerInfo seBannerInfo, StoreElementType type) {
        StoreElementBanner storeElementBanner = new StoreElementBanner();
        storeElementBanner.setType(type);
        storeElementBanner.setRender(StoreElementRender.BANNER);
        storeElementBanner.setReferenceId(seBannerInfo.getReference());
        // Banner text takes the parallaxed element HTML, the same value stored by
        // setParallaxElementHtml below.
        storeElementBanner.setBannerText(seBannerInfo.getParallaxedElementHtml());
        storeElementBanner.setImageIdsList(seBannerInfo.getImages());
        storeElementBanner.setImageIdsString(_gson.toJson(seBannerInfo.getImages()));
        storeElementBanner.setHasParallax(seBannerInfo.hasParallax());
        storeElementBanner.setParallaxElementIdsList(seBannerInfo.getParallaxedElementIds());
        storeElementBanner.setParallaxElementIdsString(_gson.toJson(seBannerInfo.getParallaxedElementIds()));
        storeElementBanner.setParallaxElementHtml(seBannerInfo.getParallaxedElementHtml());
        addCommonAttributesFromStoreElementInfoToStoreElement(storeModel, seBannerInfo, storeElementBanner);
        return storeElementBanner;
    }

    private StoreElementVideo transformStoreElementVideoInfoToStoreElementVideo(StoreModel storeModel, StoreElementVideoInfo seVideoInfo) {
        StoreElementVideo storeElementVideo = new StoreElementVideo();
        storeElementVideo.setType(StoreElementType.VIDEO);
        // Rewritten to an embed URL when the reference is a youtu.be or youtube.com watch link.
        storeElementVideo.setUrl(fixVideoURL(seVideoInfo.getReference()));
        storeElementVideo.setImageIdsList(seVideoInfo.getImages());
        storeElementVideo.setImageIds(_gson.toJson(seVideoInfo.getImages()));
        storeElementVideo.setActionInBanner(seVideoInfo.isActive());
        storeElementVideo.setCache(seVideoInfo.isCache());
        // 1 marks a public provider, 0 anything else.
        storeElementVideo.setVideoType(seVideoInfo.isProviderPublic() ? 1 : 0);
        storeElementVideo.setViewType(seVideoInfo.getTarget().name());
        storeElementVideo.setAutoplay(seVideoInfo.isAutoplay());
        storeElementVideo.setLoop(seVideoInfo.isLoop());
        storeElementVideo.setResizable(seVideoInfo.isResizable());
        addCommonAttributesFromStoreElementInfoToStoreElement(storeModel, seVideoInfo, storeElementVideo);
        // Must run after addCommonAttributes, which sets height from the info. Width always comes
        // from the content, and height comes from the content only when the info height was 0.
        // Content 640x360 with info height 0 gives 640x360; with info height 200 it gives 640x200.
        if (seVideoInfo.isResizable()) {
            storeElementVideo.setWidth(seVideoInfo.getContent().getWidth());
            if (storeElementVideo.getHeight() == 0) {
                storeElementVideo.setHeight(seVideoInfo.getContent().getHeight());
            }
        }
        return storeElementVideo;
    }

    /**
     * Fills fields shared by all subtypes. Background colour is set only when the info flags one,
     * so the entity keeps its own value otherwise. Extra fields are stored both as a map and as a
     * JSON string.
     */
    private StoreElement addCommonAttributesFromStoreElementInfoToStoreElement(StoreModel storeModel, StoreElementInfo storeElementInfo, StoreElement storeElement) {
        if (storeElement != null && storeElementInfo != null) {
            storeElement.setId(storeElementInfo.getId());
            if (storeElementInfo.hasBackgroundColor()) {
                storeElement.setBackgroundColor(storeElementInfo.getBackgroundColor());
            }
            storeElement.setHeight(storeElementInfo.getHeight());
            storeElement.setExtraFieldsString(_gson.toJson(storeElementInfo.getExtraFields()));
            storeElement.setExtraFields(storeElementInfo.getExtraFields());
            storeElement.setHidden(storeElementInfo.isHidden());
            storeElement.setStoreModel(storeModel);
            storeElement.setOrder(storeElementInfo.getOrder());
            storeElement.setSticky(storeElementInfo.isSticky());
            storeElement.setType(storeElement.getType());
        }
        return storeElement;
    }

    private List<StoreElement> transformStoreElementInfoListToStoreElementList(StoreModel storeModel, List<StoreElementInfo> storeElementInfoList) {
        List<StoreElement> storeElementList = new ArrayList<>();
        if (storeElementInfoList != null) {
            for (StoreElementInfo storeElementInfo : storeElementInfoList) {
                // Null entries, entries with an empty reference and unsupported type/render pairs
                // are dropped; the remaining elements keep the input order.
                if (storeElementInfo != null && !TextUtils.isEmpty(storeElementInfo.getReference())) {
                    StoreElement currentSE = transformStoreElementInfoToStoreElement(storeModel, storeElementInfo);
                    if (currentSE != null) {
                        storeElementList.add(currentSE);
                    }
                }
            }
        }
        return storeElementList;
    }

    protected static String getYoutubeEmbededURL(String videoID) {
        // Scheme is always https, whatever the scheme of the source URL was.
        return "https://www.youtube.com/embed/" + videoID;
    }

    protected static String fixYoutuBE(String url) {
        Matcher matcher = YOUTUBE_PATTERN.matcher(url);
        return matcher.matches() ? getYoutubeEmbededURL(matcher.group(2)) : url;
    }

    protected static String fixYoutuCOM(String url) {
        Matcher matcher = YOUTUCOM_PATTERN.matcher(url);
        return matcher.matches() ? getYoutubeEmbededURL(matcher.group(2)) : url;
    }

    protected static String fixVideoURL(String url) {
        return fixYoutuCOM(fixYoutuBE(url));
    }

    /**
     * Runs the task synchronously on the caller's thread; the remote callback may arrive later.
     * When the helper is not initialised, an exception is created and printed but not thrown, so
     * the caller carries on and no listener is called.
     */
    private void executeDPConnectionTask(Runnable task) {
        if (_connectionHelper.isInitialized()) {
            task.run();
        } else {
            new RuntimeException("ConnectionHelper not initialized :'( It should be initialized by the application").printStackTrace();
        }
    }

    @Override
    public boolean hasStoreModelWithKeyAlreadyBeenRequested(@NonNull String storeModelKey) {
        // Delegates with a null locale, matching the id used by requestStoreModelWithKey.
        return hasStoreModelWithKeyAlreadyBeenRequested(storeModelKey, null);
    }

    @Override
    public boolean hasStoreModelWithKeyAlreadyBeenRequested(@NonNull String storeModelKey, @Nullable Locale storeModelLocale) {
        // True only after a successful single request for this key and locale recorded the id in
        // the timer; failed requests never record it.
        String taskId = getTaskId(storeModelKey, storeModelLocale);
        return _storeModelRequestedList.isUpToDate(taskId);
    }

    @Override
    public boolean hasStoreModelListWithKeyAlreadyBeenRequested(@NonNull String storeModelKey) {
        // Checks the id recorded by a successful list request for the key.
        String taskId = getTaskId(storeModelKey);
        return _storeModelLocalisationRequestedList.isUpToDate(taskId);
    }

    @Override
    public void stopGetStoreModelWithKey(@NonNull String storeModelId, StoreModelCoordinatorListener storeModelcoordinatorListener) {
        // Stops using the same null-locale id as getStoreModelWithKey.
        stopGetStoreModelWithKey(storeModelId, null, storeModelcoordinatorListener);
    }

    @Override
    public void stopGetStoreModelWithKey(@NonNull String storeModelId, @Nullable Locale storeModelLocale, StoreModelCoordinatorListener storeModelcoordinatorListener) {
        // Builds the same id as getStoreModelWithKeyAndLocale, so only the database-get listener
        // list is touched. The task keeps running, the remaining listeners are still notified, and
        // the running state is cleared when it ends.
        String taskId = getTaskId(storeModelId, storeModelLocale);
        List<StoreModelCoordinatorListener> storeModelServiceListenerList = _storeModelDBServiceListener.get(taskId);
        if (storeModelServiceListenerList != null) {
            storeModelServiceListenerList.remove(storeModelcoordinatorListener);
        }
    }

    @Override
    public void stopRequestStoreModelWithKey(@NonNull String storeModelId, StoreModelCoordinatorListener storeModelcoordinatorListener) {
        stopRequestStoreModelWithKey(storeModelId, null, storeModelcoordinatorListener);
    }

    @Override
    public void stopRequestStoreModelWithKey(@NonNull String storeModelId, @Nullable Locale storeModelLocale, StoreModelCoordinatorListener storeModelcoordinatorListener) {
        // Removes the listener from the pending remote request for this key and locale; the remote
        // call itself is not cancelled.
        String taskId = getTaskId(storeModelId, storeModelLocale);
        List<StoreModelCoordinatorListener> storeModelServiceListenerList = _storeModelRequestServiceListener.get(taskId);
        if (storeModelServiceListenerList != null) {
            storeModelServiceListenerList.remove(storeModelcoordinatorListener);
        }
    }

    @Override
    public void stopGetStoreModelListWithKey(@NonNull String storeModelId, StoreModelCoordinatorListener storeModelcoordinatorListener) {
        // Key-only id, matching getStoreModelListWithKey.
        String taskId = getTaskId(storeModelId);
        List<StoreModelCoordinatorListener> storeModelServiceListenerList = _storeModelLocalisationDBServiceListener.get(taskId);
        if (storeModelServiceListenerList != null) {
            storeModelServiceListenerList.remove(storeModelcoordinatorListener);
        }
    }

    @Override
    public void stopRequestStoreModelListWithKey(@NonNull String storeModelId, StoreModelCoordinatorListener storeModelcoordinatorListener) {
        // Key-only id, matching requestStoreModelListWithKey; the running request still completes
        // and notifies any other listeners.
        String taskId = getTaskId(storeModelId);
        List<StoreModelCoordinatorListener> storeModelServiceListenerList = _storeModelLocalisationRequestServiceListener.get(taskId);
        if (storeModelServiceListenerList != null) {
            storeModelServiceListenerList.remove(storeModelcoordinatorListener);
        }
    }

    /**
     * Joins the items with a space separator. The single flows pass key and locale, while the list
     * flows pass only the key.
     */
    private String getTaskId(Object... objItems) {
        return StringUtils.join(objItems, " ");
    }
}
