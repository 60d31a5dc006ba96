/*
 * Three caches are shared by both paths: a get runs a LocalQuery in an AsyncTask, and a request
 * hands a RemoteRequest the answer listener that ends its task. Query keys are space-joined
 * strings. All of them end with the user's encrypted mail except the local and Kiosk search keys,
 * so id lists and requested marks stay apart per user while issues are cached by id alone. Saving
 * an issue, fetching its source or buying it empties that issue's cache entry, and a completed
 * purchase also clears every id list, more-to-load flag and requested mark.
 */
package com.ralvavan.dp.kioskkit.service.issue;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoriesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssueListListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSearchListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.issue.interfaces.IssueServiceInterface;
import com.ralvavan.dp.kioskkit.service.issue.listener.IssueServiceListener;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.cache.CacheRequestTimer;
import com.ralvavan.utils.cache.CacheService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves issues from the local database (get methods) and from the Kiosk (request methods), and
 * merges identical concurrent calls, as TitleServiceImpl does: every call has a query key built by
 * getTaskId; its listener joins the list of the "get" or "request" task of that key, and the work
 * starts only if that task is not running. When it ends every listener is called once (on the main
 * thread) and the list is dropped. A successful Kiosk answer fills the issue cache and the id list
 * the "get" path of the same key reads, and marks the key as requested. requestInfo carries
 * "MoreToLoad" (Boolean) for paged lists.
 */
public class IssueServiceImpl implements IssueServiceInterface {

    /**
     * Prefixes that keep the get task and the request task of one query key apart, so a database
     * read and a Kiosk request of the same key can run at the same time.
     */
    private static final String GET = "get";
    private static final String REQUEST = "request";

    private Context _context;
    private KioskKitController _kkController;

    /** LRU cache of issues by id */
    private CacheService<String, Issue> _issuesCache;
    /** Issue ids answered by the Kiosk for a query key, in the Kiosk's order */
    private CacheService<String, List<String>> _issuesQueriesCache;
    /** "More to load" answered by the Kiosk for a query key */
    private CacheService<String, Boolean> _moreToLoadCache;

    /** Task ids ("get …" / "request …") running */
    private List<String> _isRunning;
    /** Query keys answered by the Kiosk (after response only) */
    private CacheRequestTimer<String> _requestedList;
    /** Listeners waiting for each running task id */
    private HashMap<String, CopyOnWriteArrayList<IssueServiceListener>> _serviceListeners;

    public IssueServiceImpl(Context context) {
        _context = context;
        _kkController = KioskKitController.getInstance(_context);
        // Capacities: up to 3000 issues, but only 20 query keys for both the id lists and the
        // more-to-load flags. When a key has no id list, getIssues falls back to its local query.
        _issuesCache = new CacheService<>(3000);
        _issuesQueriesCache = new CacheService<>(20);
        _moreToLoadCache = new CacheService<>(20);
        _isRunning = new ArrayList<>();
        _requestedList = new CacheRequestTimer<>();
        _serviceListeners = new HashMap<>();
    }

    //  ######### Query keys ############

    private String issueKey(String issueId) {
        // Each key ends with the user key, so the same issue asked for by two users gets two tasks
        // and two requested marks. For example, issue id 42 gives "issue 42" followed by the user
        // key.
        return getTaskId("issue", issueId, userKey());
    }

    private String issuesKey(List<String> issueIds) {
        return getTaskId("issues", issueIds, userKey());
    }

    private String titleKey(String titleId) {
        return getTaskId("issuesForTitle", titleId, userKey());
    }

    /**
     * Limit and offset are part of the key, so each page has its own task, id list and requested
     * mark, and none of them is shared with the unpaged key of the same title.
     */
    private String titleKey(String titleId, int limit, int offset) {
        return getTaskId("issuesForTitle", titleId, limit, offset, userKey());
    }

    private String categoryKey(String categoryId, int limit) {
        // Key without the offset. The stop methods put GET or REQUEST before it and use the result
        // as the prefix of every page's task id.
        return getTaskId("issuesForCategory", categoryId, limit, userKey());
    }

