/*
 * Persists a video block in its own ORMLite table, extending StoreElement with a URL, a view type,
 * a numeric video type, five playback flags, a width and image ids. The image ids are kept both as
 * a String column and as an unmapped List that ORMLite never writes or reads, so callers fill each
 * form themselves. The view type can be set from the enum directly or from a String id resolved
 * through StoreElementViewType.fromId. equals and hashCode cover the inherited state and every
 * field of this class.
 */
package com.ralvavan.storekit.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * ADFStoreElementVideo.
 */
@DatabaseTable(tableName = StoreElementVideo.DB_TABLE_NAME)
public class StoreElementVideo extends StoreElement {

    public static final String DB_TABLE_NAME = "StoreElementVideo";

    /**
     * Column names used by the annotations below; the schema follows these strings, not the Java
     * field names.
     */
    public static final String URL_FIELD_NAME = "url";
    public static final String VIEW_TYPE_FIELD_NAME = "viewType";
    public static final String VIDEO_TYPE_FIELD_NAME = "videoType";
    public static final String ACTION_IN_BANNER_FIELD_NAME = "actionInBanner";
    public static final String AUTOPLAY_FIELD_NAME = "autoplay";
    public static final String LOOP_FIELD_NAME = "loop";
    public static final String CACHE_FIELD_NAME = "cache";
    public static final String RESIZABLE_FIELD_NAME = "resizable";
    public static final String WIDTH_FIELD_NAME = "width";
    public static final String IMAGE_FIELD_NAME = "images";


    @DatabaseField(columnName = URL_FIELD_NAME)
    private String _url;
    /**
     * ENUM_INTEGER makes ORMLite store the enum's ordinal, so reordering or inserting constants in
     * StoreElementViewType changes how existing rows are read back. Unlike the other fields here
     * it is protected, so subclasses can reach it directly.
     */
    @DatabaseField(columnName = VIEW_TYPE_FIELD_NAME, dataType = DataType.ENUM_INTEGER)
    protected StoreElementViewType _viewType;
    @DatabaseField(columnName = VIDEO_TYPE_FIELD_NAME)
    private int _videoType;
    @DatabaseField(columnName = ACTION_IN_BANNER_FIELD_NAME)
    private boolean _actionInBanner;
    @DatabaseField(columnName = AUTOPLAY_FIELD_NAME)
    private boolean _autoplay;
    @DatabaseField(columnName = LOOP_FIELD_NAME)
    private boolean _loop;
    @DatabaseField(columnName = CACHE_FIELD_NAME)
    private boolean _cache;
    @DatabaseField(columnName = RESIZABLE_FIELD_NAME)
    private boolean _resizable;
    @DatabaseField(columnName = WIDTH_FIELD_NAME)
    private int _width;
    @DatabaseField(columnName = IMAGE_FIELD_NAME)
    private String _imageIds;

    /**
     * Not annotated, so it is null after loading from the database until set; nothing here derives
     * it from _imageIds.
     */
    private List<String> _imageIdsList;

    public List<String> getImageIdsList() {
        return _imageIdsList;
    }

    public void setImageIdsList(List<String> imageIdsList) {
        _imageIdsList = imageIdsList;
    }

    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        _url = url;
    }

    public StoreElementViewType getViewType() {
        return _viewType;
    }

    /**
     * Resolves a String id through StoreElementViewType.fromId and stores whatever that returns,
     * as is.
     */
    public void setViewType(String viewType) {
        _viewType = StoreElementViewType.fromId(viewType);
    }

    public void setViewType(StoreElementViewType viewType){
        _viewType = viewType;
    }

    public int getVideoType() {
        return _videoType;
    }

    public void setVideoType(int videoType) {
        _videoType = videoType;
    }

    public boolean isActionInBanner() {
        return _actionInBanner;
    }

    public void setActionInBanner(boolean actionInBanner) {
        _actionInBanner = actionInBanner;
    }

    public boolean isAutoplay() {
        return _autoplay;
    }

    public void setAutoplay(boolean autoplay) {
        _autoplay = autoplay;
    }

    public boolean isLoop() {
        return _loop;
    }

    public void setLoop(boolean loop) {
        _loop = loop;
    }

    public boolean isCache() {
        return _cache;
    }

    public void setCache(boolean cache) {
        _cache = cache;
    }

    public boolean isResizable() {
        return _resizable;
    }

    public void setResizable(boolean resizable) {
        _resizable = resizable;
    }

    public int getWidth() {
        return _width;
    }

    public void setWidth(int width) {
        _width = width;
    }

    public String getImageIds() {
        return _imageIds;
    }

    public void setImageIds(String imageIds) {
        _imageIds = imageIds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class and equal inherited state before any field here is
        // compared.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        StoreElementVideo that = (StoreElementVideo) o;

        if (_videoType != that._videoType) return false;
        if (_actionInBanner != that._actionInBanner) return false;
        if (_autoplay != that._autoplay) return false;
        if (_loop != that._loop) return false;
        if (_cache != that._cache) return false;
        if (_resizable != that._resizable) return false;
        if (_width != that._width) return false;
        if (_url != null ? !_url.equals(that._url) : that._url != null) return false;
        // Enum constants are singletons, so comparing references is enough, and null equals only
        // null.
        if (_viewType != that._viewType) return false;
        if (_imageIds != null ? !_imageIds.equals(that._imageIds) : that._imageIds != null)
            return false;
        // The unmapped list is compared too, so a freshly loaded object with a null list differs
        // from one whose list was filled.
        return !(_imageIdsList != null ? !_imageIdsList.equals(that._imageIdsList) : that._imageIdsList != null);

    }

    @Override
    public int hashCode() {
        // Starts from the inherited hash and folds in each field as 31 * result + h, with 0 for
        // null and 1 or 0 for booleans, matching the fields that equals checks.
        int result = super.hashCode();
        result = 31 * result + (_url != null ? _url.hashCode() : 0);
        // An enum's hashCode is identity-based, so this result is only stable within one running
        // process and must not be stored.
        result = 31 * result + (_viewType != null ? _viewType.hashCode() : 0);
        result = 31 * result + _videoType;
        result = 31 * result + (_actionInBanner ? 1 : 0);
        result = 31 * result + (_autoplay ? 1 : 0);
        result = 31 * result + (_loop ? 1 : 0);
        result = 31 * result + (_cache ? 1 : 0);
        result = 31 * result + (_resizable ? 1 : 0);
        result = 31 * result + _width;
        result = 31 * result + (_imageIds != null ? _imageIds.hashCode() : 0);
        result = 31 * result + (_imageIdsList != null ? _imageIdsList.hashCode() : 0);
        return result;
    }
}
