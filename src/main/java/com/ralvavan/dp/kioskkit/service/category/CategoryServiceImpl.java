/*
 * Serves category data to listeners from two sources: local reads through KioskKitController run
 * on AsyncTasks, and remote requests whose results arrive through controller callbacks. Each call
 * builds a task id from its arguments and registers its listener under that id. It starts the work
 * only if no task with that id is running, so concurrent callers for one query share a single task
 * and are all notified when it ends, after which that id's listener list and running mark are
 * cleared. Categories found go into one cache keyed by category id, while two query caches hold
 * only the ordered id lists of root and subcategory queries. Remote root and subcategory requests
 * write their id lists under the same keys the local reads look up, so a later local read can be
 * answered from those ids. Request timers record successful remote fetches for the
 * hasAlreadyBeenRequested checks.
 */
package com.ralvavan.dp.kioskkit.service.category;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoriesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoryListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSearchListener;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.comparator.CategoryComparator;
import com.ralvavan.dp.kioskkit.model.comparator.ComparatorCriteria;
import com.ralvavan.dp.kioskkit.model.comparator.ComparatorUtil;
import com.ralvavan.dp.kioskkit.service.category.interfaces.CategoryServiceInterface;
import com.ralvavan.dp.kioskkit.service.category.listener.CategoryServiceListener;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.cache.CacheRequestTimer;
import com.ralvavan.utils.cache.CacheService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * {@link CategoryServiceInterface} implementation.
 */
public class CategoryServiceImpl implements CategoryServiceInterface {

    /*
    * -----------------------------------------------------------------------------------------------------------------
    * CONSTANTS
    * -----------------------------------------------------------------------------------------------------------------
    */

    private static final String GET_ALL_ROOT_CATEGORIES_METHOD_NAME = "getAllRootCategories";
    /**
     * Prefix of the task id for getCategoriesWithIdList; the id list follows it in the key, so two
     * calls share a task only when they pass the same ids in the same order.
     */
    private static final String GET_ROOT_CATEGORIES_BY_ID_LIST_METHOD_NAME = "getCategoriesByIdList";
    /**
     * Prefix for remote root requests. It differs from the local root prefix, so the two kinds of
     * task never share a listener entry, yet requestAllRootCategories still stores its id list
     * under the local prefix.
     */
    private static final String REQUEST_ALL_ROOT_CATEGORIES_METHOD_NAME = "requestAllRootCategories";
    /**
     * The whole key of the navigation menu request, since that request takes no arguments; at most
     * one menu request is therefore in flight at a time.
     */
    private static final String REQUEST_CATEGORIES_FOR_NAVIGATION_MENU_METHOD_NAME = "requestCategoriesForNavigationMenu";

    /*
    * -----------------------------------------------------------------------------------------------------------------
    * FIELDS
    * -----------------------------------------------------------------------------------------------------------------
    */

    private Context _context;
    /**
     * Performs every database read and every remote request in this class; it is taken once from
     * KioskKitController.getInstance with the constructor's context.
     */
    private KioskKitController _kkController;

    /*  Cache  */
    private CacheService<String, Category> _categoriesCache;
    // Contains the query result ids of getAllRootCategories and getSubcategoriesForCategory functions
    private CacheService<String, List<String>> _allRootCategoriesQueriesCache;
    /**
     * Ordered ids of subcategory queries, keyed by category id and limit. Both the local read and
     * the remote request write here, and the offset is not part of the key.
     */
    private CacheService<String, List<String>> _subcategoriesFromCategoryQueriesCache;

    /* Ids of the running tasks  */
    private List<String> _categoryDBIsRunning;
    /**
     * An id is added to these lists just before its AsyncTask executes and removed at the end of
     * onPostExecute. A call that finds its id already here only registers its listener and relies
     * on the running task to notify it.
     */
    private List<String> _allRootCategoriesDBIsRunning;
    private List<String> _subcategoriesFromCategoryDBIsRunning;
    private List<String> _libraryCategoriesWithTermDBIsRunning;
    private List<String> _categoriesWithIdListDBIsRunning;

    /**
     * Running ids of remote requests. An id is added just before its Runnable runs and removed at
     * the end of the controller callback that answers the listeners; while it is present, later
     * calls with the same key only add their listener.
     */
    private List<String> _categoryRequestIsRunning;
    private List<String> _allRootCategoriesRequestIsRunning;
    private List<String> _subcategoriesFromCategoryRequestIsRunning;
    private List<String> _categoriesWithTermRequestIsRunning;
    private List<String> _categoriesForMenuRequestIsRunning;

    // Objects to know if a query on the KioskKit has already been requested
    private CacheRequestTimer<String> _categoryRequestedList;
    /**
     * Timers gain an entry only after a successful remote fetch, and the hasAlreadyBeenRequested
     * methods read them through isUpToDate. The single-category timer is keyed by the bare
     * category id, the others by their request's task id.
     */
    private CacheRequestTimer<String> _allRootCategoriesRequestedList;
    private CacheRequestTimer<String> _subcategoriesFromCategoryRequestedList;
    private CacheRequestTimer<String> _categoriesForMenuRequestedList;

    /* Listeners   */
    private HashMap<String, CopyOnWriteArrayList<CategoryServiceListener>> _categoryDBServiceListener;
    /**
     * Each value holds the listeners waiting on one task id. A CopyOnWriteArrayList is iterated
     * over a snapshot, so a stop call removing a listener while the finishing task loops over the
     * list raises no ConcurrentModificationException.
     */
    private HashMap<String, CopyOnWriteArrayList<CategoryServiceListener>> _allRootCategoriesDBServiceListener;
    private HashMap<String, CopyOnWriteArrayList<CategoryServiceListener>> _subcategoriesFromCategoryDBServiceListener;
    private HashMap<String, CopyOnWriteArrayList<CategoryServiceListener>> _libraryCategoriesWithTermDBServiceListener;
    private HashMap<String, CopyOnWriteArrayList<CategoryServiceListener>> _categoriesWithIdListDBServiceListener;

