/*
 * Maps a web or HTML store element onto its own ORMLite table, storing a URL, a view type, a
 * banner action flag, image ids and parallax settings on top of StoreElement. Image ids and
 * parallax element ids are kept both as persisted strings and as unpersisted lists, and no code
 * here keeps the two in step. The view type can be set directly from the enum or from a string id
 * that StoreElementViewType.fromId resolves. equals and hashCode cover all of these fields after
 * the superclass check.
 */
package com.ralvavan.storekit.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = StoreElementHtmlWeb.DB_TABLE_NAME)
public class StoreElementHtmlWeb extends StoreElement {

    public static final String DB_TABLE_NAME = "StoreElementHtmlWeb";

    public static final String URL_FIELD_NAME = "url";
    public static final String VIEW_TYPE_FIELD_NAME = "viewType";
    public static final String HAS_ACTION_IN_BANNER_FIELD_NAME = "hasActionInBanner";
    public static final String IMAGE_IDS_FIELD_NAME = "imageIds";
    public static final String HAS_PARALLAX_FIELD_NAME = "hasParallax";
    public static final String PARALLAX_ELEMENT_FIELD_NAME = "parallaxElementIds";
    public static final String PARALLAX_ELEMENT_HTML_FIELD_NAME = "parallaxElementHtml";


    @DatabaseField(columnName = URL_FIELD_NAME)
    private String _url;

    /**
     * ENUM_INTEGER makes ORMLite store the enum's ordinal, so reordering or inserting constants in
     * StoreElementViewType changes what existing rows read back as. The field is protected, so
     * subclasses can set it without going through the setters.
     */
    @DatabaseField(columnName = VIEW_TYPE_FIELD_NAME, dataType = DataType.ENUM_INTEGER)
    protected StoreElementViewType _viewType;

    @DatabaseField(columnName = HAS_ACTION_IN_BANNER_FIELD_NAME)
    private boolean _hasActionInBanner;

    @DatabaseField(columnName = IMAGE_IDS_FIELD_NAME)
    private String _imageIdsString;

    @DatabaseField(columnName = PARALLAX_ELEMENT_FIELD_NAME)
    private String _parallaxElementIdsString;

    @DatabaseField(columnName = HAS_PARALLAX_FIELD_NAME)
    private boolean _hasParallax;

    @DatabaseField(columnName = PARALLAX_ELEMENT_HTML_FIELD_NAME)
    private String _parallaxElementHtml;

    private List<String> _imageIdsList;

    /**
     * This list is unpersisted as well, and it is filled only by setParallaxElementIdsList.
     */
    private List<String> _parallaxElementIdsList;

    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        this._url = url;
    }

    public StoreElementViewType getViewType() {
        return _viewType;
    }

    /**
     * Resolves the string through StoreElementViewType.fromId and stores whatever that returns,
     * null included, as is.
     */
    public void setViewType(String viewType) {
        this._viewType = StoreElementViewType.fromId(viewType);
    }

    public void setViewType(StoreElementViewType viewType) {
        this._viewType = viewType;
    }

    /**
     * This accessor is named without a get or is prefix. ORMLite reads the field itself, so the
     * accessor name has no effect on persistence.
     */
    public boolean hasActionInBanner() {
        return _hasActionInBanner;
    }

    public void setHasActionInBanner(boolean hasActionInBanner) {
        this._hasActionInBanner = hasActionInBanner;
    }

    public String getImageIdsString() {
        return _imageIdsString;
    }

    public void setImageIdsString(String imageIdsString) {
        this._imageIdsString = imageIdsString;
    }

    public String getParallaxElementIdsString() {
        return _parallaxElementIdsString;
    }

    public void setParallaxElementIdsString(String parallaxElementIdsString) {
        this._parallaxElementIdsString = parallaxElementIdsString;
    }

    public List<String> getImageIdsList() {
        return _imageIdsList;
    }

    public boolean hasParallax() {
        return _hasParallax;
    }

    public void setHasParallax(boolean _hasParallax) {
        this._hasParallax = _hasParallax;
    }

    public List<String> getParallaxElementIdsList() {
        return _parallaxElementIdsList;
    }

    public void setParallaxElementIdsList(List<String> parallaxElementIdsList) {
        this._parallaxElementIdsList = parallaxElementIdsList;
    }

    public void setImageIdsList(List<String> imageIdsList) {
        this._imageIdsList = imageIdsList;
    }

    public String getParallaxElementHtml() {
        return _parallaxElementHtml;
    }

    public void setParallaxElementHtml(String _parallaxElementHtml) {
        this._parallaxElementHtml = _parallaxElementHtml;
    }

    /**
     * The enum is compared with != because enum constants are singletons, while lists and strings
     * use null-safe equals. Two elements with the same image id string therefore still differ when
     * only one side has its list set.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final StoreElementHtmlWeb that = (StoreElementHtmlWeb) o;

        if (_hasParallax != that._hasParallax) return false;
        if (_hasActionInBanner != that._hasActionInBanner) return false;
        if (_parallaxElementIdsList != null ? !_parallaxElementIdsList.equals(that._parallaxElementIdsList) : that._parallaxElementIdsList != null)
            return false;
        if (_imageIdsList != null ? !_imageIdsList.equals(that._imageIdsList) : that._imageIdsList != null)
            return false;
        if (_url != null ? !_url.equals(that._url) : that._url != null) return false;
        if (_viewType != that._viewType) return false;
        if (_imageIdsString != null ? !_imageIdsString.equals(that._imageIdsString) : that._imageIdsString != null)
            return false;
        if (_parallaxElementIdsString != null ? !_parallaxElementIdsString.equals(that._parallaxElementIdsString) : that._parallaxElementIdsString != null)
            return false;
        return !(_parallaxElementHtml != null ? !_parallaxElementHtml.equals(that._parallaxElementHtml) : that._parallaxElementHtml != null);

    }

    /**
     * _hasActionInBanner is added last here but checked second in equals, and only the set of
     * fields has to match equals. Enum hashCode is identity-based, so this value can change
     * between runs but stays stable within one run.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (_parallaxElementIdsList != null ? _parallaxElementIdsList.hashCode() : 0);
        result = 31 * result + (_imageIdsList != null ? _imageIdsList.hashCode() : 0);
        result = 31 * result + (_url != null ? _url.hashCode() : 0);
        result = 31 * result + (_viewType != null ? _viewType.hashCode() : 0);
        result = 31 * result + (_imageIdsString != null ? _imageIdsString.hashCode() : 0);
        result = 31 * result + (_hasParallax ? 1 : 0);
        result = 31 * result + (_parallaxElementIdsString != null ? _parallaxElementIdsString.hashCode() : 0);
        result = 31 * result + (_parallaxElementHtml != null ? _parallaxElementHtml.hashCode() : 0);
        result = 31 * result + (_hasActionInBanner ? 1 : 0);
        return result;
    }
}