    private String categoryKey(String categoryId, int limit, int offset) {
        // The offset is appended after the user key, so each page key is the two-argument key, a
        // space, then the offset. For example, limit 20 and offset 40 give "issuesForCategory c 20
        // <user> 40". removeCategoryListener relies on this shape.
        return getTaskId(categoryKey(categoryId, limit), offset);
    }

    private String libraryKey(int limit, int offset) {
        return getTaskId("library", limit, offset, userKey());
    }

    /**
     * Filter and order enter the key as their map forms, or as null when absent, so each filter
     * and order combination has its own task and requested mark.
     */
    private String purchasesKey(int limit, int offset, PurchasedIssueFilter filter, PurchasedIssueOrder order) {
        return getTaskId("purchases", limit, offset,
                (filter != null ? filter.convertFilterObjectToMap() : null),
                (order != null ? order.convertPurchaseOrderObjectToMap() : null), userKey());
    }

    private String searchKey(String searchTerm, Map<String, Object> issueFields) {
        // There is no user key here, so the Kiosk search task and its requested mark are shared by
        // all users.
        return getTaskId("search", searchTerm, issueFields);
    }

    private String userKey() {
        // Read each time a key is built: after the user changes, new calls get new keys while
        // running tasks keep their old ones.
        return _kkController.getUserData().getCryptedMail();
    }

    /*##########################################################################################*/
    /*                                    GET ISSUES FROM DB                                    */
    /*##########################################################################################*/

    /**
     * A read of the local database, run in the background.
     */
    private interface LocalQuery {
        /**
         * Runs inside doInBackground, so it must not touch views. It must return a non-null list,
         * because getIssues iterates over the result.
         */
        List<Issue> query();
    }

    @Override
    public void getIssueWithId(@NonNull final String issueId, IssueServiceListener listener) {
        // single makes listeners receive onRequestIssueGot with the first issue or null. Limit -1
        // keeps more-to-load false on the local path.
        getIssues(issueKey(issueId), true, -1, listener, new LocalQuery() {
            @Override
            public List<Issue> query() {
                List<Issue> issues = new ArrayList<>();
                // A null cache entry counts as a miss and sends the read to the database.
                Issue issue = _issuesCache.get(issueId);
                if (issue == null) {
                    issue = _kkController.getIssueWithId(issueId);
                }
                if (issue != null) {
                    issues.add(issue);
                }
                return issues;
            }
        });
    }

    @Override
    public void getIssuesWithIds(@NonNull final List<String> issueIds, IssueServiceListener listener) {
        getIssues(issuesKey(issueIds), false, -1, listener, new LocalQuery() {
            @Override
            public List<Issue> query() {
                return getIssuesInOrder(issueIds);
            }
        });
    }

    @Override
    public void getIssuesForTitleId(@NonNull final String titleId, IssueServiceListener listener) {
        // Limit -1 means the local read never reports more to load for this unpaged key.
        getIssues(titleKey(titleId), false, -1, listener, new LocalQuery() {
            @Override
            public List<Issue> query() {
                return _kkController.getIssuesForTitle(titleId, -1, 0);
            }
        });
    }

    @Override
    public void getIssuesForTitleIdWithLimit(@NonNull final String titleId, final int limit, final int offset, IssueServiceListener listener) {
        getIssues(titleKey(titleId, limit, offset), false, limit, listener, new LocalQuery() {
            @Override
            public List<Issue> query() {
                return _kkController.getIssuesForTitle(titleId, limit, offset);
            }
        });
    }

    @Override
    public void getIssuesForCategory(@NonNull final String categoryId, @Nullable Map<String, Object> issueFields, int offset, final int limit, boolean getCategories, IssueServiceListener listener) {
        getIssues(categoryKey(categoryId, limit, offset), false, limit, listener, new LocalQuery() {
            @Override
            public List<Issue> query() {
                // The database gives category issue ids in order, and getIssuesInOrder turns them
                // back into issues in that order. issueFields and getCategories play no part in
                // this read or its key.
                return getIssuesInOrder(_kkController.getIssuesIdsForCategoryFromDatabase(categoryId, limit));
            }
        });
    }