    /**
     * Remote listener maps are kept apart from the local ones. A local read and a remote request
     * built with the same key format, such as category id plus limit for subcategories, each
     * notify only their own callers.
     */
    private HashMap<String, CopyOnWriteArrayList<CategoryServiceListener>> _categoryRequestServiceListener;
    private HashMap<String, CopyOnWriteArrayList<CategoryServiceListener>> _allRootCategoriesRequestServiceListener;
    private HashMap<String, CopyOnWriteArrayList<CategoryServiceListener>> _subcategoriesFromCategoryRequestServiceListener;
    private HashMap<String, CopyOnWriteArrayList<CategoryServiceListener>> _categoriesWithTermRequestServiceListener;
    private HashMap<String, CopyOnWriteArrayList<CategoryServiceListener>> _categoriesForMenuRequestServiceListener;

	/*
	 * -----------------------------------------------------------------------------------------------------------------
	 * CONSTRUCTORS
	 * -----------------------------------------------------------------------------------------------------------------
	 */

    /**
     * Constructor of {@link CategoryServiceImpl}
     *
     * @param context
     */
    public CategoryServiceImpl(Context context) {
        _context = context;
        // The controller instance is looked up once here and reused by every task and request
        // below.
        _kkController = KioskKitController.getInstance(_context);
        // Sets the cache objects with a max size
        _categoriesCache = new CacheService<>(3000);
        // Query caches store only id lists, five root pages and ten subcategory queries; the
        // categories themselves live in the 3000-entry cache above, so an evicted category must be
        // read again when a cached id list is used.
        _allRootCategoriesQueriesCache = new CacheService<>(5);
        _subcategoriesFromCategoryQueriesCache = new CacheService<>(10);

        /* Ids of the running tasks  */
        _categoryDBIsRunning = new ArrayList<>();
        _allRootCategoriesDBIsRunning = new ArrayList<>();
        _subcategoriesFromCategoryDBIsRunning = new ArrayList<>();
        _libraryCategoriesWithTermDBIsRunning = new ArrayList<>();
        _categoriesWithIdListDBIsRunning = new ArrayList<>();

        _categoryRequestIsRunning = new ArrayList<>();
        _allRootCategoriesRequestIsRunning = new ArrayList<>();
        _subcategoriesFromCategoryRequestIsRunning = new ArrayList<>();
        _categoriesWithTermRequestIsRunning = new ArrayList<>();
        _categoriesForMenuRequestIsRunning = new ArrayList<>();

        _categoryRequestedList = new CacheRequestTimer<>();
        _allRootCategoriesRequestedList = new CacheRequestTimer<>();
        _subcategoriesFromCategoryRequestedList = new CacheRequestTimer<>();
        _categoriesForMenuRequestedList = new CacheRequestTimer<>();

        /* Listeners   */
        _categoryDBServiceListener = new HashMap<>();
        _allRootCategoriesDBServiceListener = new HashMap<>();
        _subcategoriesFromCategoryDBServiceListener = new HashMap<>();
        _libraryCategoriesWithTermDBServiceListener = new HashMap<>();
        _categoriesWithIdListDBServiceListener = new HashMap<>();

        _categoryRequestServiceListener = new HashMap<>();
        _allRootCategoriesRequestServiceListener = new HashMap<>();
        _subcategoriesFromCategoryRequestServiceListener = new HashMap<>();
        _categoriesWithTermRequestServiceListener = new HashMap<>();
        _categoriesForMenuRequestServiceListener = new HashMap<>();
    }

    /*
    * -----------------------------------------------------------------------------------------------------------------
    * LOCAL QUERIES
    * -----------------------------------------------------------------------------------------------------------------
    */

    @Override
    public void getCategoryWithId(@NonNull final String categoryId, CategoryServiceListener categoryServiceListener) {
        // The category id alone is the key for a local single read, so concurrent calls for the
        // same id share one database read.
        final String taskId = categoryId;
        // The listener is registered before the running check, so a call that arrives while the
        // read is under way is still answered by that read. A listener passed twice for the same
        // id is stored, and therefore notified, once.
        CopyOnWriteArrayList<CategoryServiceListener> categoryServiceListenerList = _categoryDBServiceListener.get(taskId);
        if (categoryServiceListenerList == null) {
            categoryServiceListenerList = new CopyOnWriteArrayList<>();
            _categoryDBServiceListener.put(taskId, categoryServiceListenerList);
        }
        if (!categoryServiceListenerList.contains(categoryServiceListener)) {
            categoryServiceListenerList.add(categoryServiceListener);
        }

        // Read before the task is built; the new AsyncTask is only executed when this is false,
        // otherwise it is dropped and the running task serves this caller.
        boolean isRunning = _categoryDBIsRunning.contains(taskId);

        final AsyncTask<Void, Void, Void> newAt = new AsyncTask<Void, Void, Void>() {
            private Category _category;
            @Override
            protected Void doInBackground(Void... voids) {
                // Checks in the cache
                _category = _categoriesCache.get(categoryId);
                // On a cache miss, whatever the database read returns is put into the cache under
                // the requested id, so the next read of this id can skip the database.
                if (_category == null) {
                    _category = _kkController.getCategoryWithIdFromDatabase(categoryId);
                    // Puts the new category in the cache
                    _categoriesCache.put(categoryId, _category);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // onPostExecute runs on the main thread. The list is looked up again instead of
                // reused, so listeners added or removed by stopGetCategoryWithId while the read
                // ran are taken into account.
                final List<CategoryServiceListener> categoryServiceListenerList = _categoryDBServiceListener.get(taskId);
                if (categoryServiceListenerList != null) {
                    for (CategoryServiceListener categoryServiceListener : categoryServiceListenerList) {
                        if (categoryServiceListener != null) {
                            // Local reads have no connection, so the error argument is always null
                            // here.
                            categoryServiceListener.onRequestCategoryByIdGot(_category, null);
                        }
                    }
                    // Listeners are dropped before the running id is cleared. After this point the
                    // next call for the id starts a fresh read, which can then be answered from
                    // the cache.
                    _categoryDBServiceListener.remove(taskId);
                }
                _categoryDBIsRunning.remove(taskId);
            }
        };

        if (!isRunning) {
            _categoryDBIsRunning.add(taskId);
            newAt.execute();
        }
    }

    @Override
    public void getCategoriesWithIdList(@NonNull final List<String> categoryIdList, CategoryServiceListener categoryServiceListener) {

        // Key made from the prefix and the id list, so a request for the same ids in a different
        // order is a separate task.
        final String taskId = getTaskId(GET_ROOT_CATEGORIES_BY_ID_LIST_METHOD_NAME, categoryIdList);
        CopyOnWriteArrayList<CategoryServiceListener> categoryServiceListenerList = _categoriesWithIdListDBServiceListener.get(taskId);
        if (categoryServiceListenerList == null) {
            categoryServiceListenerList = new CopyOnWriteArrayList<>();
            _categoriesWithIdListDBServiceListener.put(taskId, categoryServiceListenerList);
        }
        if (!categoryServiceListenerList.contains(categoryServiceListener)) {
            categoryServiceListenerList.add(categoryServiceListener);
        }

        boolean isRunning = _categoriesWithIdListDBIsRunning.contains(taskId);

        final AsyncTask<Void, Void, Void> newAt = new AsyncTask<Void, Void, Void>() {

            // Starts empty because the helper only appends to the list it is given.
            private List<Category> _categoryList = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... voids) {

                // Fills the list in the order of categoryIdList, taking cached categories first
                // and reading the rest from the database in one call.
                setCategoryListFromCategoryIdsFromDBAndCache(categoryIdList, _categoryList);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                final List<CategoryServiceListener> categoryServiceListenerList = _categoriesWithIdListDBServiceListener.get(taskId);
                if (categoryServiceListenerList != null) {
                    for (CategoryServiceListener categoryServiceListener : categoryServiceListenerList) {
                        if (categoryServiceListener != null) {
                            categoryServiceListener.onRequestCategoriesGot(_categoryList, null);
                        }
                    }
                    _categoriesWithIdListDBServiceListener.remove(taskId);
                }
                _categoriesWithIdListDBIsRunning.remove(taskId);
            }
        };

        if (!isRunning) {
            _categoriesWithIdListDBIsRunning.add(taskId);
            newAt.execute();
        }
    }

