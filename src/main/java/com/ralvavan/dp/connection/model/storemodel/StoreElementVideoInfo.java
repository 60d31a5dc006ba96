/*
 * Adds six playback flags to the common store element fields, reading them from the server's info
 * map after the superclass constructor has taken its share. The getters only return what the
 * constructor stored, so the flags are fixed once the object is built.
 */
package com.ralvavan.dp.connection.model.storemodel;

import com.ralvavan.utils.CollectionsUtils;

import java.util.HashMap;

/**
 * A video store element: the video URL is its "reference", "images" a poster; "providerPublic"
 * tells a public provider (e.g. YouTube) from a file, the other flags how it plays.
 */
public class StoreElementVideoInfo extends StoreElementInfo {

    private boolean _active;
    private boolean _cache;
    private boolean _providerPublic;
    private boolean _autoplay;
    private boolean _loop;
    private boolean _resizable;

    public StoreElementVideoInfo(HashMap<String, Object> info, float diagonalInches) {
        super(info, diagonalInches);
        // A null map skips every read, so all six flags keep Java's default false.
        if (info != null) {
            _active = CollectionsUtils.optBooleanFromMap(info, "active", false);
            _cache = CollectionsUtils.optBooleanFromMap(info, "cache", false);
            _providerPublic = CollectionsUtils.optBooleanFromMap(info, "providerPublic", false);
            _autoplay = CollectionsUtils.optBooleanFromMap(info, "autoplay", false);
            _loop = CollectionsUtils.optBooleanFromMap(info, "loop", false);
            _resizable = CollectionsUtils.optBooleanFromMap(info, "resizable", false);
        }
    }

    public boolean isActive() {
        return _active;
    }

    public boolean isCache() {
        return _cache;
    }

    public boolean isProviderPublic() {
        return _providerPublic;
    }

    public boolean isAutoplay() {
        return _autoplay;
    }

    public boolean isLoop() {
        return _loop;
    }

    public boolean isResizable() {
        return _resizable;
    }
}