    @Override
    public void getIssuesFromUserLibrary(final int limit, final int offset, @Nullable Map<String, Object> issueFields, IssueServiceListener listener) {
        getIssues(libraryKey(limit, offset), false, limit, listener, new LocalQuery() {
            @Override
            public List<Issue> query() {
                return _kkController.getIssuesFromUserLibrary(limit, offset);
            }
        });
    }

    @Override
    public void getPurchasedIssues(int limit, int offset, @Nullable Map<String, Object> issueFields, IssueServiceListener listener) {
        getPurchasedIssues(limit, offset, issueFields, null, null, listener);
    }

    @Override
    public void getPurchasedIssues(final int limit, final int offset, @Nullable Map<String, Object> issueFields, @Nullable final PurchasedIssueFilter filter, @Nullable final PurchasedIssueOrder order, IssueServiceListener listener) {
        getIssues(purchasesKey(limit, offset, filter, order), false, limit, listener, new LocalQuery() {
            @Override
            public List<Issue> query() {
                return _kkController.getPurchasedIssues(limit, offset, filter, order);
            }
        });
    }

    @Override
    public void getIssuesWithSearchTerm(final String searchTerm, IssueServiceListener listener) {
        // The local search key has no user key, but the library search below has one, since a
        // library belongs to a user.
        getIssues(getTaskId("localSearch", searchTerm), false, -1, listener, new LocalQuery() {
            @Override
            public List<Issue> query() {
                return _kkController.getIssuesWithSearchTerm(searchTerm, false);
            }
        });
    }

    @Override
    public void getLibraryIssuesWithSearchTerm(final String searchTerm, IssueServiceListener listener) {
        getIssues(getTaskId("librarySearch", searchTerm, userKey()), false, -1, listener, new LocalQuery() {
            @Override
            public List<Issue> query() {
                return _kkController.getIssuesWithSearchTerm(searchTerm, true);
            }
        });
    }

