package com.ralvavan.dp.connection;

/**
 * Constants shared by the connection layer: the kinds of products sold and the names of the
 * server address setting.
 */
public final class ConnectionGlobals {

    /**
     * System property that overrides the server address (set by the tests and the launcher).
     */
    public static final String SERVER_URL_PROPERTY = "kiosk.server.url";

    /**
     * Preferences file and key that override the server address resource (R.string.kiosk_server_url).
     */
    public static final String PREFERENCES_NAME = "kiosk_connection";
    public static final String PREFERENCE_SERVER_URL = "kiosk_server_url";
    public static final String PREFERENCE_USER_ID = "kiosk_user_id";

    /**
     * Header carrying the device user id on every request.
     */
    public static final String HEADER_USER = "X-Kiosk-User";

    /**
     * Key put in request infos telling whether a paged list has more items on the server.
     */
    public static final String REQUEST_INFO_MORE_TO_LOAD = "MoreToLoad";

    private ConnectionGlobals() {
    }

    public enum ProductKind {
        Subscription, Consumable, NonConsumable
    }
}