    @Override
    public void getAllRootCategories(final int offset, final int limit, CategoryServiceListener categoryServiceListener) {

        // Both offset and limit are part of the key, so each page is its own task and its own
        // query-cache entry.
        final String taskId = getTaskId(GET_ALL_ROOT_CATEGORIES_METHOD_NAME, offset, limit);
        CopyOnWriteArrayList<CategoryServiceListener> categoryServiceListenerList = _allRootCategoriesDBServiceListener.get(taskId);
        if (categoryServiceListenerList == null) {
            categoryServiceListenerList = new CopyOnWriteArrayList<>();
            _allRootCategoriesDBServiceListener.put(taskId, categoryServiceListenerList);
        }
        if (!categoryServiceListenerList.contains(categoryServiceListener)) {
            categoryServiceListenerList.add(categoryServiceListener);
        }

        boolean isRunning = _allRootCategoriesDBIsRunning.contains(taskId);

        final AsyncTask<Void, Void, Void> newAt = new AsyncTask<Void, Void, Void>() {

            private List<Category> _categoryList = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... voids) {

                // A hit holds only ids, which the helper turns back into categories from the
                // category cache and the database; such a hit may have been stored by
                // requestAllRootCategories for the same offset and limit.
                List<String> categoryIds = _allRootCategoriesQueriesCache.get(taskId);
                if (categoryIds == null) {
                    // The root query has no offset, so the categories up to offset + limit (all of
                    // them for a limit <= 0) are read and only those from offset on are kept.
                    int from = Math.max(offset, 0);
                    // For offset 20 and limit 10, 30 root categories are read and the sublist from
                    // index 20 keeps up to 10 of them. A negative offset is treated as 0, and a
                    // limit of 0 or less is passed to the controller unchanged.
                    List<Category> rootCategories = _kkController.getAllRootCategories(limit > 0 ? from + limit : limit);
                    // Math.min keeps the start inside the list: with 25 categories and offset 30
                    // the page is empty. The copy detaches the page from the list the controller
                    // returned.
                    _categoryList = new ArrayList<>(rootCategories.subList(Math.min(from, rootCategories.size()), rootCategories.size()));
                    categoryIds = new ArrayList<>();
                    for (Category category : _categoryList) {
                        categoryIds.add(category.getId());
                        // Puts the new category in the cache
                        _categoriesCache.put(category.getId(), category);
                    }
                    // Stores the page's ids in order, so a later call with the same offset and
                    // limit rebuilds the same page without running the root query again.
                    _allRootCategoriesQueriesCache.put(taskId, categoryIds);
                } else {
                    setCategoryListFromCategoryIdsFromDBAndCache(categoryIds, _categoryList);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                final List<CategoryServiceListener> categoryServiceListenerList = _allRootCategoriesDBServiceListener.get(taskId);
                if (categoryServiceListenerList != null) {
                    for (CategoryServiceListener categoryServiceListener : categoryServiceListenerList) {
                        if (categoryServiceListener != null) {
                            // Every waiting listener receives the same list instance with a null
                            // error.
                            categoryServiceListener.onRequestCategoriesGot(_categoryList, null);
                        }
                    }
                    _allRootCategoriesDBServiceListener.remove(taskId);
                }
                _allRootCategoriesDBIsRunning.remove(taskId);
            }
        };

        if (!isRunning) {
            _allRootCategoriesDBIsRunning.add(taskId);
            newAt.execute();
        }
    }

    @Override
    public void getSubcategoriesForCategory(@NonNull String categoryId, int offset, int limit, CategoryServiceListener categoryServiceListener) {
        // Delegates with no issue fields and getCategories set to true.
        getSubcategoriesForCategory(categoryId, null, offset, limit, true, categoryServiceListener);
    }

