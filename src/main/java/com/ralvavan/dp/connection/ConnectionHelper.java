/*
 * Talks to the kiosk server over HTTP and turns its JSON answers into session state, store models
 * and plain maps. The asynchronous methods (connect and the two store-model requests) queue a task
 * on a three-thread pool. That task calls the synchronous get or post, which both go through call:
 * call resolves the server address, sends the user-id header, reads the body and wraps it with an
 * error into a Response. The task then parses that Response with the shared Gson or toPlainObject
 * and hands the result to its listener through the main-thread Handler. The session fields are
 * volatile because pool threads write them and other threads read them.
 */
package com.ralvavan.dp.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.listener.OnConnectionEstablishedListener;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The client side of the kiosk server: the session (connect), the store models, the image URLs,
 * and the HTTP/JSON primitives the {@link com.ralvavan.dp.kioskkit.KioskKitController} uses.
 *
 * <p>The server address is a setting, read on every request in this order: the system property
 * {@link ConnectionGlobals#SERVER_URL_PROPERTY}, the preference {@link ConnectionGlobals#PREFERENCE_SERVER_URL}
 * of the preferences file {@link ConnectionGlobals#PREFERENCES_NAME} (see {@link #setServerURL}),
 * then the string resource R.string.kiosk_server_url.</p>
 *
 * <p>Requests run on a small background pool; every listener is called once, on the main thread,
 * with a non-null {@link ConnectionError} (type NoError on success).</p>
 */
public class ConnectionHelper {

    private static final String LOG_TAG = ConnectionHelper.class.getSimpleName();
    /**
     * Used as both the connect timeout and the read timeout of each request, so each of these
     * blocking steps gives up after 15 seconds and call reports NoConnectionError.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * The single helper, created lazily and cleared under the class lock by getInstance and
     * releaseInstance.
     */
    private static ConnectionHelper _instance;

    /**
     * The application context when there is one, so the long-lived singleton keeps no reference to
     * the caller's own context, such as an Activity.
     */
    private final Context _context;
    /**
     * At most three requests run at once; further tasks wait in the pool's queue in submission
     * order.
     */
    private final ExecutorService _executor;
    /**
     * Bound to the main looper; postOnMainThread delivers every listener callback through it.
     */
    private final Handler _mainHandler;
    /**
     * Built once in the constructor and shared by Response.getList and Response.getObject, so
     * every model read uses the same field naming and map handling.
     */
    private final Gson _gson;

    /**
     * Set to true after the first successful connect and never reset in this class, so it stays
     * true even if a later connect fails.
     */
    private volatile boolean _initialized;
    /**
     * Starts as an anonymous user with all fields empty. connect replaces it with a whole new
     * object, so a reader sees either the old user or the new one, never a half-built one.
     */
    private volatile UserData _userData;
    /**
     * Null until the first successful connect; getSessionData substitutes an empty map for null.
     */
    private volatile HashMap<String, Object> _sessionData;

    private ConnectionHelper(Context context) {
        _context = (context.getApplicationContext() != null ? context.getApplicationContext() : context);
        // A fixed pool keeps its threads until releaseInstance shuts it down.
        _executor = Executors.newFixedThreadPool(3);
        _mainHandler = new Handler(Looper.getMainLooper());
        _gson = new GsonBuilder()
                .setFieldNamingStrategy(new FieldNamingStrategy() {
                    @Override
                    public String translateName(Field field) {
                        // Maps a field such as _login to the JSON key "login". Only one leading
                        // underscore is stripped, so __x becomes _x, and a name without one is
                        // used unchanged.
                        String name = field.getName();
                        return (name.startsWith("_") ? name.substring(1) : name);
                    }
                })
                .setDateFormat("yyyy-MM-dd")
                // Maps in models (metadatas) are kept as plain, serializable HashMap/ArrayList trees.
                .registerTypeAdapter(new TypeToken<HashMap<String, Object>>() {
                }.getType(), new JsonDeserializer<HashMap<String, Object>>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public HashMap<String, Object> deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
                        // Any model field declared exactly as HashMap<String, Object> goes through
                        // toPlainObject, so it gets plain HashMap/ArrayList values with Integer,
                        // Long or Double numbers. A JSON value that is not an object, such as an
                        // array, gives null instead of a map.
                        Object value = toPlainObject(json);
                        return (value instanceof HashMap ? (HashMap<String, Object>) value : null);
                    }
                })
                .create();
        // Anonymous until connect succeeds, so getUserData never returns null.
        _userData = new UserData();
    }

    public static synchronized ConnectionHelper getInstance(Context context) {
        // Only the first call's context is kept; later calls ignore their argument until
        // releaseInstance clears the instance.
        if (_instance == null) {
            _instance = new ConnectionHelper(context);
        }
        return _instance;
    }

    /**
     * Ends the request pool and forgets the instance and its session.
     */
    public static synchronized void releaseInstance() {
        if (_instance != null) {
            // shutdown lets queued tasks finish but refuses new ones. A caller still holding the
            // old instance gets a RejectedExecutionException from its pool, while the next
            // getInstance builds a fresh helper with a new pool and an anonymous user.
            _instance._executor.shutdown();
            _instance = null;
        }
    }

    //
    // Settings
    //

    /**
     * Stores the server address in the preferences (used by the launcher and the tests).
     */
    public static void setServerURL(Context context, String serverURL) {
        // commit writes synchronously before returning. The system property still takes precedence
        // over this value in getServerURL.
        context.getSharedPreferences(ConnectionGlobals.PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().putString(ConnectionGlobals.PREFERENCE_SERVER_URL, serverURL).commit();
    }

    /**
     * @return the server base URL ending with "/", or "" when none is set
     */
    public String getServerURL() {
        String url = System.getProperty(ConnectionGlobals.SERVER_URL_PROPERTY);
        // An empty property counts as unset, as does an empty preference below, so the next source
        // is tried.
        if (TextUtils.isEmpty(url)) {
            url = getPreferences().getString(ConnectionGlobals.PREFERENCE_SERVER_URL, null);
        }
        if (TextUtils.isEmpty(url)) {
            url = _context.getString(R.string.kiosk_server_url);
        }
        // The empty result lets call report NoConnectionError without opening any connection.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // The trailing slash lets callers append relative paths directly: a setting of "kiosk/api"
        // becomes "kiosk/api/", so the path "session" gives "kiosk/api/session".
        return (url.endsWith("/") ? url : url + "/");
    }

    /**
     * The id of this device's user, made once and kept in the preferences.
     */
    public synchronized String getUserId() {
        // Synchronized so two pool threads asking at once cannot each create and store a different
        // UUID. Every request calls this method for its header.
        SharedPreferences preferences = getPreferences();
        String userId = preferences.getString(ConnectionGlobals.PREFERENCE_USER_ID, null);
        if (TextUtils.isEmpty(userId)) {
            userId = UUID.randomUUID().toString();
            // commit blocks until the id is on disk, so the same id is read back after a restart.
            preferences.edit().putString(ConnectionGlobals.PREFERENCE_USER_ID, userId).commit();
        }
        return userId;
    }

    private SharedPreferences getPreferences() {
        return _context.getSharedPreferences(ConnectionGlobals.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public Gson getGson() {
        return _gson;
    }

    //
    // Session
    //

    public boolean isInitialized() {
        return _initialized;
    }

    /**
     * Never null: an anonymous user until a session is established.
     */
    public UserData getUserData() {
        return _userData;
    }

    /**
     * @return the data the session gave besides the user (e.g. "educationData"), or an empty map
     */
    public HashMap<String, Object> getSessionData() {
        // A new empty map is returned on each call before a session exists, so changes to it are
        // lost. After a session exists, the live session map is returned.
        return (_sessionData != null ? _sessionData : new HashMap<String, Object>());
    }

    /**
     * Opens a session for this device's user on the server.
     */
    public void connect(final OnConnectionEstablishedListener listener) {
        // A null login selects the plain GET of the session rather than the POST.
        connect(null, listener);
    }

    /**
     * Opens a session for this device's user on the server, linking the user's account (login) to
     * it first when linkedLogin is not null ("" unlinks it).
     */
    public void connect(final String linkedLogin, final OnConnectionEstablishedListener listener) {
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                // Only a null linkedLogin makes a GET. An empty login is still posted as "login=",
                // because buildQuery drops only null values.
                Response response = (linkedLogin != null ? post("session", Collections.singletonMap("login", linkedLogin)) : get("session", null));
                ConnectionError error = response.getError();
                if (error.isNoError()) {
                    try {
                        // getMap yields an empty map for a body that is not an object, so such an
                        // answer still succeeds, with an anonymous user whose login is "".
                        HashMap<String, Object> session = response.getMap();
                        // optString turns missing keys into "", so the new user is anonymous when
                        // the server sends no login. getUserId may create the device id here if
                        // none exists yet.
                        _userData = new UserData(getUserId(), optString(session, "login"), optString(session, "cryptedMail"), optString(session, "md5LinkedLogin"));
                        _sessionData = session;
                        // Set last, after the user and the session map, so a thread that sees
                        // initialized also sees both.
                        _initialized = true;
                    } catch (RuntimeException e) {
                        Log.w(LOG_TAG, "bad session", e);
                        error = newError(ConnectionError.ConnectionErrorType.ServerError);
                    }
                }
                // Copied into a final local so the main-thread runnable can capture it.
                final ConnectionError finalError = error;
                postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener is allowed; the request still updates the session.
                        if (listener != null) {
                            listener.onConnectionEtablished(finalError);
                        }
                    }
                });
            }
        });
    }

    //
    // Store models
    //

    /**
     * Asks the store model of the key in the locale's language; answers with onStoreModelInfoRetrieved.
     */
    public void getStoreModelWithKeyAndLocale(final String key, final Locale locale, final StoreModelInfoListener listener) {
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                // Only the language is sent, so Locale.FRANCE gives "fr". A null locale falls back
                // to the device default.
                params.put("locale", (locale != null ? locale : Locale.getDefault()).getLanguage());
                // The key is encoded as one path segment: "a b" becomes "a%20b", and a "/" becomes
                // "%2F" rather than a new segment.
                Response response = get("storemodels/" + encode(key), params);
                // Stays null on any error, so the listener receives null info together with a
                // non-NoError error.
                StoreModelInfo storeModelInfo = null;
                ConnectionError error = response.getError();
                if (error.isNoError()) {
                    try {
                        storeModelInfo = parseStoreModel(response.getMap());
                    } catch (RuntimeException e) {
                        Log.w(LOG_TAG, "bad store model " + key, e);
                        error = newError(ConnectionError.ConnectionErrorType.ServerError);
                    }
                }
                final StoreModelInfo finalInfo = storeModelInfo;
                final ConnectionError finalError = error;
                // Echoes the key back so a listener with several requests in flight can tell which
                // answer this is.
                final HashMap<String, Object> dataInfo = new HashMap<>();
                dataInfo.put("key", key);
                postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStoreModelInfoRetrieved(finalInfo, dataInfo, finalError);
                    }
                });
            }
        });
    }

    /**
     * Asks every localisation of the store model of the key; answers with onStoreModelInfoListRetrieved.
     */
    public void getLocalizedStoreModelWithKey(final String key, final StoreModelInfoListener listener) {
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = get("storemodels/" + encode(key) + "/localizations", null);
                List<StoreModelInfo> storeModelInfoList = new ArrayList<>();
                ConnectionError error = response.getError();
                if (error.isNoError()) {
                    try {
                        // Entries of "items" that are not objects are dropped by getItems before
                        // parsing.
                        for (HashMap<String, Object> map : response.getItems()) {
                            storeModelInfoList.add(parseStoreModel(map));
                        }
                    } catch (RuntimeException e) {
                        Log.w(LOG_TAG, "bad store models " + key, e);
                        // Cleared so the listener receives either the full list or an empty one,
                        // never a partial list alongside an error.
                        storeModelInfoList.clear();
                        error = newError(ConnectionError.ConnectionErrorType.ServerError);
                    }
                }
                final List<StoreModelInfo> finalList = storeModelInfoList;
                final ConnectionError finalError = error;
                final HashMap<String, Object> dataInfo = new HashMap<>();
                dataInfo.put("key", key);
                postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStoreModelInfoListRetrieved(finalList, dataInfo, finalError);
                    }
                });
            }
        });
    }

    @SuppressWarnings("unchecked")
    private StoreModelInfo parseStoreModel(HashMap<String, Object> map) {
        // The store model is built from the whole map; the element list is set afterwards.
        StoreModelInfo storeModelInfo = new StoreModelInfo(map);
        List<StoreElementInfo> elements = new ArrayList<>();
        Object elementList = map.get("elements");
        // A missing or non-array "elements" value leaves the model with an empty element list.
        if (elementList instanceof List) {
            int order = 0;
            for (Object element : (List<Object>) elementList) {
                if (element instanceof HashMap) {
                    StoreElementInfo info = parseStoreElement((HashMap<String, Object>) element);
                    if (info != null) {
                        // The order counts only accepted elements. For elements [banner, unknown
                        // type, grid], the banner gets 0 and the grid gets 1.
                        info.setOrder(order++);
                        elements.add(info);
                    }
                }
            }
        }
        storeModelInfo.setStoreElementInfoList(elements);
        return storeModelInfo;
    }

    /**
     * Builds the info class matching the element's type and render; null for an unknown kind.
     */
    private StoreElementInfo parseStoreElement(HashMap<String, Object> map) {
        // A missing type becomes the text "null", which matches no case and so gives null.
        String type = String.valueOf(map.get("type"));
        // A missing render defaults to the Banner constant's name, so a CATEGORY element without a
        // render becomes a banner.
        String render = (map.get("render") != null ? String.valueOf(map.get("render")) : StoreElementInfo.StoreElementRender.Banner.name());
        // Every constructor that takes a diagonal receives 0 here.
        float diagonal = 0f;
        switch (type) {
            // For these four types the element class depends only on the type, and the render is
            // ignored.
            case "FEATURED_ITEM":
                return new StoreElementPagerInfo(map, diagonal);
            case "VIEW":
                return new StoreElementNativeInfo(map, diagonal);
            case "HTML_WEB":
                return new StoreElementMediaInfo(map, diagonal);
            case "VIDEO":
                return new StoreElementVideoInfo(map, diagonal);
            case "CATEGORY":
            case "TITLE":
            case "ISSUE":
            case "STORE_MODEL":
                // The render is matched case-sensitively, so "list" matches nothing and the
                // element is dropped.
                switch (render) {
                    case "List":
                        return new StoreElementListInfo(map, diagonal);
                    case "Grid":
                        return new StoreElementGridInfo(map, diagonal);
                    case "Card":
                        return new StoreElementCardInfo(map, diagonal);
                    case "Banner":
                        // The banner constructor takes the context instead of a diagonal.
                        return new StoreElementBannerInfo(_context, map);
                    default:
                        return null;
                }
            default:
                return null;
        }
    }

    //
    // Images
    //

    /**
     * URL of an image of the server's image service, resized to width x height (a size <= 0 keeps
     * the image's own), filled or fitted, in the given format.
     */
    public String getImageURL(String imageId, int width, int height, KyashuOperation operation, KyashuImageFormat format) {
        // The image id is encoded as a path segment after "img/".
        StringBuilder url = new StringBuilder(getServerURL()).append("img/").append(encode(imageId));
        // Negative sizes are clamped to 0. For example, id "cover 1", width 300, height -5, no
        // operation and JPG give "img/cover%201?w=300&h=0&op=FIT&fmt=JPG" after the server URL.
        url.append("?w=").append(Math.max(width, 0)).append("&h=").append(Math.max(height, 0));
        url.append("&op=").append((operation != null ? operation : KyashuOperation.FIT).name());
        url.append("&fmt=").append((format != null ? format : KyashuImageFormat.PNG).name());
        return url.toString();
    }

    //
    // HTTP primitives
    //

    public void execute(Runnable task) {
        // Caller tasks share the same three threads as the helper's own requests and queue behind
        // them.
        _executor.execute(task);
    }

    public void postOnMainThread(Runnable runnable) {
        // Runnables run on the main thread in the order they were posted.
        _mainHandler.post(runnable);
    }

    public ConnectionError newError(ConnectionError.ConnectionErrorType type) {
        // Every error, including NoError, comes from the factory.
        return ConnectionErrorFactory.getInstance(_context).getError(type);
    }

    /**
     * Synchronous GET of a server path (relative to the server URL) with query parameters.
     */
    public Response get(String path, Map<String, String> params) {
        return call("GET", path, params);
    }

    /**
     * Synchronous POST of a server path with form parameters.
     */
    public Response post(String path, Map<String, String> params) {
        return call("POST", path, params);
    }

    private Response call(String method, String path, Map<String, String> params) {
        String base = getServerURL();
        // Without an address, no connection is attempted and the Response carries a null body.
        if (base.isEmpty()) {
            Log.w(LOG_TAG, "no kiosk server address set");
            return new Response(newError(ConnectionError.ConnectionErrorType.NoConnectionError), null);
        }
        // Built once: for GET it goes into the URL, for POST it becomes the request body.
        String query = buildQuery(params);
        HttpURLConnection connection = null;
        try {
            boolean isPost = "POST".equals(method);
            // A GET with no parameters gets no "?", and a POST never puts its parameters in the
            // URL.
            URL url = new URL(base + path + (!isPost && !query.isEmpty() ? "?" + query : ""));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method);
            // Every request carries the device user id, so the server can tell devices apart.
            connection.setRequestProperty(ConnectionGlobals.HEADER_USER, getUserId());
            connection.setRequestProperty("Accept", "application/json");
            if (isPost) {
                // Output must be enabled before getOutputStream. The form body is written as UTF-8
                // to match the declared charset.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            // getResponseCode sends the request and waits for the status line.
            int status = connection.getResponseCode();
            // Bodies of 4xx and 5xx answers come only from the error stream, which can be null; a
            // null stream is read as "".
            InputStream in = (status < 400 ? connection.getInputStream() : connection.getErrorStream());
            String body = (in != null ? readAll(in) : "");
            // Any 2xx is a success, including 204 with an empty body, which getJson treats as an
            // empty object.
            if (status >= 200 && status < 300) {
                return new Response(newError(ConnectionError.ConnectionErrorType.NoError), body);
            }
            // The body of a failed answer is kept as well, so callers can still read details from
            // it.
            return new Response(errorForStatus(status, body), body);
        } catch (IOException e) {
            Log.w(LOG_TAG, method + " " + path + " failed: " + e);
            return new Response(newError(ConnectionError.ConnectionErrorType.NoConnectionError), null);
        } finally {
            // Runs on every path, including the early returns inside the try.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Maps an HTTP error answer to an error type; the server may name the type in the "error" key.
     */
    private ConnectionError errorForStatus(int status, String body) {
        try {
            // A body such as {"error":"NotPaidError"} chooses that type regardless of the status.
            JsonElement element = new JsonParser().parse(body);
            if (element.isJsonObject() && element.getAsJsonObject().has("error")) {
                // An unknown name, or an "error" value that is null or not text, throws here and
                // falls through to the status mapping.
                ConnectionError.ConnectionErrorType type = ConnectionError.ConnectionErrorType.valueOf(element.getAsJsonObject().get("error").getAsString());
                return newError(type);
            }
        } catch (RuntimeException e) {
            // not a typed error: use the status below
        }
        // Statuses not listed here, such as 403, 500 or an unfollowed 3xx, all become ServerError.
        switch (status) {
            case 400:
                return newError(ConnectionError.ConnectionErrorType.BadParameterError);
            case 401:
                return newError(ConnectionError.ConnectionErrorType.NoSessionError);
            case 402:
                return newError(ConnectionError.ConnectionErrorType.NotPaidError);
            case 404:
                return newError(ConnectionError.ConnectionErrorType.NotFoundError);
            default:
                return newError(ConnectionError.ConnectionErrorType.ServerError);
        }
    }

    private static String buildQuery(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null values are dropped entirely, while empty strings are kept as "key=".
                if (entry.getValue() == null) {
                    continue;
                }
                if (query.length() > 0) {
                    query.append('&');
                }
                // For example, {"login":"a b"} gives "login=a%20b". Pairs follow the map's
                // iteration order, which a HashMap does not fix.
                query.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            }
        }
        return query.toString();
    }

    public static String encode(String value) {
        try {
            // URLEncoder writes spaces as "+"; replacing them with "%20" makes the result valid in
            // paths too. A literal "+" was already encoded as "%2B", so the replace does not touch
            // it. A null value encodes as "".
            return URLEncoder.encode(value != null ? value : "", "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch does not occur
            // in practice.
            throw new IllegalStateException(e);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Reads until end of stream. Decoding happens once at the end, so a multi-byte
            // character split across two buffers stays intact.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even if reading fails.
            in.close();
        }
    }

    private static String optString(Map<String, Object> map, String key) {
        // A null map, a missing key and a null value all give "". Other values are turned into
        // text, so 5 becomes "5".
        Object value = (map != null ? map.get(key) : null);
        return (value != null ? String.valueOf(value) : "");
    }

    /**
     * Turns parsed JSON into plain HashMap / ArrayList / String / Boolean / Integer / Long / Double values.
     */
    public static Object toPlainObject(JsonElement element) {
        // Both a missing element and a JSON null become Java null, including null entries inside
        // maps and lists.
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            // A HashMap does not keep the JSON key order.
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet()) {
                map.put(entry.getKey(), toPlainObject(entry.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            ArrayList<Object> list = new ArrayList<>();
            for (JsonElement item : (JsonArray) element) {
                list.add(toPlainObject(item));
            }
            return list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            double value = primitive.getAsDouble();
            // Whole numbers are narrowed: 3 and 3.0 both give Integer 3, and 2147483647 fails the
            // strict bound and becomes a Long.
            if (value == Math.rint(value) && Math.abs(value) < Integer.MAX_VALUE) {
                return (int) value;
            }
            // For example, 3000000000 gives Long, while 2.5 is not whole and falls through to
            // Double.
            if (value == Math.rint(value) && Math.abs(value) < Long.MAX_VALUE) {
                return (long) value;
            }
            return value;
        }
        // Any remaining primitive is a JSON string.
        return primitive.getAsString();
    }

    /**
     * A server answer: its error (NoError for a 2xx status) and its JSON body.
     */
    public class Response {

        private final ConnectionError _error;
        private final String _body;
        /**
         * Parsed lazily on the first getter call and cached for the later ones.
         */
        private JsonElement _json;

        Response(ConnectionError error, String body) {
            _error = error;
            _body = body;
        }

        public ConnectionError getError() {
            return _error;
        }

        public JsonElement getJson() {
            if (_json == null) {
                // An empty or null body gives an empty object, so the getters return their
                // defaults instead of throwing. A malformed body throws from parse; nothing is
                // cached, so each later call throws again.
                _json = (TextUtils.isEmpty(_body) ? new JsonObject() : new JsonParser().parse(_body));
            }
            return _json;
        }

        /**
         * The body as a map (empty when it is not a JSON object).
         */
        @SuppressWarnings("unchecked")
        public HashMap<String, Object> getMap() {
            // A new map is built on every call, so changes to it do not affect the Response.
            Object value = toPlainObject(getJson());
            return (value instanceof HashMap ? (HashMap<String, Object>) value : new HashMap<String, Object>());
        }

        /**
         * The "items" array of the body as maps.
         */
        @SuppressWarnings("unchecked")
        public List<HashMap<String, Object>> getItems() {
            List<HashMap<String, Object>> items = new ArrayList<>();
            // A missing or non-array "items" value, or a body that is not an object, gives an
            // empty list.
            Object list = getMap().get("items");
            if (list instanceof List) {
                for (Object item : (List<Object>) list) {
                    if (item instanceof HashMap) {
                        items.add((HashMap<String, Object>) item);
                    }
                }
            }
            return items;
        }

        /**
         * The array under the key in the body, each item read as the given model class.
         */
        public <T> ArrayList<T> getList(String key, Class<T> itemClass) {
            ArrayList<T> list = new ArrayList<>();
            JsonElement json = getJson();
            if (json.isJsonObject() && json.getAsJsonObject().has(key) && json.getAsJsonObject().get(key).isJsonArray()) {
                for (JsonElement item : json.getAsJsonObject().getAsJsonArray(key)) {
                    // Each item is read with the shared Gson, so underscore fields match keys
                    // without the underscore.
                    list.add(_gson.fromJson(item, itemClass));
                }
            }
            return list;
        }

        /**
         * The body (or the object under the key when key is not null) read as the given model class.
         */
        public <T> T getObject(String key, Class<T> itemClass) {
            JsonElement json = getJson();
            // A null key reads the whole body as the model.
            if (key != null) {
                if (!json.isJsonObject() || !json.getAsJsonObject().has(key)) {
                    // A missing key, or a body that is not an object, gives null rather than an
                    // exception.
                    return null;
                }
                json = json.getAsJsonObject().get(key);
            }
            // A JSON null, whether the body itself or under the key, also gives null.
            return (json == null || json.isJsonNull() ? null : _gson.fromJson(json, itemClass));
        }

        public boolean getBoolean(String key) {
            JsonElement json = getJson();
            // A missing key gives false.
            return json.isJsonObject() && json.getAsJsonObject().has(key) && json.getAsJsonObject().get(key).getAsBoolean();
        }

        public String getString(String key) {
            JsonElement json = getJson();
            // A missing key or a JSON null gives null. A number value is returned as its text.
            return (json.isJsonObject() && json.getAsJsonObject().has(key) && !json.getAsJsonObject().get(key).isJsonNull() ? json.getAsJsonObject().get(key).getAsString() : null);
        }
    }

    //
    // Image service enums
    //

    /**
     * How the image service resizes: FILL crops to the box, FIT keeps the whole image inside it.
     */
    public enum KyashuOperation {
        FIT, FILL;

        /**
         * @return the operation named (case ignored), FIT when none matches
         */
        public static KyashuOperation parse(String name) {
            if (name != null) {
                for (KyashuOperation operation : values()) {
                    // Surrounding spaces are trimmed and case is ignored, so " fill " gives FILL.
                    if (operation.name().equalsIgnoreCase(name.trim())) {
                        return operation;
                    }
                }
            }
            // Null, unknown and empty names all fall back to FIT, the same default getImageURL
            // uses for a null operation.
            return FIT;
        }
    }

    public enum KyashuImageFormat {
        /**
         * The constant name is sent as the fmt query value; getImageURL uses PNG when none is
         * given.
         */
        JPG, PNG, WEBP
    }
}