    /**
     * Answers from the id list the Kiosk gave for the key when there is one (issues from the cache
     * or the database), else from the local query; "MoreToLoad" is the Kiosk's answer, else true
     * when a full page was read.
     */
    private void getIssues(final String queryKey, final boolean single, final int limit, IssueServiceListener listener, final LocalQuery localQuery) {
        // The listener is added before the running check, so a second caller of a running key just
        // joins the list and is answered when the first task ends.
        final String taskId = getTaskId(GET, queryKey);
        addListener(taskId, listener);
        if (_isRunning.contains(taskId)) {
            return;
        }
        // Marked running before the task starts; notifyListeners removes the mark.
        _isRunning.add(taskId);
        new AsyncTask<Void, Void, Void>() {

            private List<Issue> _issues;
            private boolean _moreToLoad;

            @Override
            protected Void doInBackground(Void... params) {
                // A Kiosk answer for the key wins over the local query. Its ids are turned back
                // into issues in the Kiosk's order, and ids found neither in the cache nor in the
                // database are dropped.
                List<String> ids = _issuesQueriesCache.get(queryKey);
                if (ids != null) {
                    _issues = getIssuesInOrder(ids);
                    Boolean more = _moreToLoadCache.get(queryKey);
                    // A missing flag counts as false.
                    _moreToLoad = (more != null && more);
                } else {
                    _issues = localQuery.query();
                    // Estimate for local reads. With limit 20, reading 20 issues gives true and
                    // reading 19 gives false; limit -1 always gives false.
                    _moreToLoad = (limit > 0 && _issues.size() >= limit);
                }
                // Refills the issue cache, including the issues the local query read.
                for (Issue issue : _issues) {
                    _issuesCache.put(issue.getId(), issue);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the main thread. The get path always passes a null error, so an empty
                // list means nothing was found locally.
                notifyListeners(taskId, single, _issues, requestInfo(_moreToLoad), null);
            }
        }.execute();
    }

    /**
     * The issues of the ids, in that order, from the cache first then the database.
     */
    private List<Issue> getIssuesInOrder(List<String> issueIds) {
        // The map lets a duplicated id resolve to the same issue, and the set sends each missing
        // id to the database once. For example, ids [a, b, a] with only a cached ask the database
        // for {b} and return [a, b, a]. Ids the database lacks are skipped, so the result can be
        // shorter than the input.
        Map<String, Issue> found = new HashMap<>();
        Set<String> notInCache = new HashSet<>();
        for (String issueId : issueIds) {
            Issue issue = _issuesCache.get(issueId);
            if (issue != null) {
                found.put(issueId, issue);
            } else {
                notInCache.add(issueId);
            }
        }
        // One database call covers all missing ids; its order doesn't matter because the output
        // follows issueIds.
        for (Issue issue : _kkController.getIssuesWithIds(notInCache)) {
            found.put(issue.getId(), issue);
            _issuesCache.put(issue.getId(), issue);
        }
        List<Issue> issues = new ArrayList<>();
        for (String issueId : issueIds) {
            if (found.containsKey(issueId)) {
                issues.add(found.get(issueId));
            }
        }
        return issues;
    }

    /*##########################################################################################*/
    /*                                  REQUEST ISSUES TO KIOSK                                 */
    /*##########################################################################################*/

    /**
     * A request to the Kiosk which answers the given listener once.
     */
    private interface RemoteRequest {
        /**
         * The key stays running until the answer listener is called. Until then, later callers of
         * the key only join its listener list.
         */
        void start(KioskKitIssueListListener answer);
    }

    @Override
    public void requestIssueWithId(final String issueId, IssueServiceListener listener) {
        // single makes listeners receive onRequestIssueGot with the first issue or null.
        requestIssues(issueKey(issueId), true, listener, new RemoteRequest() {
            @Override
            public void start(KioskKitIssueListListener answer) {
                _kkController.requestIssueWithId(issueId, answer);
            }
        });
    }

    @Override
    public void requestIssuesWithIds(@NonNull final List<String> issueIds, IssueServiceListener listener) {
        requestIssues(issuesKey(issueIds), false, listener, new RemoteRequest() {
            @Override
            public void start(KioskKitIssueListListener answer) {
                _kkController.requestIssuesWithIds(issueIds, answer);
            }
        });
    }

    @Override
    public void requestIssuesForTitleId(final String titleId, IssueServiceListener listener) {
        requestIssues(titleKey(titleId), false, listener, new RemoteRequest() {
            @Override
            public void start(KioskKitIssueListListener answer) {
                _kkController.requestIssuesForTitle(titleId, -1, 0, answer);
            }
        });
    }

    @Override
    public void requestIssuesForTitleId(final String titleId, IssueServiceListener listener, final int limit, final int offset) {
        requestIssues(titleKey(titleId, limit, offset), false, listener, new RemoteRequest() {
            @Override
            public void start(KioskKitIssueListListener answer) {
                _kkController.requestIssuesForTitle(titleId, limit, offset, answer);
            }
        });
    }

    @Override
    public void requestIssuesForCategory(final String categoryId, @Nullable final Map<String, Object> issueFields, final int offset, final int limit, final boolean getCategories, IssueServiceListener listener) {
        requestIssues(categoryKey(categoryId, limit, offset), false, listener, new RemoteRequest() {
            @Override
            public void start(final KioskKitIssueListListener answer) {
                // Only the issues answer carries issues; any other kind of category has none.
                _kkController.requestItemsForCategory(categoryId, issueFields, offset, limit, getCategories, new KioskKitCategoriesListener() {
                    @Override
                    public void onRequestIssuesAndCategoriesGot(String metadataId, List<Issue> issues, List<Category> categories, ConnectionError error) {
                        // The category answer has no more-to-load flag, so false is cached for the
                        // key.
                        answer.onIssuesRetrieved(issues, false, error);
                    }

                    @Override
                    public void onNoItems(ConnectionError error) {
                        // An empty result or an error is passed on as an empty list, so the task
                        // still ends and its listeners are freed.
                        answer.onIssuesRetrieved(new ArrayList<Issue>(), false, error);
                    }

                    @Override
                    public void onError(ConnectionError error) {
                        answer.onIssuesRetrieved(new ArrayList<Issue>(), false, error);
                    }

                    @Override
                    public void onRequestSubcategoriesGot(String categoryId, List<Category> categories, ConnectionError error) {
                        answer.onIssuesRetrieved(new ArrayList<Issue>(), false, error);
                    }

                    @Override
                    public void onRequestTitlesAndCategoriesGot(String categoryId, List<Title> titles, List<Category> categories, ConnectionError error) {
                        answer.onIssuesRetrieved(new ArrayList<Issue>(), false, error);
                    }

                    // Persisted and metadata callbacks are ignored; only the callbacks above
                    // answer the task.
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
                    public void onRequestIssuesAndCategoriesPersisted(String categoryId, List<Issue> issues, List<Category> categories, ConnectionError error) {
                    }

                    @Override
                    public void onRequestTitlesAndCategoriesPersisted(String categoryId, List<Title> titles, List<Category> categories, ConnectionError error) {
                    }

                    @Override
                    public void onMetadataValuesGot(HashMap<String, Object> metadatasValues, ConnectionError error) {
                    }

                    @Override
                    public void onIssuesMetadataGot(HashMap<String, Object> issuesInfo, ConnectionError error) {
                    }
                });
            }
        });
    }

    @Override
    public void requestIssuesFromUserLibrary(final int limit, final int offset, @Nullable Map<String, Object> issueFields, IssueServiceListener listener) {
        requestIssues(libraryKey(limit, offset), false, listener, new RemoteRequest() {
            @Override
            public void start(KioskKitIssueListListener answer) {
                _kkController.requestUserLibrary(limit, offset, answer);
            }
        });
    }

    @Override
    public void requestPurchasedIssues(int limit, int offset, @Nullable Map<String, Object> issueFields, IssueServiceListener listener) {
        // Without a filter or order, this shares its key with
        // hasIssuesPurchasedAlreadyBeenRequested(limit, offset).
        requestPurchasedIssues(limit, offset, issueFields, null, null, false, listener);
    }

    @Override
    public void requestPurchasedIssues(final int limit, final int offset, @Nullable Map<String, Object> issueFields, @Nullable final PurchasedIssueFilter filter, @Nullable final PurchasedIssueOrder order, final boolean clearDifferences, IssueServiceListener listener) {
        requestIssues(purchasesKey(limit, offset, filter, order), false, listener, new RemoteRequest() {
            @Override
            public void start(KioskKitIssueListListener answer) {
                // clearDifferences is not part of the key, so a call made while a same-key request
                // runs joins it whatever its flag.
                _kkController.requestPurchasedIssues(limit, offset, filter, order, clearDifferences, answer);
            }
        });
    }

    @Override
    public void requestIssuesWithSearchTerm(final String searchTerm, @Nullable final Map<String, Object> issueFields, IssueServiceListener listener) {
        requestIssues(searchKey(searchTerm, issueFields), false, listener, new RemoteRequest() {
            @Override
            public void start(final KioskKitIssueListListener answer) {
                _kkController.requestIssuesWithSearchTerm(searchTerm, issueFields, new KioskKitSearchListener() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onEntitiesWithSearchTermRetrieved(List<?> entities, String term, ConnectionError error) {
                        // The search listener returns entities of any kind; they are cast to
                        // issues without a check, a null list becomes empty, and more-to-load is
                        // false.
                        answer.onIssuesRetrieved(entities != null ? (List<Issue>) entities : new ArrayList<Issue>(), false, error);
                    }
                });
            }
        });
    }