    public void getSubcategoriesForCategory(@NonNull final String categoryId, Map<String, Object> issueFields, final int offset, final int limit, boolean getCategories, CategoryServiceListener categoryServiceListener) {
        // The key is category id and limit only; calls that differ only in offset, issueFields or
        // getCategories share one task and one query-cache entry.
        final String taskId = getTaskId(categoryId, limit);
        CopyOnWriteArrayList<CategoryServiceListener> categoryServiceListenerList = _subcategoriesFromCategoryDBServiceListener.get(taskId);
        if (categoryServiceListenerList == null) {
            categoryServiceListenerList = new CopyOnWriteArrayList<>();
            _subcategoriesFromCategoryDBServiceListener.put(taskId, categoryServiceListenerList);
        }
        if (!categoryServiceListenerList.contains(categoryServiceListener)) {
            categoryServiceListenerList.add(categoryServiceListener);
        }

        boolean isRunning = _subcategoriesFromCategoryDBIsRunning.contains(taskId);

        final AsyncTask<Void, Void, Void> newAt = new AsyncTask<Void, Void, Void>() {

            private List<Category> _categoryList = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... voids) {
                // A hit may also come from requestSubcategoriesForCategory, which writes its ids
                // under this same key.
                List<String> categoryIds = _subcategoriesFromCategoryQueriesCache.get(taskId);
                if (categoryIds == null) {
                    // The database read receives only the category id and the limit.
                    _categoryList = _kkController.getSubcategoriesForCategoryFromDatabase(categoryId, limit);
                    categoryIds = new ArrayList<>();
                    for (Category category : _categoryList) {
                        categoryIds.add(category.getId());
                        // Puts the new category in the cache
                        _categoriesCache.put(category.getId(), category);
                    }
                    // Ids are stored in the order the database returned them, which a later hit
                    // reproduces through the helper.
                    _subcategoriesFromCategoryQueriesCache.put(taskId, categoryIds);
                } else {
                    setCategoryListFromCategoryIdsFromDBAndCache(categoryIds, _categoryList);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                final List<CategoryServiceListener> categoryServiceListenerList = _subcategoriesFromCategoryDBServiceListener.get(taskId);
                if (categoryServiceListenerList != null) {
                    for (CategoryServiceListener categoryServiceListener : categoryServiceListenerList) {
                        if (categoryServiceListener != null) {
                            // Subcategory listeners are answered through
                            // onRequestSubcategoriesGot, not onRequestCategoriesGot, again with a
                            // null error.
                            categoryServiceListener.onRequestSubcategoriesGot(_categoryList, null);
                        }
                    }
                    _subcategoriesFromCategoryDBServiceListener.remove(taskId);
                }
                _subcategoriesFromCategoryDBIsRunning.remove(taskId);
            }
        };

        if (!isRunning) {
            _subcategoriesFromCategoryDBIsRunning.add(taskId);
            newAt.execute();
        }
    }

    /**
     * Fills the categoryList parameter with the categories fetched using the categoryIds list.
     *
     * @param categoryIds  - List of categoryID
     * @param categoryList - List where the method fill the categories
     */
    private void setCategoryListFromCategoryIdsFromDBAndCache(List<String> categoryIds, List<Category> categoryList) {

        // A set, so an id listed twice in categoryIds is requested from the database once.
        Set<String> categoryIdsListNotInCache = new HashSet<>();

        // Fill the category list with the categories in cache
        for (String categoryId : categoryIds) {
            Category category = _categoriesCache.get(categoryId);
            if (category != null) {
                categoryList.add(category);
            } else {
                // Add the categories id not in cache on the list for the next fetch.
                categoryIdsListNotInCache.add(categoryId);
            }
        }

        // Only ids missing from the cache are sent to the database, in a single call; an id the
        // database does not return is simply absent, so the result can be shorter than
        // categoryIds.
        List<Category> categoryListFromDB = _kkController.getCategoriesWithIds(categoryIdsListNotInCache);
        for (Category categoryFromDB : categoryListFromDB) {
            // Each category read from the database is cached, so the next rebuild of the same id
            // list finds it without a database read.
            _categoriesCache.put(categoryFromDB.getId(), categoryFromDB);
            // Add at the valid position
            int positionToAdd = Math.min(categoryList.size(), categoryIds.indexOf(categoryFromDB.getId()));
            // A category whose id is not in categoryIds gives indexOf -1, so it is cached but not
            // added to the result.
            if (positionToAdd >= 0) {
                categoryList.add(positionToAdd, categoryFromDB);
            }
        }
    }

    /*
     * -----------------------------------------------------------------------------------------------------------------
     * REMOTE QUERIES
     * -----------------------------------------------------------------------------------------------------------------
     */

