/*
 * Sits between the app's screens, a local ORMLite database and the kiosk server. Reads go straight
 * to the DAOs of KioskKitDatabaseHelper, and an SQLException is logged by logError and turned into
 * an empty list or null. A server request is a Request handed to runRequest: answer() runs on
 * ConnectionHelper's executor, calls the server, writes the result through saveCategories,
 * saveTitles, saveIssues or the category-item and featured-item tables, and returns a Runnable
 * that ConnectionHelper posts to the main thread to tell the caller's listener. Anything answer()
 * throws becomes a ServerError passed to failed(), whose Runnable is posted instead. Registered
 * KioskKitControllerListeners hear account, login and library events.
 */
package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.annotation.model.AmazonData;
import com.ralvavan.dp.connection.annotation.model.AnnotationData;
import com.ralvavan.billing.StoreBilling;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.listener.OnConnectionEstablishedListener;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.kioskkit.database.CategoryItem;
import com.ralvavan.dp.kioskkit.database.KioskKitDatabaseHelper;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoriesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoryListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitFeaturedItemListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssueListListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSearchListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitleListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitInitializedListener;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.enums.CategoryTypeOfItems;
import com.ralvavan.dp.kioskkit.service.title.listener.TitleServiceListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The kiosk's data controller (one per process). It has two halves:
 * <ul>
 * <li>synchronous reads of its local ORMLite database (the get… methods, called from background
 * tasks; lists are never null);</li>
 * <li>asynchronous requests to the kiosk server (the request… methods): the answer is saved in the
 * database, then the listener is called once, on the main thread, with a non-null
 * {@link ConnectionError} (type NoError on success).</li>
 * </ul>
 * The server is reached through {@link ConnectionHelper}, which holds the session and the server address.
 */
public class KioskKitController {

    /**
     * Tag used for every log line this class writes.
     */
    private static final String LOG_TAG = KioskKitController.class.getSimpleName();

    /**
     * Set by the splash controller: only titles are updated at start.
     */
    public static boolean UPDATED_ONLY_TITLES = false;
    /**
     * Set by the splash controller: the user's subscriptions are not asked.
     */
    public static boolean DONT_REQUEST_USER_SUBSCRIPTIONS = false;
    /**
     * Set by the splash controller: one subscription may cover several titles.
     */
    public static boolean MULTIPLE_TITLES_SUBSCRIPTIONS = false;

    /**
     * The shared instance. getInstance builds it lazily and releaseInstance clears it; both do so
     * under the class lock.
     */
    private static KioskKitController _instance;

    private final Context _context;
    private final ConnectionHelper _connectionHelper;
    private final KioskKitDatabaseHelper _databaseHelper;
    /**
     * Copy-on-write, so a listener can be added or removed while a notification loop is iterating
     * without a ConcurrentModificationException. Each loop sees the list as it was when the loop
     * began.
     */
    private final CopyOnWriteArrayList<KioskKitControllerListener> _controllerListeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile because isInitialized writes it on a background thread, while
     * isKioskKitControllerInitialized may read it from any thread.
     */
    private volatile boolean _initialized;
    /**
     * Cached annotation settings. getAnnotationData fills it lazily, and afterwards it changes
     * only through setAnnotationData.
     */
    private AnnotationData _annotationData;

    private KioskKitController(Context context) {
        // Keeps the application context when there is one, so the shared controller does not hold
        // an activity alive.
        _context = (context.getApplicationContext() != null ? context.getApplicationContext() : context);
        _connectionHelper = ConnectionHelper.getInstance(_context);
        // Each instance owns its own helper. releaseInstance closes it, and a later getInstance
        // builds a fresh one.
        _databaseHelper = new KioskKitDatabaseHelper(_context);
    }

    public static synchronized KioskKitController getInstance(Context context) {
        // Only the first caller's context is used, and later calls get the same instance whatever
        // they pass.
        if (_instance == null) {
            _instance = new KioskKitController(context);
        }
        return _instance;
    }

    /**
     * Closes the local database and forgets the instance (the next getInstance makes a new one).
     */
    public static synchronized void releaseInstance() {
        if (_instance != null) {
            // The helper is closed before the reference is dropped, so the discarded instance does
            // not leave the database open. Code still holding the old instance keeps a closed
            // helper.
            _instance._databaseHelper.close();
            _instance = null;
        }
    }

    //
    // Initialisation, session, listeners
    //

    public boolean isKioskKitControllerInitialized() {
        return _initialized;
    }