    /**
     * Starts the Kiosk request of the key unless it runs; on success caches the issues, keeps their
     * ids and "more to load" for the get path of the same key and marks the key requested.
     */
    private void requestIssues(final String queryKey, final boolean single, IssueServiceListener listener, RemoteRequest remoteRequest) {
        // Same merging as getIssues, under the request prefix.
        final String taskId = getTaskId(REQUEST, queryKey);
        addListener(taskId, listener);
        if (_isRunning.contains(taskId)) {
            return;
        }
        _isRunning.add(taskId);
        remoteRequest.start(new KioskKitIssueListListener() {
            @Override
            public void onIssuesRetrieved(List<Issue> issues, boolean moreToLoad, ConnectionError error) {
                // The error must be non-null, and NoError marks success. On failure the caches and
                // the requested mark stay as they were, so an earlier id list for the key still
                // serves the get path.
                if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                    List<String> ids = new ArrayList<>();
                    for (Issue issue : issues) {
                        _issuesCache.put(issue.getId(), issue);
                        ids.add(issue.getId());
                    }
                    // Replaces the key's id list: the next get of this key returns these issues in
                    // this order, even when the local query would find others.
                    _issuesQueriesCache.put(queryKey, ids);
                    _moreToLoadCache.put(queryKey, moreToLoad);
                    // A failed answer adds no mark.
                    _requestedList.add(queryKey);
                }
                // Listeners are told on failure too, with the error and the list the Kiosk gave.
                notifyListeners(taskId, single, issues, requestInfo(moreToLoad), error);
            }
        });
    }

    @Override
    public void requestSourceForIssue(@NonNull final Issue issue, String sourceId, final KioskKitSourceListener listener) {
        // Not keyed or merged: each call makes its own request.
        _kkController.requestSourceForIssue(issue, sourceId, new KioskKitSourceListener() {
            @Override
            public void onSourceRetrieved(Issue requestedIssue, Source source, ConnectionError error) {
                if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                    // The stored issue now holds the source's address: read it again next time.
                    _issuesCache.put(issue.getId(), null);
                }
                if (listener != null) {
                    listener.onSourceRetrieved(requestedIssue, source, error);
                }
            }
        });
    }

    /*##########################################################################################*/
    /*                                   SAVE / BUY / STOP / HAS                                */
    /*##########################################################################################*/

    @Override
    public void saveIssue(@NonNull Issue issue, boolean keepOldReadValues) {
        _kkController.saveIssue(issue, keepOldReadValues);
        // Database first, then the cache entry is emptied. A null entry reads as a miss in
        // getIssueWithId and getIssuesInOrder, which then load the saved row.
        _issuesCache.put(issue.getId(), null);
    }

    @Override
    public void buyIssue(@NonNull Activity activity, @NonNull final Issue issue, @Nullable String productId, final KioskKitPurchaseListener listener) {
        _kkController.buyIssue(issue, productId, new KioskKitPurchaseListener() {
            @Override
            public void onPurchaseCompleted(String requestId, String boughtProductId) {
                // The library and purchase lists changed.
                _issuesCache.put(issue.getId(), null);
                // Clears the id lists and requested marks of every key, not just those holding
                // this issue.
                invalidateCaches();
                if (listener != null) {
                    listener.onPurchaseCompleted(requestId, boughtProductId);
                }
            }

            @Override
            public void onPurchaseFailed(String requestId, ConnectionError error, boolean errorMessageAlreadyShown) {
                if (listener != null) {
                    listener.onPurchaseFailed(requestId, error, errorMessageAlreadyShown);
                }
            }
        });
    }

    @Override
    public void stopGetIssuesForCategory(@NonNull String categoryId, int limit, IssueServiceListener listener) {
        // The key without the offset is the prefix, so the listener leaves every running page of
        // this category and limit. The tasks keep running.
        removeCategoryListener(getTaskId(GET, categoryKey(categoryId, limit)), listener);
    }

    @Override
    public void stopRequestIssuesForCategory(@NonNull String categoryId, int limit, IssueServiceListener listener) {
        removeCategoryListener(getTaskId(REQUEST, categoryKey(categoryId, limit)), listener);
    }

    @Override
    public boolean hasIssueAlreadyBeenRequested(@NonNull String issueId) {
        // Uses the same key as requestIssueWithId, so only a successful single-issue request
        // counts, not a list request that returned this issue.
        return _requestedList.isUpToDate(issueKey(issueId));
    }

    @Override
    public boolean hasIssuesAlreadyBeenRequested(@NonNull List<String> issueIds) {
        return _requestedList.isUpToDate(issuesKey(issueIds));
    }

    @Override
    public boolean hasIssuesForTitleAlreadyBeenRequested(@NonNull String titleId) {
        return _requestedList.isUpToDate(titleKey(titleId));
    }

    @Override
    public boolean hasIssuesForTitleAlreadyBeenRequested(@NonNull String titleId, int limit, int offset) {
        return _requestedList.isUpToDate(titleKey(titleId, limit, offset));
    }

    @Override
    public boolean hasIssuesForCategoryAlreadyBeenRequested(@NonNull String categoryId, int limit) {
        // Only the first page (offset 0) is checked.
        return _requestedList.isUpToDate(categoryKey(categoryId, limit, 0));
    }

    @Override
    public boolean hasIssuesFromUserLibraryAlreadyBeenRequested(int limit, int offset) {
        return _requestedList.isUpToDate(libraryKey(limit, offset));
    }

    @Override
    public boolean hasIssuesPurchasedAlreadyBeenRequested(int limit, int offset) {
        return _requestedList.isUpToDate(purchasesKey(limit, offset, null, null));
    }

    @Override
    public boolean hasIssuesPurchasedAlreadyBeenRequested(int limit, int offset, @Nullable PurchasedIssueFilter filter, @Nullable PurchasedIssueOrder order, boolean clearDifferences) {
        // clearDifferences is ignored here, just as it is left out of the key.
        return _requestedList.isUpToDate(purchasesKey(limit, offset, filter, order));
    }

    @Override
    public boolean hasIssuesWithTermAlreadyBeenRequested(String searchTerm, @Nullable Map<String, Object> issueFields) {
        return _requestedList.isUpToDate(searchKey(searchTerm, issueFields));
    }

    @Override
    public void invalidateRequestCache() {
        // Only the requested marks are cleared: cached id lists keep serving the get path.
        _requestedList.clear();
    }

    @Override
    public void invalidateQueriesCache() {
        // The get path falls back to its local queries, while requested marks stay.
        _issuesQueriesCache.clear();
        _moreToLoadCache.clear();
    }

    @Override
    public void invalidateCaches() {
        invalidateRequestCache();
        invalidateQueriesCache();
    }

    /*##########################################################################################*/
    /*                                          TOOLS                                           */
    /*##########################################################################################*/

    private void addListener(String taskId, IssueServiceListener listener) {
        // The list is created on first use. A listener added twice to one task is answered once. A
        // null listener is stored but skipped when listeners are notified.
        CopyOnWriteArrayList<IssueServiceListener> listeners = _serviceListeners.get(taskId);
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
            _serviceListeners.put(taskId, listeners);
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Only removes the listener: the task goes on and still fills the caches.
     */
    private void removeListener(String taskId, IssueServiceListener listener) {
        CopyOnWriteArrayList<IssueServiceListener> listeners = _serviceListeners.get(taskId);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Removes the listener from the tasks of every page of the category.
     */
    private void removeCategoryListener(String taskIdPrefix, IssueServiceListener listener) {
        // Iterates over a copy of the task ids. The added space limits matches to task ids that
        // continue past the prefix, as every category page id does.
        for (String taskId : new ArrayList<>(_serviceListeners.keySet())) {
            if (taskId.startsWith(taskIdPrefix + " ")) {
                removeListener(taskId, listener);
            }
        }
    }

    private void notifyListeners(String taskId, boolean single, List<Issue> issues, Map<String, Object> requestInfo, ConnectionError error) {
        // The list and the running mark are removed before anyone is called, so a listener that
        // calls again with the same key starts a new task instead of joining the finished one.
        List<IssueServiceListener> listeners = _serviceListeners.remove(taskId);
        _isRunning.remove(taskId);
        if (listeners == null) {
            return;
        }
        for (IssueServiceListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            if (single) {
                // A single lookup gets the first issue, or null when the list is empty.
                listener.onRequestIssueGot(issues.isEmpty() ? null : issues.get(0), requestInfo, error);
            } else {
                listener.onRequestIssuesGot(issues, requestInfo, error);
            }
        }
    }

    /**
     * A new map for each call, holding one Boolean under the more-to-load key.
     */
    private static Map<String, Object> requestInfo(boolean moreToLoad) {
        Map<String, Object> requestInfo = new HashMap<>();
        requestInfo.put(ConnectionGlobals.REQUEST_INFO_MORE_TO_LOAD, moreToLoad);
        return requestInfo;
    }

    private String getTaskId(Object... objItems) {
        // Joins the items with single spaces; keys are compared and prefix-matched as these
        // strings.
        return StringUtils.join(objItems, " ");
    }
}