    @Override
    public void requestCategoryWithId(final String categoryId, CategoryServiceListener categoryServiceListener) {

        // The bare category id is the key, as in getCategoryWithId, but it lives in the separate
        // remote listener map and running list.
        final String taskId = categoryId;
        CopyOnWriteArrayList<CategoryServiceListener> categoryServiceListenerList = _categoryRequestServiceListener.get(taskId);
        if (categoryServiceListenerList == null) {
            categoryServiceListenerList = new CopyOnWriteArrayList<>();
            _categoryRequestServiceListener.put(taskId, categoryServiceListenerList);
        }
        if (!categoryServiceListenerList.contains(categoryServiceListener)) {
            categoryServiceListenerList.add(categoryServiceListener);
        }

        boolean isRunning = _categoryRequestIsRunning.contains(taskId);

        // The Runnable is invoked directly with run() below, not on another thread, so the
        // controller request starts on the calling thread; when the callback fires is up to the
        // controller.
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                _kkController.requestCategoryByID(categoryId, new KioskKitCategoryListener() {
                    @Override
                    public void onRequestCategoryByIdGot(Category category, ConnectionError error) {

                        // The error object is dereferenced before anything else, so this callback
                        // expects a non-null error. Only a NoError result caches the category and
                        // marks the id as requested; on other errors listeners are still told.
                        if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            _categoriesCache.put(categoryId, category);
                            _categoryRequestedList.add(taskId);
                        }

                        // Listeners are looked up at callback time, so those removed by
                        // stopRequestCategoryWithId after the request started are skipped.
                        List<CategoryServiceListener> categoryServiceListenerList = _categoryRequestServiceListener.get(taskId);
                        if (categoryServiceListenerList != null) {
                            for (CategoryServiceListener categoryServiceListener : categoryServiceListenerList) {
                                if (categoryServiceListener != null) {
                                    categoryServiceListener.onRequestCategoryByIdGot(category, error);
                                }
                            }
                            _categoryRequestServiceListener.remove(taskId);
                        }

                        // Cleared after the listeners are answered, so a call made from inside a
                        // listener for the same id still finds the id running and only registers
                        // its listener.
                        _categoryRequestIsRunning.remove(taskId);
                    }

                    // Left empty; listeners are answered only from onRequestCategoryByIdGot.
                    @Override
                    public void onRequestCategoryByIdPersisted(Category category, ConnectionError error) {
                    }
                });
            }
        };

        if (!isRunning) {
            _categoryRequestIsRunning.add(taskId);
            task.run();
        }
    }

    @Override
    public void requestAllRootCategories(final int offset, final int limit, CategoryServiceListener categoryServiceListener) {

        // Remote key for this page, also used by stopRequestAllRootCategories and
        // hasAllRootCategoriesAlreadyBeenRequested.
        final String taskId = getTaskId(REQUEST_ALL_ROOT_CATEGORIES_METHOD_NAME, offset, limit);
        CopyOnWriteArrayList<CategoryServiceListener> categoryServiceListenerList = _allRootCategoriesRequestServiceListener.get(taskId);
        if (categoryServiceListenerList == null) {
            categoryServiceListenerList = new CopyOnWriteArrayList<>();
            _allRootCategoriesRequestServiceListener.put(taskId, categoryServiceListenerList);
        }
        if (!categoryServiceListenerList.contains(categoryServiceListener)) {
            categoryServiceListenerList.add(categoryServiceListener);
        }

        boolean isRunning = _allRootCategoriesRequestIsRunning.contains(taskId);

        final Runnable task = new Runnable() {
            @Override
            public void run() {
                // Offset and limit go to the controller as given, unlike the local read, which
                // asks for offset plus limit categories and cuts the page itself.
                _kkController.requestAllCategories(offset, limit, new KioskKitCategoriesListener() {
                    @Override
                    public void onRequestCategoriesGot(List<Category> categories, ConnectionError error) {

                        if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            List<String> categoryIds = new ArrayList<>();
                            for (Category category : categories) {
                                categoryIds.add(category.getId());
                                // Puts the new category in the cache
                                _categoriesCache.put(category.getId(), category);
                            }
                            // Built with the local prefix, so a later getAllRootCategories(offset,
                            // limit) finds these ids in its query cache instead of running its own
                            // root query.
                            final String taskDBId = getTaskId(GET_ALL_ROOT_CATEGORIES_METHOD_NAME, offset, limit);
                            _allRootCategoriesQueriesCache.put(taskDBId, categoryIds);
                            // Marks the remote key, not the local one, which is what
                            // hasAllRootCategoriesAlreadyBeenRequested checks.
                            _allRootCategoriesRequestedList.add(taskId);
                        }

                        List<CategoryServiceListener> categoriesServiceListenerList = _allRootCategoriesRequestServiceListener.get(taskId);
                        if (categoriesServiceListenerList != null) {
                            for (CategoryServiceListener categoryServiceListener : categoriesServiceListenerList) {
                                if (categoryServiceListener != null) {
                                    // Listeners receive the categories exactly as the controller
                                    // delivered them, together with the error, whether or not the
                                    // request succeeded.
                                    categoryServiceListener.onRequestCategoriesGot(categories, error);
                                }
                            }
                            _allRootCategoriesRequestServiceListener.remove(taskId);
                        }

                        _allRootCategoriesRequestIsRunning.remove(taskId);
                    }

                    // Only onRequestCategoriesGot answers listeners and clears the running id for
                    // this request; this and the remaining callbacks have empty bodies.
                    @Override
                    public void onError(ConnectionError connectionError) {

                    }

                    @Override
                    public void onNoItems(ConnectionError connectionError) {
                    }

                    @Override
                    public void onRequestSubcategoriesGot(String categoryId, List<Category> categories, ConnectionError error) {
                    }

                    @Override
                    public void onRequestCategoriesPersisted(List<Category> categories, ConnectionError error) {
                    }

                    @Override
                    public void onRequestSubcategoriesPersisted(String categoryId, List<Category> categories, ConnectionError error) {
                    }

                    @Override
                    public void onRequestIssuesAndCategoriesGot(String metadataId, List<Issue> issues, List<Category> categories, ConnectionError error) {
                    }

                    @Override
                    public void onRequestTitlesAndCategoriesGot(String metadataId, List<Title> titles, List<Category> categories, ConnectionError error) {
                    }

                    @Override
                    public void onRequestIssuesAndCategoriesPersisted(String metadataId, List<Issue> issues, List<Category> categories, ConnectionError error) {
                    }

                    @Override
                    public void onRequestTitlesAndCategoriesPersisted(String metadataId, List<Title> titles, List<Category> categories, ConnectionError error) {
                    }

                    @Override
                    public void onMetadataValuesGot(HashMap<String, Object> metadatasValues, ConnectionError error) {
                    }

                    @Override
                    public void onIssuesMetadataGot(HashMap<String, Object> categoriesInfo, ConnectionError error) {
                    }
                });
            }
        };

        if (!isRunning) {
            _allRootCategoriesRequestIsRunning.add(taskId);
            task.run();
        }
    }

    @Override
    public void requestSubcategoriesForCategory(final String categoryId, final int offset, final int limit, CategoryServiceListener categoryServiceListener) {
        // Delegates with no issue fields.
        requestSubcategoriesForCategory(categoryId, null, offset, limit, categoryServiceListener);
    }

    public void requestSubcategoriesForCategory(final String categoryId, final Map<String, Object> issueFields, final int offset, final int limit, CategoryServiceListener categoryServiceListener) {

        // Same key format as the local subcategory read, so both the local query cache and the
        // request timer share the key of category id and limit.
        final String taskId = getTaskId(categoryId, limit);
        CopyOnWriteArrayList<CategoryServiceListener> categoryServiceListenerList = _subcategoriesFromCategoryRequestServiceListener.get(taskId);
        if (categoryServiceListenerList == null) {
            categoryServiceListenerList = new CopyOnWriteArrayList<>();
            _subcategoriesFromCategoryRequestServiceListener.put(taskId, categoryServiceListenerList);
        }
        if (!categoryServiceListenerList.contains(categoryServiceListener)) {
            categoryServiceListenerList.add(categoryServiceListener);
        }

        boolean isRunning = _subcategoriesFromCategoryRequestIsRunning.contains(taskId);

        final Runnable task = new Runnable() {

            @Override
            public void run() {
                // issueFields, offset, limit and the true flag are passed straight to
                // requestItemsForCategory; offset only reaches the controller and is not part of
                // the key.
                _kkController.requestItemsForCategory(categoryId, issueFields, offset, limit, true, new KioskKitCategoriesListener() {
                    @Override
                    public void onRequestSubcategoriesGot(String categoryId, List<Category> categories, ConnectionError error) {
                        if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            // Ids are collected before the sort below, so the query cache keeps
                            // the order the controller delivered while listeners receive the
                            // name-sorted list.
                            List<String> categoryIds = new ArrayList<>();
                            for (Category category : categories) {
                                categoryIds.add(category.getId());
                                _categoriesCache.put(category.getId(), category);
                            }
                            // Stored under the same key the local getSubcategoriesForCategory
                            // reads, so that call with this category and limit is then answered
                            // from these ids.
                            _subcategoriesFromCategoryQueriesCache.put(taskId, categoryIds);
                            _subcategoriesFromCategoryRequestedList.add(taskId);
                        }

                        if (categories != null) {
                            // Sorts the received list in place with the name criterion; a null
                            // list skips the sort and is passed on as null.
                            Collections.sort(categories, ComparatorUtil.getComparator(new ComparatorCriteria(CategoryComparator.NAME_SORT, true)));
                        }

                        // All three outcome callbacks end in this helper, which notifies listeners
                        // and frees the key.
                        finalizeSubcategoriesFromCategoryRequest(categories, error, taskId);
                    }

                    @Override
                    public void onError(ConnectionError connectionError) {

                        // A connection failure leaves every cache and timer untouched; listeners
                        // receive null categories and the error.
                        finalizeSubcategoriesFromCategoryRequest(null, connectionError, taskId);
                    }

                    @Override
                    public void onNoItems(ConnectionError connectionError) {
                        // A NoError answer with no items stores a null id list under the key and
                        // marks it as requested, recording that the category had nothing to
                        // return.
                        if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            _subcategoriesFromCategoryQueriesCache.put(taskId, null);
                            _subcategoriesFromCategoryRequestedList.add(taskId);
                        }
                        // Listeners receive null categories in every no-items case, with the error
                        // as the controller gave it.
                        finalizeSubcategoriesFromCategoryRequest(null, connectionError, taskId);
                    }

                    @Override
                    public void onRequestCategoriesGot(List<Category> categories, ConnectionError error) {
                    }

                    @Override
                    public void onRequestCategoriesPersisted(List<Category> categories, ConnectionError error) {
                    }

                    @Override
                    public void onRequestSubcategoriesPersisted(String categoryId, List<Category> categories, ConnectionError error) {
                    }

                    @Override
                    public void onRequestIssuesAndCategoriesGot(String metadataId, List<Issue> issues, List<Category> categories, ConnectionError error) {
                    }

                    @Override
                    public void onRequestTitlesAndCategoriesGot(String metadataId, List<Title> titles, List<Category> categories, ConnectionError error) {
                    }

                    @Override
                    public void onRequestIssuesAndCategoriesPersisted(String metadataId, List<Issue> issues, List<Category> categories, ConnectionError error) {
                    }

                    @Override
                    public void onRequestTitlesAndCategoriesPersisted(String metadataId, List<Title> titles, List<Category> categories, ConnectionError error) {
                    }

                    @Override
                    public void onMetadataValuesGot(HashMap<String, Object> metadatasValues, ConnectionError error) {
                    }

                    @Override
                    public void onIssuesMetadataGot(HashMap<String, Object> categoriesInfo, ConnectionError error) {
                    }
                });
            }
        };

        if (!isRunning) {
            _subcategoriesFromCategoryRequestIsRunning.add(taskId);
            task.run();
        }
    }

    @Override
    public void requestCategoriesForNavigationMenu(CategoryServiceListener categoryServiceListener) {
        // No arguments, so one key covers every menu request and concurrent callers share one
        // request.
        final String taskId = getTaskId(REQUEST_CATEGORIES_FOR_NAVIGATION_MENU_METHOD_NAME);
        CopyOnWriteArrayList<CategoryServiceListener> categoryServiceListenerList = _categoriesForMenuRequestServiceListener.get(taskId);
        if (categoryServiceListenerList == null) {
            categoryServiceListenerList = new CopyOnWriteArrayList<>();
            _categoriesForMenuRequestServiceListener.put(taskId, categoryServiceListenerList);
        }
        if (!categoryServiceListenerList.contains(categoryServiceListener)) {
            categoryServiceListenerList.add(categoryServiceListener);
        }

        boolean isRunning = _categoriesForMenuRequestIsRunning.contains(taskId);

        final Runnable task = new Runnable() {
            @Override
            public void run() {
                _kkController.requestCategoriesForNavigationMenu(new KioskKitCategoriesListener() {
                    @Override
                    public void onRequestCategoriesGot(List<Category> categories, ConnectionError error) {

                        // Only NoError results are cached, one category at a time; no query-cache
                        // entry is written, so menu results cannot be read back through the local
                        // query methods.
                        if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            List<String> categoryIds = new ArrayList<>();
                            for (Category category : categories) {
                                categoryIds.add(category.getId());
                                _categoriesCache.put(category.getId(), category);
                            }
                            // Marks the single menu key, which
                            // hasCategoriesForNavigationMenuAlreadyBeenRequested checks.
                            _categoriesForMenuRequestedList.add(taskId);
                        }

                        List<CategoryServiceListener> categoriesServiceListenerList = _categoriesForMenuRequestServiceListener.get(taskId);
                        if (categoriesServiceListenerList != null) {
                            for (CategoryServiceListener categoryServiceListener : categoriesServiceListenerList) {
                                if (categoryServiceListener != null) {
                                    // Listeners receive the list as delivered, together with the
                                    // error, on success and on failure alike.
                                    categoryServiceListener.onRequestCategoriesGot(categories, error);
                                }
                            }
                            _categoriesForMenuRequestServiceListener.remove(taskId);
                        }
                        _categoriesForMenuRequestIsRunning.remove(taskId);
                    }

                    // Only onRequestCategoriesGot answers listeners and clears the running id for
                    // menu requests; this and the remaining callbacks have empty bodies.
                    @Override
                    public void onError(ConnectionError connectionError) {
                    }

                    @Override
                    public void onNoItems(ConnectionError connectionError) {

                    }

                    @Override
                    public void onRequestSubcategoriesGot(String categoryId, List<Category> categories, ConnectionError error) {
                    }

                    @Override
                    public void onRequestCategoriesPersisted(List<Category> categories, ConnectionError error) {
                    }

                    @Override
                    public void onRequestSubcategoriesPersisted(String categoryId, List<Category> categories, ConnectionError error) {
                    }

                    @Override
                    public void onRequestIssuesAndCategoriesGot(String metadataId, List<Issue> issues, List<Category> categories, ConnectionError error) {
                    }

                    @Override
                    public void onRequestTitlesAndCategoriesGot(String metadataId, List<Title> titles, List<Category> categories, ConnectionError error) {
                    }

                    @Override
                    public void onRequestIssuesAndCategoriesPersisted(String metadataId, List<Issue> issues, List<Category> categories, ConnectionError error) {
                    }

                    @Override
                    public void onRequestTitlesAndCategoriesPersisted(String metadataId, List<Title> titles, List<Category> categories, ConnectionError error) {
                    }

                    @Override
                    public void onMetadataValuesGot(HashMap<String, Object> metadatasValues, ConnectionError error) {
                    }

                    @Override
                    public void onIssuesMetadataGot(HashMap<String, Object> categoriesInfo, ConnectionError error) {
                    }
                });
            }
        };

        if (!isRunning) {
            _categoriesForMenuRequestIsRunning.add(taskId);
            task.run();
        }
    }

    @Override
    public void retrieveLibraryCategoriesWithTerm(String query, final List<String> issueIds, CategoryServiceListener categoryServiceListener) {
        // Key made from the query text and the issue id list. The database read below uses only
        // the issue ids, so the query text only separates tasks from one another.
        final String taskId = getTaskId(query, issueIds);
        CopyOnWriteArrayList<CategoryServiceListener> categoryServiceListenerList = _libraryCategoriesWithTermDBServiceListener.get(taskId);
        if (categoryServiceListenerList == null) {
            categoryServiceListenerList = new CopyOnWriteArrayList<>();
            _libraryCategoriesWithTermDBServiceListener.put(taskId, categoryServiceListenerList);
        }
        if (!categoryServiceListenerList.contains(categoryServiceListener)) {
            categoryServiceListenerList.add(categoryServiceListener);
        }

        boolean isRunning = _libraryCategoriesWithTermDBIsRunning.contains(taskId);

        final AsyncTask<Void, Void, Void> newAt = new AsyncTask<Void, Void, Void>() {
            private List<Category> _category;

            @Override
            protected Void doInBackground(Void... voids) {
                // new HashSet throws on a null list, so issueIds must not be null; repeated issue
                // ids collapse before the read, and the result is handed on without caching.
                _category = _kkController.getCategoriesWithIssueIds(new HashSet<>(issueIds));
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                final List<CategoryServiceListener> categoryServiceListenerList = _libraryCategoriesWithTermDBServiceListener.get(taskId);
                if (categoryServiceListenerList != null) {
                    for (CategoryServiceListener categoryServiceListener : categoryServiceListenerList) {
                        if (categoryServiceListener != null) {
                            // Local read, so listeners receive a null error.
                            categoryServiceListener.onRequestCategoriesGot(_category, null);
                        }
                    }
                    _libraryCategoriesWithTermDBServiceListener.remove(taskId);
                }
                _libraryCategoriesWithTermDBIsRunning.remove(taskId);
            }
        };

        if (!isRunning) {
            _libraryCategoriesWithTermDBIsRunning.add(taskId);
            newAt.execute();
        }
    }

    @Override
    public void retrieveCategoriesWithTerm(final String searchTerm, CategoryServiceListener categoryServiceListener) {
        // Delegates with no issue fields.
        retrieveCategoriesWithTerm(searchTerm, null, categoryServiceListener);
    }

    public void retrieveCategoriesWithTerm(final String searchTerm, final Map<String, Object> issueFields, final CategoryServiceListener categoryServiceListener) {
        // Key made from the search term and the issue fields; results of this request are neither
        // cached nor recorded in a timer.
        final String taskId = getTaskId(searchTerm, issueFields);
        CopyOnWriteArrayList<CategoryServiceListener> categoryServiceListenerList = _categoriesWithTermRequestServiceListener.get(taskId);
        if (categoryServiceListenerList == null) {
            categoryServiceListenerList = new CopyOnWriteArrayList<>();
            _categoriesWithTermRequestServiceListener.put(taskId, categoryServiceListenerList);
        }
        if (!categoryServiceListenerList.contains(categoryServiceListener)) {
            categoryServiceListenerList.add(categoryServiceListener);
        }

        boolean isRunning = _categoriesWithTermRequestIsRunning.contains(taskId);

        final Runnable task = new Runnable() {
            @Override
            public void run() {

                // The search listener has a single callback, so it alone answers listeners and
                // clears the running id.
                _kkController.requestCategoriesWithSearchTerm(searchTerm, issueFields, new KioskKitSearchListener() {
                    @Override
                    public void onEntitiesWithSearchTermRetrieved(List<?> entities, String searchTerm, ConnectionError connectionError) {

                        // The cast requires entities to be an ArrayList or null; the element type
                        // is not checked by it.
                        List<Category> categoriesRetrieved = (ArrayList<Category>) entities;

                        // Unlike the other remote callbacks, a null error is accepted and treated
                        // as success, in which case a non-null list is sorted by name in place.
                        if ((connectionError == null || connectionError.getType() == ConnectionError.ConnectionErrorType.NoError)) {
                            if (categoriesRetrieved != null) {
                                Collections.sort(categoriesRetrieved, ComparatorUtil.getComparator(new ComparatorCriteria(CategoryComparator.NAME_SORT, true)));
                            }
                        }

                        List<CategoryServiceListener> categoryServiceListenerList = _categoriesWithTermRequestServiceListener.get(taskId);
                        if (categoryServiceListenerList != null) {
                            for (CategoryServiceListener categorySL : categoryServiceListenerList) {
                                if (categorySL != null) {
                                    // On error the list is passed on unsorted, together with the
                                    // error.
                                    categorySL.onRequestCategoriesGot(categoriesRetrieved, connectionError);
                                }
                            }
                            _categoriesWithTermRequestServiceListener.remove(taskId);
                        }
                        // Frees the key after listeners are answered, so a new search with the
                        // same term and fields can start.
                        _categoriesWithTermRequestIsRunning.remove(taskId);
                    }
                });
            }
        };

        if (!isRunning) {
            _categoriesWithTermRequestIsRunning.add(taskId);
            task.run();
        }
    }

    /**
     * Shared end of every subcategory request outcome. It notifies the listeners still registered
     * with whatever was received, drops them, and then frees the key so the next request with the
     * same category and limit can run.
     */
    private void finalizeSubcategoriesFromCategoryRequest(List<Category> categories, ConnectionError error, String taskId) {
        List<CategoryServiceListener> categoriesServiceListenerList = _subcategoriesFromCategoryRequestServiceListener.get(taskId);
        if (categoriesServiceListenerList != null) {
            for (CategoryServiceListener categoryServiceListener : categoriesServiceListenerList) {
                if (categoryServiceListener != null) {
                    categoryServiceListener.onRequestSubcategoriesGot(categories, error);
                }
            }
            _subcategoriesFromCategoryRequestServiceListener.remove(taskId);
        }
        _subcategoriesFromCategoryRequestIsRunning.remove(taskId);
    }

    /*
	 * -----------------------------------------------------------------------------------------------------------------
	 * CATEGORY SERVICE INTERFACE METHODS
	 * -----------------------------------------------------------------------------------------------------------------
	 */

    @Override
    public void stopGetCategoryWithId(@NonNull String categoryId, CategoryServiceListener categoryServiceListener) {
        // Only removes this listener. The read keeps running, still caches its result, notifies
        // any listeners left and clears its running id.
        final String taskId = categoryId;
        List<CategoryServiceListener> categoryServiceListenerList = _categoryDBServiceListener.get(taskId);
        if (categoryServiceListenerList != null) {
            categoryServiceListenerList.remove(categoryServiceListener);
        }
    }

    @Override
    public void stopGetAllRootCategories(int offset, int limit, CategoryServiceListener categoryServiceListener) {
        // Must get the same offset and limit as the matching getAllRootCategories call, because
        // both are part of the key.
        final String taskId = getTaskId(GET_ALL_ROOT_CATEGORIES_METHOD_NAME, offset, limit);
        List<CategoryServiceListener> categoryServiceListenerList = _allRootCategoriesDBServiceListener.get(taskId);
        if (categoryServiceListenerList != null) {
            categoryServiceListenerList.remove(categoryServiceListener);
        }
    }

    @Override
    public void stopGetSubcategoriesForCategory(@NonNull String categoryId, int limit, CategoryServiceListener categoryServiceListener) {
        // Takes no offset because the subcategory key is category id and limit only.
        final String taskId = getTaskId(categoryId, limit);
        List<CategoryServiceListener> categoryServiceListenerList = _subcategoriesFromCategoryDBServiceListener.get(taskId);
        if (categoryServiceListenerList != null) {
            categoryServiceListenerList.remove(categoryServiceListener);
        }
    }

    @Override
    public void stopRequestCategoryWithId(@NonNull String categoryId, CategoryServiceListener categoryServiceListener) {
        // Removes the listener from the remote map only; a local read for the same id is
        // unaffected.
        final String taskId = categoryId;
        List<CategoryServiceListener> categoryServiceListenerList = _categoryRequestServiceListener.get(taskId);
        if (categoryServiceListenerList != null) {
            categoryServiceListenerList.remove(categoryServiceListener);
        }
    }

    @Override
    public void stopRequestAllRootCategories(int offset, int limit, CategoryServiceListener categoryServiceListener) {
        // Uses the remote prefix, so it never touches listeners of a local getAllRootCategories
        // with the same offset and limit.
        final String taskId = getTaskId(REQUEST_ALL_ROOT_CATEGORIES_METHOD_NAME, offset, limit);
        List<CategoryServiceListener> categoryServiceListenerList = _allRootCategoriesRequestServiceListener.get(taskId);
        if (categoryServiceListenerList != null) {
            categoryServiceListenerList.remove(categoryServiceListener);
        }
    }

    @Override
    public void stopRequestSubcategoriesForCategory(@NonNull String categoryId, int limit, CategoryServiceListener categoryServiceListener) {
        // The remote request keeps running and still fills the caches; only this listener stops
        // receiving its answer.
        final String taskId = getTaskId(categoryId, limit);
        List<CategoryServiceListener> categoryServiceListenerList = _subcategoriesFromCategoryRequestServiceListener.get(taskId);
        if (categoryServiceListenerList != null) {
            categoryServiceListenerList.remove(categoryServiceListener);
        }
    }

    @Override
    public boolean hasCategoryAlreadyBeenRequested(@NonNull String categoryId) {
        // Keyed by the bare category id, matching what requestCategoryWithId adds on success; the
        // answer comes from the timer's isUpToDate.
        return _categoryRequestedList.isUpToDate(categoryId);
    }

    @Override
    public boolean hasAllRootCategoriesAlreadyBeenRequested(int offset, int limit) {
        // Uses the remote key; a local getAllRootCategories never adds a mark, so it does not
        // change this answer.
        final String taskId = getTaskId(REQUEST_ALL_ROOT_CATEGORIES_METHOD_NAME, offset, limit);
        return _allRootCategoriesRequestedList.isUpToDate(taskId);
    }

    @Override
    public boolean hasSubcategoriesForCategoryAlreadyBeenRequested(@NonNull String categoryId, int limit) {
        // The key receives a mark after a successful subcategory request and also after a NoError
        // onNoItems answer.
        final String taskId = getTaskId(categoryId, limit);
        return _subcategoriesFromCategoryRequestedList.isUpToDate(taskId);
    }

    @Override
    public boolean hasCategoriesForNavigationMenuAlreadyBeenRequested() {
        // Same constant key as requestCategoriesForNavigationMenu, so it reflects the last
        // successful menu request.
        final String taskId = getTaskId(REQUEST_CATEGORIES_FOR_NAVIGATION_MENU_METHOD_NAME);
        return _categoriesForMenuRequestedList.isUpToDate(taskId);
    }

    /**
     * Builds every composite key by passing the items to StringUtils.join with a single space as
     * separator. The get, request, stop and has methods must build their keys the same way, or
     * lookups in the listener maps, caches and timers miss.
     */
    private String getTaskId(Object... objItems) {
        return StringUtils.join(objItems, " ");
    }
}