    /**
     * Opens the local database in the background, then answers on the main thread.
     */
    public void isInitialized(final OnKioskKitInitializedListener listener) {
        _connectionHelper.execute(new Runnable() {
            @Override
            public void run() {
                // Forcing getWritableDatabase here opens, and if needed creates, the database on
                // the background executor, so a slow open does not block the main thread.
                boolean opened;
                try {
                    _databaseHelper.getWritableDatabase();
                    opened = true;
                } catch (RuntimeException e) {
                    Log.e(LOG_TAG, "cannot open the kiosk database", e);
                    opened = false;
                }
                // The flag is set before the answer is posted, so isKioskKitControllerInitialized
                // already returns the result when the listener runs.
                _initialized = opened;
                // opened is assigned in two branches, so it is not effectively final; this final
                // copy is what the inner Runnable can capture.
                final boolean result = opened;
                _connectionHelper.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // With a null listener the database is still opened and the flag still
                        // set; only the answer is dropped.
                        if (listener != null) {
                            listener.onKioskKitInitialized(result);
                        }
                    }
                });
            }
        });
    }

    public void addKioskKitControllerListener(KioskKitControllerListener listener) {
        // Null and duplicate registrations are ignored, so a listener registered twice still hears
        // each event once; contains compares with equals.
        if (listener != null && !_controllerListeners.contains(listener)) {
            _controllerListeners.add(listener);
        }
    }

    public void removeKioskKitControllerListener(KioskKitControllerListener listener) {
        // Removing a listener that is not registered, or null, leaves the list unchanged.
        _controllerListeners.remove(listener);
    }

    /**
     * Never null: an anonymous user until the session is established.
     */
    public UserData getUserData() {
        return _connectionHelper.getUserData();
    }

    public String getMD5LinkedLogin() {
        return getUserData().getMD5LinkedLogin();
    }

    /**
     * The education (xAPI) settings the session gave, or null.
     */
    public Object getEducationData() {
        // Returns the raw "educationData" entry of the session map; the caller has to cast it.
        return _connectionHelper.getSessionData().get("educationData");
    }

    /**
     * The annotation sync settings the session gave (kept once given), or null when no sync
     * backend is configured.
     */
    @SuppressWarnings("unchecked")
    public AnnotationData getAnnotationData() {
        // AmazonData is built only when nothing is cached yet and the session entry is a Map. For
        // example, a first call with a map caches an AmazonData, and a second call after the
        // session map changed still returns that cached object.
        Object annotationData = _connectionHelper.getSessionData().get("annotationData");
        if (_annotationData == null && annotationData instanceof Map) {
            setAnnotationData(new AmazonData((Map<String, Object>) annotationData));
        }
        return _annotationData;
    }

    public void setAnnotationData(AnnotationData annotationData) {
        _annotationData = annotationData;
    }

    /**
     * Told once the session is open at start: the listeners hear onLoginCompleted when the
     * session's user has a linked login.
     */
    public void onSessionOpened() {
        // A non-anonymous user is one with a linked login, so a session opened anonymously
        // notifies nobody.
        if (!getUserData().isAnonymous()) {
            // Listeners are called on whatever thread calls onSessionOpened; nothing here posts to
            // the main thread.
            for (KioskKitControllerListener listener : _controllerListeners) {
                listener.onLoginCompleted(this);
            }
        }
    }

    /**
     * Links the user's account (login) to the server's session, or unlinks it with "": the user
     * data then carries the linked login (or none), and the listeners hear onAccountLinked or
     * onAccountUnlinked before the given one hears the result.
     */
    public void linkAccount(final String login, final OnConnectionEstablishedListener listener) {
        // ConnectionHelper sends the login and calls back once it has an answer, which may be an
        // error.
        _connectionHelper.connect(login, new OnConnectionEstablishedListener() {
            @Override
            public void onConnectionEtablished(ConnectionError error) {
                for (KioskKitControllerListener controllerListener : _controllerListeners) {
                    // An empty login means unlinking: every controller listener hears
                    // onAccountUnlinked, otherwise onAccountLinked with the login. The error is
                    // passed on in both cases, so listeners hear about failed attempts too and
                    // must check it.
                    if (login.isEmpty()) {
                        controllerListener.onAccountUnlinked(KioskKitController.this, error);
                    } else {
                        controllerListener.onAccountLinked(KioskKitController.this, login, error);
                    }
                }
                // The caller's listener hears the result last, after every controller listener.
                listener.onConnectionEtablished(error);
            }
        });
    }

    //
    // Local database: categories
    //

    public Category getCategoryWithIdFromDatabase(String categoryId) {
        try {
            // A null id returns null without a query, and an id with no row also gives null.
            return (categoryId != null ? _databaseHelper.getCategoryDao().queryForId(categoryId) : null);
        } catch (SQLException e) {
            // logError returns its fallback, here null, so a database failure looks the same to
            // the caller as a missing category.
            return logError(e, null);
        }
    }

    /**
     * Root categories (without parent) in server order; limit <= 0 gives all.
     */
    public List<Category> getAllRootCategories(int limit) {
        try {
            QueryBuilder<Category, String> builder = _databaseHelper.getCategoryDao().queryBuilder();
            // A root category is one whose categoryParent column is null.
            builder.where().isNull("categoryParent");
            builder.orderBy("position", true);
            // A limit of 0 or less adds no limit: 0 gives every root category, while 5 gives at
            // most the first five by position.
            if (limit > 0) {
                builder.limit((long) limit);
            }
            return builder.query();
        } catch (SQLException e) {
            return logError(e, new ArrayList<Category>());
        }
    }

    public List<Category> getSubcategoriesForCategoryFromDatabase(String categoryId, int limit) {
        try {
            QueryBuilder<Category, String> builder = _databaseHelper.getCategoryDao().queryBuilder();
            // SelectArg binds the id as a query parameter instead of putting it into the SQL text.
            builder.where().eq("categoryParent", new SelectArg(categoryId));
            builder.orderBy("position", true);
            if (limit > 0) {
                builder.limit((long) limit);
            }
            return builder.query();
        } catch (SQLException e) {
            return logError(e, new ArrayList<Category>());
        }
    }

    public List<Category> getCategoriesWithIds(Set<String> categoryIds) {
        // queryIn returns an empty list for a null or empty set without touching the database.
        return queryIn(CATEGORIES, "id", categoryIds);
    }

    /**
     * The categories holding any of the issues.
     */
    public List<Category> getCategoriesWithIssueIds(Set<String> issueIds) {
        // Returning early avoids building an "in" clause with no values.
        if (issueIds == null || issueIds.isEmpty()) {
            return new ArrayList<>();
        }
        try {
            QueryBuilder<CategoryItem, Long> builder = _databaseHelper.getCategoryItemDao().queryBuilder();
            // Category-item rows link an item id and its type to a category. Only rows of type
            // ISSUE match here, so a title row with the same id is not counted.
            builder.where().in(CategoryItem.COLUMN_ITEM_ID, args(issueIds)).and().eq(CategoryItem.COLUMN_ITEM_TYPE, CategoryTypeOfItems.ISSUE);
            // A set, so a category holding several of the given issues is looked up once.
            Set<String> categoryIds = new HashSet<>();
            for (CategoryItem item : builder.query()) {
                categoryIds.add(item.getCategoryId());
            }
            return getCategoriesWithIds(categoryIds);
        } catch (SQLException e) {
            return logError(e, new ArrayList<Category>());
        }
    }

    //
    // Local database: titles
    //

    public Title getTitleWithId(String titleId) {
        try {
            return (titleId != null ? _databaseHelper.getTitleDao().queryForId(titleId) : null);
        } catch (SQLException e) {
            return logError(e, null);
        }
    }

    public List<Title> getTitles() {
        try {
            // Every title, sorted by name ascending.
            return _databaseHelper.getTitleDao().queryBuilder().orderBy("name", true).query();
        } catch (SQLException e) {
            return logError(e, new ArrayList<Title>());
        }
    }

    public List<Title> getTitlesWithIds(Set<String> titleIds) {
        return queryIn(TITLES, "id", titleIds);
    }

    /**
     * Titles of which the user owns at least one issue, by name; a limit <= 0 gives all.
     */
    public List<Title> getTitlesWithPurchases(Long limit, Long offset) {
        try {
            // Subquery of the titleBundleId of each acquired issue. The title query keeps titles
            // whose id is in it, so a title appears once however many issues the user owns.
            QueryBuilder<Issue, String> acquired = _databaseHelper.getIssueDao().queryBuilder();
            acquired.selectColumns("titleBundleId").where().eq("acquired", true);
            QueryBuilder<Title, String> builder = _databaseHelper.getTitleDao().queryBuilder();
            builder.where().in("id", acquired);
            builder.orderBy("name", true);
            // The limit and offset may be null here; applyPage treats null like a non-positive
            // value.
            applyPage(builder, limit, offset);
            return builder.query();
        } catch (SQLException e) {
            return logError(e, new ArrayList<Title>());
        }
    }

    public List<String> getTitlesIdsForCategoryFromDatabase(String categoryId, int limit) {
        // Returns ids only, in stored position order; the caller loads the titles separately.
        return getItemIdsForCategory(categoryId, CategoryTypeOfItems.TITLE, limit);
    }

    //
    // Local database: issues
    //

    public Issue getIssueWithId(String issueId) {
        try {
            return (issueId != null ? _databaseHelper.getIssueDao().queryForId(issueId) : null);
        } catch (SQLException e) {
            return logError(e, null);
        }
    }

    public List<Issue> getIssuesWithIds(Set<String> issueIds) {
        return queryIn(ISSUES, "id", issueIds);
    }

    public List<Issue> getAllIssues() {
        try {
            // Newest first, by descending publicationDate.
            return _databaseHelper.getIssueDao().queryBuilder().orderBy("publicationDate", false).query();
        } catch (SQLException e) {
            return logError(e, new ArrayList<Issue>());
        }
    }

    /**
     * The issues of a title, newest first; a limit <= 0 gives all.
     */
    public List<Issue> getIssuesForTitle(String titleId, int limit, int offset) {
        try {
            QueryBuilder<Issue, String> builder = _databaseHelper.getIssueDao().queryBuilder();
            builder.where().eq("titleBundleId", new SelectArg(titleId));
            builder.orderBy("publicationDate", false);
            // For example, limit 10 with offset 20 gives the 21st to 30th newest issues. A limit
            // of 0 or less returns all of them and ignores the offset.
            applyPage(builder, (long) limit, (long) offset);
            return builder.query();
        } catch (SQLException e) {
            return logError(e, new ArrayList<Issue>());
        }
    }

    public List<Issue> getIssueForTitleWithId(String titleId) {
        // A limit of -1 selects every issue of the title.
        return getIssuesForTitle(titleId, -1, 0);
    }

    public List<String> getIssuesIdsForCategoryFromDatabase(String categoryId, int limit) {
        return getItemIdsForCategory(categoryId, CategoryTypeOfItems.ISSUE, limit);
    }

    /**
     * The user's library (the issues the user owns), newest first.
     */
    public List<Issue> getInLibraryIssues() {
        // Same as getIssuesFromUserLibrary(-1, 0), which is the whole library without paging.
        return getIssuesFromUserLibrary(-1, 0);
    }

    public List<Issue> getIssuesFromUserLibrary(int limit, int offset) {
        try {
            QueryBuilder<Issue, String> builder = _databaseHelper.getIssueDao().queryBuilder();
            // Library membership is the inLibrary flag, kept apart from acquired: requestPurchase
            // sets both, while a full library refresh clears only inLibrary.
            builder.where().eq("inLibrary", true);
            builder.orderBy("publicationDate", false);
            applyPage(builder, (long) limit, (long) offset);
            return builder.query();
        } catch (SQLException e) {
            return logError(e, new ArrayList<Issue>());
        }
    }

    /**
     * The issues the user owns that match the filter, in the order asked (newest first by default).
     */
    @SuppressWarnings("unchecked")
    public List<Issue> getPurchasedIssues(int limit, int offset, PurchasedIssueFilter filter, PurchasedIssueOrder order) {
        try {
            QueryBuilder<Issue, String> builder = _databaseHelper.getIssueDao().queryBuilder();
            // The where starts with acquired = true, and each filter condition below is joined to
            // it with and().
            Where<Issue, String> where = builder.where();
            where.eq("acquired", true);
            if (filter != null) {
                // The filter gives column-to-value pairs. The "name" key becomes a substring LIKE,
                // so a value of Spring matches "Spring Special"; every other key becomes an exact
                // match on the column of that name.
                Map<String, Object> conditions = filter.convertFilterObjectToConditionalAndDBMap();
                for (Map.Entry<String, Object> condition : conditions.entrySet()) {
                    if ("name".equals(condition.getKey())) {
                        where.and().like("name", new SelectArg("%" + condition.getValue() + "%"));
                    } else {
                        where.and().eq(condition.getKey(), new SelectArg(condition.getValue()));
                    }
                }
                // A non-empty title id list keeps only issues of those titles, each id bound as
                // its own parameter.
                if (!filter.getTitleIds().isEmpty()) {
                    where.and().in("titleBundleId", args(filter.getTitleIds()));
                }
                // The range is half-open: ge on the start and lt on the end, so an issue dated
                // exactly at the end falls into the next year or month.
                Date[] range = getDateRange(filter);
                if (range != null) {
                    where.and().ge("publicationDate", new SelectArg(range[0])).and().lt("publicationDate", new SelectArg(range[1]));
                }
            }
            boolean ordered = false;
            if (order != null) {
                // A null direction counts as ascending. The one direction applies to every order
                // field.
                boolean ascending = (order.getIsAscending() == null || order.getIsAscending());
                // Field names go through ORDER_COLUMNS, and unknown names are skipped. Several
                // known names become successive sort keys in list order.
                for (String field : order.getPurchasedOrderFieldNameList()) {
                    String column = ORDER_COLUMNS.get(field);
                    if (column != null) {
                        builder.orderBy(column, ascending);
                        ordered = true;
                    }
                }
            }
            // When no usable order field was given, the result is newest first.
            if (!ordered) {
                builder.orderBy("publicationDate", false);
            }
            applyPage(builder, (long) limit, (long) offset);
            return builder.query();
        } catch (SQLException e) {
            return logError(e, new ArrayList<Issue>());
        }
    }

    /**
     * Issues whose name or description holds the term; in the library only when libraryOnly.
     */
    public List<Issue> getIssuesWithSearchTerm(String searchTerm, boolean libraryOnly) {
        // An empty or null term returns an empty list without a query.
        if (TextUtils.isEmpty(searchTerm)) {
            return new ArrayList<>();
        }
        try {
            QueryBuilder<Issue, String> builder = _databaseHelper.getIssueDao().queryBuilder();
            Where<Issue, String> where = builder.where();
            // The term is wrapped in % wildcards, so it matches anywhere in the name or
            // description.
            String pattern = "%" + searchTerm + "%";
            where.or(where.like("name", new SelectArg(pattern)), where.like("description", new SelectArg(pattern)));
            // The library restriction is joined with and() to the OR of the two LIKE clauses.
            if (libraryOnly) {
                where.and().eq("inLibrary", true);
            }
            builder.orderBy("publicationDate", false);
            return builder.query();
        } catch (SQLException e) {
            return logError(e, new ArrayList<Issue>());
        }
    }

    /**
     * Saves an issue changed on the device; keepOldReadValues keeps the stored read flag and date.
     */
    public void saveIssue(Issue issue, boolean keepOldReadValues) {
        // An issue without an id cannot be keyed, so nothing is saved and nothing is reported.
        if (issue == null || issue.getId() == null) {
            return;
        }
        try {
            Dao<Issue, String> dao = _databaseHelper.getIssueDao();
            // The read values below are set on toSave, an Issue built from the argument, and not
            // on the argument itself.
            Issue toSave = new Issue(issue);
            if (keepOldReadValues) {
                // The stored row is read first. If there is no stored row, the argument's own read
                // values are saved.
                Issue stored = dao.queryForId(issue.getId());
                if (stored != null) {
                    toSave.setRead(stored.isRead());
                    toSave.setReadDate(stored.getReadDate());
                }
            }
            // createOrUpdate inserts a new id, or overwrites every column of an existing row.
            dao.createOrUpdate(toSave);
        } catch (SQLException e) {
            logError(e, null);
        }
    }

    //
    // Local database: featured items
    //

    public List<FeaturedItem> getFeaturedItems(String key) {
        try {
            // Items of one key in position order; a key with no stored items gives an empty list.
            return _databaseHelper.getFeaturedItemDao().queryBuilder().orderBy("position", true).where().eq("featuredKey", new SelectArg(key)).query();
        } catch (SQLException e) {
            return logError(e, new ArrayList<FeaturedItem>());
        }
    }

    public List<FeaturedItem> getFeaturedItemsWithIds(Set<String> featuredItemIds) {
        return queryIn(FEATURED_ITEMS, "id", featuredItemIds);
    }

    //
    // Server requests: categories
    //

    public void requestCategoryByID(final String categoryId, final KioskKitCategoryListener listener) {
        runRequest(new Request() {
            @Override
            Runnable answer() throws Exception {
                // The id is encoded before it goes into the URL path, so characters such as /
                // cannot change the path.
                ConnectionHelper.Response response = _connectionHelper.get("categories/" + ConnectionHelper.encode(categoryId), null);
                final ConnectionError error = response.getError();
                // The whole body (a null path) is parsed as the category, and only on success;
                // otherwise the result is null.
                final Category category = (error.isNoError() ? response.getObject(null, Category.class) : null);
                if (category != null) {
                    // Saved before the callback is built, so the database already holds the
                    // category when the listener runs on the main thread.
                    saveCategories(Collections.singletonList(category));
                }
                return new Runnable() {
                    @Override
                    public void run() {
                        // Got and Persisted are called back to back with the same values, because
                        // saving has already happened in the background.
                        listener.onRequestCategoryByIdGot(category, error);
                        listener.onRequestCategoryByIdPersisted(category, error);
                    }
                };
            }

            @Override
            Runnable failed(final ConnectionError error) {
                return new Runnable() {
                    @Override
                    public void run() {
                        // On an exception both callbacks still run, with a null category and a
                        // ServerError.
                        listener.onRequestCategoryByIdGot(null, error);
                        listener.onRequestCategoryByIdPersisted(null, error);
                    }
                };
            }
        });
    }

    /**
     * Root categories, paged; always answers with onRequestCategoriesGot (an empty list on error).
     */
    public void requestAllCategories(int offset, int limit, final KioskKitCategoriesListener listener) {
        // This method takes offset before limit, while pageParams takes limit first.
        requestCategoryList("categories", pageParams(limit, offset), listener);
    }

    public void requestCategoriesForNavigationMenu(final KioskKitCategoriesListener listener) {
        requestCategoryList("categories/menu", null, listener);
    }

    private void requestCategoryList(final String path, final Map<String, String> params, final KioskKitCategoriesListener listener) {
        runRequest(new Request() {
            @Override
            Runnable answer() throws Exception {
                ConnectionHelper.Response response = _connectionHelper.get(path, params);
                final ConnectionError error = response.getError();
                // A server error gives an empty list, and saving an empty list writes nothing.
                final List<Category> categories = (error.isNoError() ? response.getList("items", Category.class) : new ArrayList<Category>());
                saveCategories(categories);
                return new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestCategoriesGot(categories, error);
                        listener.onRequestCategoriesPersisted(categories, error);
                    }
                };
            }

            @Override
            Runnable failed(final ConnectionError error) {
                return new Runnable() {
                    @Override
                    public void run() {
                        // Unlike answer(), this failure path calls only onRequestCategoriesGot,
                        // not the Persisted callback.
                        listener.onRequestCategoriesGot(new ArrayList<Category>(), error);
                    }
                };
            }
        });
    }

    /**
     * The items of a category, answered by the callback matching its type of items (sub-categories,
     * titles or issues, with its sub-categories when getCategories), by onNoItems when it has none
     * and by onError on failure.
     */
    public void requestItemsForCategory(final String categoryId, Map<String, Object> issueFields, final int offset, final int limit, final boolean getCategories, final KioskKitCategoriesListener listener) {
        runRequest(new Request() {
            @Override
            Runnable answer() throws Exception {
                // Paging parameters plus getCategories sent as "true" or "false".
                Map<String, String> params = pageParams(limit, offset);
                params.put("getCategories", String.valueOf(getCategories));
                ConnectionHelper.Response response = _connectionHelper.get("categories/" + ConnectionHelper.encode(categoryId) + "/items", params);
                final ConnectionError error = response.getError();
                // A server error calls onError only; nothing is read from the body or saved.
                if (!error.isNoError()) {
                    return new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(error);
                        }
                    };
                }
                // An unknown or missing typeOfItems makes valueOf throw. runRequest then reports a
                // ServerError through failed(), which calls onError.
                final CategoryTypeOfItems type = CategoryTypeOfItems.valueOf(response.getString("typeOfItems"));
                final List<Category> categories = response.getList("categories", Category.class);
                final List<Title> titles = response.getList("titles", Title.class);
                final List<Issue> issues = response.getList("issues", Issue.class);
                // All three lists are saved whatever the type of items, so categories sent
                // alongside titles or issues are stored too.
                saveCategories(categories);
                saveTitles(titles);
                saveIssues(issues);
                // Only TITLE and ISSUE answers write category-item rows, which record the page
                // positions; a CATEGORY answer writes none.
                if (type == CategoryTypeOfItems.TITLE) {
                    // For example, offset 20 with 10 titles removes the stored rows from position
                    // 20 up and writes positions 20 to 29.
                    saveCategoryItems(categoryId, type, titleIds(titles), offset);
                } else if (type == CategoryTypeOfItems.ISSUE) {
                    saveCategoryItems(categoryId, type, issueIds(issues), offset);
                }
                // Emptiness is judged only on the list matching the type. For example, a TITLE
                // answer with categories but no titles calls onNoItems.
                final boolean empty = (type == CategoryTypeOfItems.CATEGORY ? categories.isEmpty() : (type == CategoryTypeOfItems.TITLE ? titles.isEmpty() : issues.isEmpty()));
                return new Runnable() {
                    @Override
                    public void run() {
                        if (empty) {
                            listener.onNoItems(error);
                        } else if (type == CategoryTypeOfItems.CATEGORY) {
                            listener.onRequestSubcategoriesGot(categoryId, categories, error);
                            listener.onRequestSubcategoriesPersisted(categoryId, categories, error);
                        } else if (type == CategoryTypeOfItems.TITLE) {
                            // The categories are passed only when getCategories asked for them;
                            // otherwise the callback gets null.
                            listener.onRequestTitlesAndCategoriesGot(categoryId, titles, getCategories ? categories : null, error);
                            listener.onRequestTitlesAndCategoriesPersisted(categoryId, titles, getCategories ? categories : null, error);
                        } else {
                            listener.onRequestIssuesAndCategoriesGot(categoryId, issues, getCategories ? categories : null, error);
                            listener.onRequestIssuesAndCategoriesPersisted(categoryId, issues, getCategories ? categories : null, error);
                        }
                    }
                };
            }

            @Override
            Runnable failed(final ConnectionError error) {
                return new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(error);
                    }
                };
            }
        });
    }

    public void requestCategoriesWithSearchTerm(String searchTerm, Map<String, Object> issueFields, KioskKitSearchListener listener) {
        requestSearch("categories", searchTerm, Category.class, listener);
    }

    //
    // Server requests: titles
    //

    public void requestTitleByBundleId(final String titleId, final KioskKitTitleListener listener) {
        runRequest(new Request() {
            @Override
            Runnable answer() throws Exception {
                ConnectionHelper.Response response = _connectionHelper.get("titles/" + ConnectionHelper.encode(titleId), null);
                final ConnectionError error = response.getError();
                // The whole body is parsed as one title, and only on success.
                final Title title = (error.isNoError() ? response.getObject(null, Title.class) : null);
                if (title != null) {
                    saveTitles(Collections.singletonList(title));
                }
                return new Runnable() {
                    @Override
                    public void run() {
                        // After a server error the listener gets a null title and the error.
                        listener.onTitleUpdated(title, error);
                    }
                };
            }

            @Override
            Runnable failed(final ConnectionError error) {
                return new Runnable() {
                    @Override
                    public void run() {
                        listener.onTitleUpdated(null, error);
                    }
                };
            }
        });
    }

    /**
     * All titles (or those the user owns issues of), paged. With clearDifferences on a full list of
     * all titles, the local titles the server no longer has are removed.
     */
    public void requestAllTitlesFromService(final boolean titlesWithPurchasesOnly, final int limit, final int offset, final boolean clearDifferences, final TitleServiceListener listener) {
        runRequest(new Request() {
            @Override
            Runnable answer() throws Exception {
                Map<String, String> params = pageParams(limit, offset);
                // purchasesOnly is sent as "true" or "false".
                params.put("purchasesOnly", String.valueOf(titlesWithPurchasesOnly));
                ConnectionHelper.Response response = _connectionHelper.get("titles", params);
                final ConnectionError error = response.getError();
                final List<Title> titles = (error.isNoError() ? response.getList("items", Title.class) : new ArrayList<Title>());
                saveTitles(titles);
                // Pruning happens only after a successful, unpaged list of all titles. A page or a
                // purchases-only list lacks titles that still exist, so pruning from it would
                // delete them; for example, limit 20 skips pruning.
                if (error.isNoError() && clearDifferences && !titlesWithPurchasesOnly && limit <= 0 && offset <= 0) {
                    Set<String> kept = new HashSet<>(titleIds(titles));
                    Dao<Title, String> dao = _databaseHelper.getTitleDao();
                    // Only title rows are deleted; their issues and category-item rows stay in
                    // their tables.
                    for (Title local : dao.queryForAll()) {
                        if (!kept.contains(local.getId())) {
                            dao.delete(local);
                        }
                    }
                }
                return new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestTitlesGot(titles, error);
                    }
                };
            }

            @Override
            Runnable failed(final ConnectionError error) {
                return new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestTitlesGot(new ArrayList<Title>(), error);
                    }
                };
            }
        });
    }

    public void requestTitlesWithSearchTerm(String searchTerm, Map<String, Object> issueFields, KioskKitSearchListener listener) {
        requestSearch("titles", searchTerm, Title.class, listener);
    }

    //
    // Server requests: issues
    //

    public void requestIssueWithId(String issueId, KioskKitIssueListListener listener) {
        // Asks for a single issue. The answer body is that issue, not an items list, and
        // requestIssueList handles both shapes.
        requestIssueList("issues/" + ConnectionHelper.encode(issueId), null, null, false, listener);
    }

    public void requestIssuesWithIds(List<String> issueIds, KioskKitIssueListListener listener) {
        Map<String, String> params = new HashMap<>();
        // The ids go as one comma-joined "ids" parameter; for example, a list of a and b gives
        // "a,b".
        params.put("ids", TextUtils.join(",", issueIds));
        requestIssueList("issues", params, null, false, listener);
    }

    public void requestIssuesForTitle(String titleId, int limit, int offset, KioskKitIssueListListener listener) {
        requestIssueList("titles/" + ConnectionHelper.encode(titleId) + "/issues", pageParams(limit, offset), null, false, listener);
    }

    public void requestIssuesForTitleWithId(String titleId, KioskKitIssuesListener listener) {
        // This overload prunes the title's unowned issues that the server no longer lists.
        requestIssuesForTitleWithId(titleId, listener, true);
    }

    /**
     * All issues of a title; with clearDifferences the local issues of the title the server no
     * longer lists are removed (owned ones are kept).
     */
    public void requestIssuesForTitleWithId(final String titleId, final KioskKitIssuesListener listener, final boolean clearDifferences) {
        // clearTitleId is the title id only when pruning is wanted. The wrapper turns the
        // issue-list answer into onIssuesUpdated with the title.
        requestIssueList("titles/" + ConnectionHelper.encode(titleId) + "/issues", null, (clearDifferences ? titleId : null), false, new KioskKitIssueListListener() {
            @Override
            public void onIssuesRetrieved(List<Issue> issues, boolean moreToLoad, ConnectionError error) {
                if (listener != null) {
                    // getTitleWithId runs here inside the callback, on the main thread. With a
                    // null listener the result is dropped after saving.
                    listener.onIssuesUpdated(getTitleWithId(titleId), issues, error);
                }
            }
        });
    }

    /**
     * Updates the user's library; the controller listeners hear onIssueListUpdated.
     */
    public void requestUserLibrary(int limit, int offset) {
        requestUserLibrary(limit, offset, null);
    }

    public void requestUserLibrary(int limit, int offset, KioskKitIssueListListener listener) {
        // A refresh counts as the full library only when unpaged; then every stored issue missing
        // from the answer loses its inLibrary flag.
        requestIssueList("library", pageParams(limit, offset), null, limit <= 0 && offset <= 0, listener);
    }

    /**
     * The issues the user owns matching the filter, in the order asked. With clearDifferences on a
     * full unfiltered list, local issues no longer owned are marked so.
     */
    @SuppressWarnings("unchecked")
    public void requestPurchasedIssues(int limit, int offset, PurchasedIssueFilter filter, PurchasedIssueOrder order, boolean clearDifferences, KioskKitIssueListListener listener) {
        Map<String, String> params = pageParams(limit, offset);
        if (filter != null) {
            // The filter and order are sent as JSON built with ConnectionHelper's Gson.
            params.put("filter", _connectionHelper.getGson().toJson(filter.convertFilterObjectToMap()));
        }
        if (order != null) {
            params.put("order", _connectionHelper.getGson().toJson(order.convertPurchaseOrderObjectToMap()));
        }
        // The full-list marking applies only with clearDifferences, no filter and no paging; an
        // order may still be given. The flag it clears is inLibrary, not acquired.
        boolean fullList = clearDifferences && filter == null && limit <= 0 && offset <= 0;
        // The "purchases" path does not notify controller listeners; only "library" does.
        requestIssueList("purchases", params, null, fullList, listener);
    }

    public void requestIssuesWithSearchTerm(String searchTerm, Map<String, Object> issueFields, KioskKitSearchListener listener) {
        requestSearch("issues", searchTerm, Issue.class, listener);
    }

    /**
     * Asks one issue list: a body with "items" (or a single issue) and "moreToLoad". The issues are
     * saved; clearTitleId prunes the issues of that title the answer lacks; fullLibrary marks the
     * issues the answer lacks as not owned.
     */
    private void requestIssueList(final String path, final Map<String, String> params, final String clearTitleId, final boolean fullLibrary, final KioskKitIssueListListener listener) {
        runRequest(new Request() {
            @Override
            Runnable answer() throws Exception {
                ConnectionHelper.Response response = _connectionHelper.get(path, params);
                final ConnectionError error = response.getError();
                final List<Issue> issues = new ArrayList<>();
                boolean more = false;
                if (error.isNoError()) {
                    // The body's shape decides the parsing: an object with "items" is a page, and
                    // anything else is parsed as one issue, which is how issues/{id} answers.
                    if (response.getJson().isJsonObject() && response.getJson().getAsJsonObject().has("items")) {
                        issues.addAll(response.getList("items", Issue.class));
                        // moreToLoad is read only from paged answers, so a single issue reports
                        // false.
                        more = response.getBoolean("moreToLoad");
                    } else {
                        issues.add(response.getObject(null, Issue.class));
                    }
                    // Saved through saveIssues, which keeps the device's read values and known
                    // source addresses.
                    saveIssues(issues);
                    Set<String> answered = new HashSet<>(issueIds(issues));
                    Dao<Issue, String> dao = _databaseHelper.getIssueDao();
                    // Pruning deletes the title's stored issues missing from the answer, except
                    // acquired ones. Owned issues stay even when the server no longer lists them.
                    if (clearTitleId != null) {
                        for (Issue local : dao.queryForEq("titleBundleId", new SelectArg(clearTitleId))) {
                            if (!answered.contains(local.getId()) && !local.isAcquired()) {
                                dao.delete(local);
                            }
                        }
                    }
                    // Issues still marked inLibrary but missing from the answer lose the flag.
                    // They stay in the table with their other values.
                    if (fullLibrary) {
                        for (Issue local : dao.queryForEq("inLibrary", true)) {
                            if (!answered.contains(local.getId())) {
                                local.setInLibrary(false);
                                dao.update(local);
                            }
                        }
                    }
                }
                final boolean moreToLoad = more;
                // The listener gets rows re-read from the database, so it sees the merged values
                // rather than the raw server objects. After a server error the list is empty.
                final List<Issue> stored = reloadIssues(issues);
                return new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onIssuesRetrieved(stored, moreToLoad, error);
                        }
                        // Controller listeners hear onIssueListUpdated only for the library path
                        // and only on success, after the caller's listener.
                        if (error.isNoError() && "library".equals(path)) {
                            for (KioskKitControllerListener controllerListener : _controllerListeners) {
                                controllerListener.onIssueListUpdated(KioskKitController.this);
                            }
                        }
                    }
                };
            }

            @Override
            Runnable failed(final ConnectionError error) {
                return new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onIssuesRetrieved(new ArrayList<Issue>(), false, error);
                        }
                    }
                };
            }
        });
    }

    /**
     * Asks the download address of a source of the issue (given only to users allowed to read it)
     * and saves it with the issue.
     */
    public void requestSourceForIssue(final Issue issue, final String sourceId, final KioskKitSourceListener listener) {
        runRequest(new Request() {
            @Override
            Runnable answer() throws Exception {
                ConnectionHelper.Response response = _connectionHelper.get("issues/" + ConnectionHelper.encode(issue.getId()) + "/sources/" + ConnectionHelper.encode(sourceId), null);
                final ConnectionError error = response.getError();
                final Source source = (error.isNoError() ? response.getObject(null, Source.class) : null);
                // The answered issue carries the source's address (the issue manager downloads from it).
                final Issue answeredIssue = (source != null ? new Issue(issue) : issue);
                if (source != null) {
                    // The stored row is preferred so its local values, such as the read flag, are
                    // saved with the new source.
                    Issue stored = getIssueWithId(issue.getId());
                    Issue toSave = (stored != null ? stored : new Issue(issue));
                    List<Source> sources = new ArrayList<>();
                    boolean replaced = false;
                    // A source with the same id is replaced in place and keeps its order, while a
                    // new id is appended. For example, sources A and B with an answer for B give A
                    // and the new B, and an answer for C gives A, B and C.
                    for (Source current : toSave.getSources()) {
                        if (sourceId.equals(current.getId())) {
                            sources.add(source);
                            replaced = true;
                        } else {
                            sources.add(current);
                        }
                    }
                    if (!replaced) {
                        sources.add(source);
                    }
                    toSave.setSources(sources);
                    // Written directly, not through saveIssues, so the fresh address is not
                    // replaced by older stored values.
                    _databaseHelper.getIssueDao().createOrUpdate(toSave);
                    // The answered issue gets the same source list. When no source came back, the
                    // caller's issue is returned as it was.
                    answeredIssue.setSources(sources);
                }
                return new Runnable() {
                    @Override
                    public void run() {
                        listener.onSourceRetrieved(answeredIssue, source, error);
                    }
                };
            }

            @Override
            Runnable failed(final ConnectionError error) {
                return new Runnable() {
                    @Override
                    public void run() {
                        listener.onSourceRetrieved(issue, null, error);
                    }
                };
            }
        });
    }

    /**
     * Buys the issue (or takes it when free) on the server. A priced issue is first paid through
     * the store's billing: not paid answers onPurchaseFailed (NotPaidError); an owned one
     * IssueAlreadyBoughtError.
     */
    public void buyIssue(final Issue issue, final String productId, final KioskKitPurchaseListener listener) {
        // A free issue skips billing and goes to the server without an order id.
        if (issue.isFree()) {
            requestPurchase(issue, productId, null, listener);
            return;
        }
        // With no product id given, the issue id is used as the store product.
        StoreBilling.getInstance().purchase(_context, productId != null ? productId : issue.getId(), new StoreBilling.PurchaseListener() {
            @Override
            public void onPurchaseAnswered(String paidProductId, String orderId, boolean paid) {
                // Only a paid answer reaches the server, carrying the store's order id as proof.
                if (paid) {
                    requestPurchase(issue, productId, orderId, listener);
                } else if (listener != null) {
                    // the store's own screen has already shown the refusal
                    listener.onPurchaseFailed(null, ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.NotPaidError), true);
                }
            }
        });
    }

    private void requestPurchase(final Issue issue, final String productId, final String orderId, final KioskKitPurchaseListener listener) {
        runRequest(new Request() {
            @Override
            Runnable answer() throws Exception {
                Map<String, String> params = new HashMap<>();
                // issueId is sent every time; productId and orderId are sent only when known.
                params.put("issueId", issue.getId());
                if (productId != null) {
                    params.put("productId", productId);
                }
                if (orderId != null) {
                    params.put("orderId", orderId);
                }
                ConnectionHelper.Response response = _connectionHelper.post("purchase", params);
                final ConnectionError error = response.getError();
                // requestId is null on failure, and the reported product id then falls back to the
                // one that was asked for.
                final String requestId = (error.isNoError() ? response.getString("requestId") : null);
                final String boughtProductId = (error.isNoError() ? response.getString("productId") : productId);
                if (error.isNoError()) {
                    Issue stored = getIssueWithId(issue.getId());
                    Issue toSave = (stored != null ? stored : new Issue(issue));
                    // The stored row is preferred so its local values survive; it is marked both
                    // owned and in the library.
                    toSave.setAcquired(true);
                    toSave.setInLibrary(true);
                    _databaseHelper.getIssueDao().createOrUpdate(toSave);
                }
                return new Runnable() {
                    @Override
                    public void run() {
                        // With a null listener the database is still updated; only the callback is
                        // skipped.
                        if (listener == null) {
                            return;
                        }
                        if (error.isNoError()) {
                            listener.onPurchaseCompleted(requestId, boughtProductId);
                        } else {
                            listener.onPurchaseFailed(requestId, error, false);
                        }
                    }
                };
            }

            @Override
            Runnable failed(final ConnectionError error) {
                return new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPurchaseFailed(null, error, false);
                        }
                    }
                };
            }
        });
    }

    /**
     * Uses a voucher code: the issues it gives join the user's library.
     */
    public void requestUseVoucher(final String offerCode, final KioskKitVoucherListener listener) {
        runRequest(new Request() {
            @Override
            Runnable answer() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("code", offerCode);
                ConnectionHelper.Response response = _connectionHelper.post("voucher", params);
                final ConnectionError error = response.getError();
                if (error.isNoError()) {
                    // Issues the voucher gives are merged into the database by saveIssues as the
                    // server sent them. The listener gets only the code back.
                    saveIssues(response.getList("items", Issue.class));
                }
                return new Runnable() {
                    @Override
                    public void run() {
                        if (error.isNoError()) {
                            listener.onUseVoucherCompleted(offerCode);
                        } else {
                            listener.onUseVoucherFailed(offerCode, error);
                        }
                    }
                };
            }

            @Override
            Runnable failed(final ConnectionError error) {
                return new Runnable() {
                    @Override
                    public void run() {
                        listener.onUseVoucherFailed(offerCode, error);
                    }
                };
            }
        });
    }

    //
    // Server requests: featured items
    //

    /**
     * The featured items of a carousel key in a language; they replace the stored items of the key.
     */
    public void requestFeaturedItems(final String key, final String languageCode, final KioskKitFeaturedItemListener listener) {
        runRequest(new Request() {
            @Override
            Runnable answer() throws Exception {
                Map<String, String> params = new HashMap<>();
                // The language code is sent as "lang"; the server may answer differently per
                // language.
                params.put("lang", languageCode);
                ConnectionHelper.Response response = _connectionHelper.get("featured/" + ConnectionHelper.encode(key), params);
                final ConnectionError error = response.getError();
                final List<FeaturedItem> items = (error.isNoError() ? response.getList("items", FeaturedItem.class) : new ArrayList<FeaturedItem>());
                if (error.isNoError()) {
                    Dao<FeaturedItem, String> dao = _databaseHelper.getFeaturedItemDao();
                    // Every stored item of the key is deleted before the answer is inserted, so
                    // items the server dropped disappear. A failed request keeps the old items.
                    dao.delete(dao.queryForEq("featuredKey", new SelectArg(key)));
                    int position = 0;
                    for (FeaturedItem item : items) {
                        item.setKey(key);
                        item.setLocale(languageCode);
                        // Numbers the items 0, 1, 2, and so on, in the order the server listed
                        // them.
                        item.setOrder(position++);
                        dao.createOrUpdate(item);
                    }
                }
                return new Runnable() {
                    @Override
                    public void run() {
                        // A null language is reported to the listener as "".
                        listener.onFeaturedItemsRetrieved(key, languageCode != null ? languageCode : "", items, error);
                    }
                };
            }

            @Override
            Runnable failed(final ConnectionError error) {
                return new Runnable() {
                    @Override
                    public void run() {
                        listener.onFeaturedItemsRetrieved(key, languageCode != null ? languageCode : "", new ArrayList<FeaturedItem>(), error);
                    }
                };
            }
        });
    }

    //
    // Internals
    //

    private interface Table {
        /**
         * Lets queryIn pick a DAO without knowing its entity type.
         */
        Dao<?, String> dao() throws SQLException;
    }

    /**
     * Instance fields rather than static ones because they use _databaseHelper. The DAO is fetched
     * on each call.
     */
    private final Table CATEGORIES = new Table() {
        @Override
        public Dao<?, String> dao() throws SQLException {
            return _databaseHelper.getCategoryDao();
        }
    };
    private final Table TITLES = new Table() {
        @Override
        public Dao<?, String> dao() throws SQLException {
            return _databaseHelper.getTitleDao();
        }
    };
    private final Table ISSUES = new Table() {
        @Override
        public Dao<?, String> dao() throws SQLException {
            return _databaseHelper.getIssueDao();
        }
    };
    private final Table FEATURED_ITEMS = new Table() {
        @Override
        public Dao<?, String> dao() throws SQLException {
            return _databaseHelper.getFeaturedItemDao();
        }
    };

    /**
     * Maps order field names from PurchasedIssueOrder to database columns; for example,
     * "publication_date" becomes "publicationDate". Names not listed are ignored by
     * getPurchasedIssues.
     */
    private static final Map<String, String> ORDER_COLUMNS = new HashMap<>();

    static {
        ORDER_COLUMNS.put("name", "name");
        ORDER_COLUMNS.put("availability", "available");
        ORDER_COLUMNS.put("publication_date", "publicationDate");
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> queryIn(Table table, String column, Collection<String> values) {
        if (values == null || values.isEmpty()) {
            return new ArrayList<>();
        }
        try {
            // Unchecked cast: T comes from the caller's expected list type, so the caller must
            // pass the table holding that type.
            Dao<T, String> dao = (Dao<T, String>) table.dao();
            return dao.queryBuilder().where().in(column, args(values)).query();
        } catch (SQLException e) {
            return logError(e, new ArrayList<T>());
        }
    }

    /**
     * The values as query parameters, for an "in" clause.
     */
    private static List<SelectArg> args(Collection<?> values) {
        List<SelectArg> args = new ArrayList<>();
        for (Object value : values) {
            // Each value is bound as its own parameter, so values are never pasted into the SQL
            // text.
            args.add(new SelectArg(value));
        }
        return args;
    }

    private List<String> getItemIdsForCategory(String categoryId, CategoryTypeOfItems type, int limit) {
        List<String> ids = new ArrayList<>();
        try {
            QueryBuilder<CategoryItem, Long> builder = _databaseHelper.getCategoryItemDao().queryBuilder();
            // Rows of one category and one item type, in stored position order.
            builder.where().eq(CategoryItem.COLUMN_CATEGORY_ID, new SelectArg(categoryId)).and().eq(CategoryItem.COLUMN_ITEM_TYPE, new SelectArg(type));
            builder.orderBy(CategoryItem.COLUMN_POSITION, true);
            if (limit > 0) {
                builder.limit((long) limit);
            }
            for (CategoryItem item : builder.query()) {
                ids.add(item.getItemId());
            }
        } catch (SQLException e) {
            // On a database error the list stays empty, because the query fails before any id is
            // added.
            logError(e, null);
        }
        return ids;
    }

    private static void applyPage(QueryBuilder<?, ?> builder, Long limit, Long offset) throws SQLException {
        // The offset is applied only together with a positive limit. For example, a null or zero
        // limit with offset 20 returns every row from the first.
        if (limit != null && limit > 0) {
            builder.limit(limit);
            if (offset != null && offset > 0) {
                builder.offset(offset);
            }
        }
    }

    /**
     * Values of 0 or less are left out, so the server uses its own defaults.
     */
    private static Map<String, String> pageParams(int limit, int offset) {
        Map<String, String> params = new HashMap<>();
        if (limit > 0) {
            params.put("limit", String.valueOf(limit));
        }
        if (offset > 0) {
            params.put("offset", String.valueOf(offset));
        }
        return params;
    }

    /**
     * [start, end) of the filter's year, or of its month when set; null without either.
     */
    private static Date[] getDateRange(PurchasedIssueFilter filter) {
        Date year = filter.getYear();
        Date month = filter.getMonth();
        if (year == null && month == null) {
            return null;
        }
        Calendar start = Calendar.getInstance();
        // clear() resets every field, so start becomes the first instant of the year once the year
        // is set.
        start.clear();
        Calendar from = Calendar.getInstance();
        // The year comes from year when it is set, otherwise from the month's date.
        from.setTime(year != null ? year : month);
        start.set(Calendar.YEAR, from.get(Calendar.YEAR));
        int field = Calendar.YEAR;
        if (month != null) {
            Calendar monthCalendar = Calendar.getInstance();
            monthCalendar.setTime(month);
            // With a month, the range narrows to that month of the chosen year. For example, a
            // month value in the third month gives the start of that month up to the start of the
            // next.
            start.set(Calendar.MONTH, monthCalendar.get(Calendar.MONTH));
            field = Calendar.MONTH;
        }
        // The end is one unit of the finest field set after the start. Calendar.add rolls a month
        // added to December into January of the next year.
        Calendar end = (Calendar) start.clone();
        end.add(field, 1);
        return new Date[]{start.getTime(), end.getTime()};
    }

    @SuppressWarnings("unchecked")
    private <T> void requestSearch(final String kind, final String searchTerm, final Class<T> itemClass, final KioskKitSearchListener listener) {
        runRequest(new Request() {
            @Override
            Runnable answer() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("q", searchTerm);
                ConnectionHelper.Response response = _connectionHelper.get("search/" + kind, params);
                final ConnectionError error = response.getError();
                // On a server error the list is empty, and the save below then writes nothing.
                final ArrayList<T> entities = (error.isNoError() ? response.getList("items", itemClass) : new ArrayList<T>());
                // The entities are saved according to their class; any other class is not saved at
                // all.
                if (itemClass == Category.class) {
                    saveCategories((List<Category>) entities);
                } else if (itemClass == Title.class) {
                    saveTitles((List<Title>) entities);
                } else if (itemClass == Issue.class) {
                    saveIssues((List<Issue>) entities);
                }
                return new Runnable() {
                    @Override
                    public void run() {
                        listener.onEntitiesWithSearchTermRetrieved(entities, searchTerm, error);
                    }
                };
            }

            @Override
            Runnable failed(final ConnectionError error) {
                return new Runnable() {
                    @Override
                    public void run() {
                        listener.onEntitiesWithSearchTermRetrieved(new ArrayList<T>(), searchTerm, error);
                    }
                };
            }
        });
    }

    /**
     * A server request: answer() runs on the connection pool and returns what to run on the main
     * thread; failed(error) gives the answer when answer() throws (e.g. the database fails).
     */
    private abstract static class Request {
        /**
         * May throw. runRequest turns any Exception into a call to failed().
         */
        abstract Runnable answer() throws Exception;

        /**
         * Builds the main-thread answer for the error that runRequest creates.
         */
        abstract Runnable failed(ConnectionError error);
    }

    private void runRequest(final Request request) {
        _connectionHelper.execute(new Runnable() {
            @Override
            public void run() {
                Runnable answer;
                try {
                    // Network, parsing and database failures all surface here as exceptions.
                    answer = request.answer();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "request failed", e);
                    // Every failure is reported as ServerError, whatever its cause.
                    answer = request.failed(_connectionHelper.newError(ConnectionError.ConnectionErrorType.ServerError));
                }
                // Whichever Runnable was built is posted, so listener callbacks run on the main
                // thread.
                _connectionHelper.postOnMainThread(answer);
            }
        });
    }

    private void saveCategories(List<Category> categories) throws SQLException {
        Dao<Category, String> dao = _databaseHelper.getCategoryDao();
        for (Category category : categories) {
            dao.createOrUpdate(category);
        }
    }

    private void saveTitles(List<Title> titles) throws SQLException {
        Dao<Title, String> dao = _databaseHelper.getTitleDao();
        for (Title title : titles) {
            dao.createOrUpdate(title);
        }
    }

    /**
     * Saves server issues, keeping what the device alone knows: the read flag and date, and the
     * download address of sources the answer gives without one.
     */
    private void saveIssues(List<Issue> issues) throws SQLException {
        Dao<Issue, String> dao = _databaseHelper.getIssueDao();
        for (Issue issue : issues) {
            // Reads the stored row of each issue to merge values the device alone holds.
            Issue stored = dao.queryForId(issue.getId());
            if (stored != null) {
                // The read flag and date are copied from the stored row onto the passed issue
                // objects themselves, overriding what the server sent.
                issue.setRead(stored.isRead());
                issue.setReadDate(stored.getReadDate());
                for (Source source : issue.getSources()) {
                    Source storedSource = stored.getSource(source.getId());
                    // The address and hash are kept only when the answer's source has no URL and
                    // the same version. For example, a stored version 2 with a URL and an answer
                    // of version 2 without one keeps the URL, while an answer of version 3 leaves
                    // it empty.
                    if (TextUtils.isEmpty(source.getUrl()) && storedSource != null && storedSource.getVersion() == source.getVersion()) {
                        source.setUrl(storedSource.getUrl());
                        source.setHash(storedSource.getHash());
                    }
                }
            }
            dao.createOrUpdate(issue);
        }
    }

    private List<Issue> reloadIssues(List<Issue> issues) throws SQLException {
        List<Issue> stored = new ArrayList<>();
        Dao<Issue, String> dao = _databaseHelper.getIssueDao();
        for (Issue issue : issues) {
            Issue current = dao.queryForId(issue.getId());
            // When no row exists for the issue, the given object is returned as it is.
            stored.add(current != null ? current : issue);
        }
        return stored;
    }

    /**
     * Replaces the stored items of the category from this page on (the first page replaces all).
     */
    private void saveCategoryItems(String categoryId, CategoryTypeOfItems type, List<String> itemIds, int offset) throws SQLException {
        Dao<CategoryItem, Long> dao = _databaseHelper.getCategoryItemDao();
        // A negative offset is treated as 0.
        int start = Math.max(offset, 0);
        com.j256.ormlite.stmt.DeleteBuilder<CategoryItem, Long> delete = dao.deleteBuilder();
        // Removes this category's rows of this type from position start up; earlier pages stay.
        // Offset 0 replaces all rows, and offset 20 keeps positions 0 to 19.
        delete.where().eq(CategoryItem.COLUMN_CATEGORY_ID, new SelectArg(categoryId)).and().eq(CategoryItem.COLUMN_ITEM_TYPE, new SelectArg(type)).and().ge(CategoryItem.COLUMN_POSITION, new SelectArg(start));
        delete.delete();
        int position = start;
        for (String itemId : itemIds) {
            dao.create(new CategoryItem(categoryId, itemId, type, position++));
        }
    }

    private static List<String> titleIds(List<Title> titles) {
        List<String> ids = new ArrayList<>();
        for (Title title : titles) {
            ids.add(title.getId());
        }
        return ids;
    }

    private static List<String> issueIds(List<Issue> issues) {
        List<String> ids = new ArrayList<>();
        for (Issue issue : issues) {
            ids.add(issue.getId());
        }
        return ids;
    }

    private static <T> T logError(SQLException e, T fallback) {
        // One message for every database error; returning the fallback lets callers write return
        // logError(e, default).
        Log.e(LOG_TAG, "kiosk database error", e);
        return fallback;
    }
}
