/*
 * Persisted banner element that adds a reference id, banner text, a parallax flag, parallax HTML
 * and two id lists to the shared store element columns. Each id list exists in two unlinked forms:
 * a persisted string column and an unpersisted List that is set separately. equals and hashCode
 * extend the base versions with every banner field, including both list forms.
 */
package com.ralvavan.storekit.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = StoreElementBanner.DB_TABLE_NAME)
public class StoreElementBanner extends StoreElement {

    /**
     * Also used by the DatabaseTable annotation as this entity's table name.
     */
    public static final String DB_TABLE_NAME = "StoreElementBanner";

    public static final String REFERENCE_ID_FIELD_NAME = "referenceId";
    public static final String BANNER_TEXT_FIELD_NAME = "bannerText";
    /**
     * Column for _parallaxElementIdsString, the stored form of the parallax id list.
     */
    public static final String PARALLAX_ELEMENT_FIELD_NAME = "parallaxElementIds";
    public static final String IMAGE_IDS_FIELD_NAME = "imageIds";
    public static final String PARALLAX_ELEMENT_HTML_FIELD_NAME = "parallaxElementHtml";
    public static final String HAS_PARALLAX_FIELD_NAME = "hasParallax";

    @DatabaseField(columnName = REFERENCE_ID_FIELD_NAME)
    private String _referenceId;

    @DatabaseField(columnName = BANNER_TEXT_FIELD_NAME)
    private String _bannerText;

    /**
     * Stored form of the image ids. getImageIdsList does not read it; that list is set only
     * through setImageIdsList.
     */
    @DatabaseField(columnName = IMAGE_IDS_FIELD_NAME)
    private String _imageIdsString;

    @DatabaseField(columnName = HAS_PARALLAX_FIELD_NAME)
    private boolean _hasParallax;

    @DatabaseField(columnName = PARALLAX_ELEMENT_FIELD_NAME)
    private String _parallaxElementIdsString;

    /**
     * Not annotated, so it is null after a database load until setImageIdsList runs.
     */
    private List<String> _imageIdsList;

    /**
     * Also unpersisted, and filled only by setParallaxElementIdsList.
     */
    private List<String> _parallaxElementIdsList;

    @DatabaseField(columnName = PARALLAX_ELEMENT_HTML_FIELD_NAME)
    private String _parallaxElementHtml;


    public String getBannerText() {
        return _bannerText;
    }

    public void setBannerText(String bannerText) {
        _bannerText = bannerText;
    }

    public String getReferenceId() {
        return _referenceId;
    }

    public void setReferenceId(String referenceId) {
        _referenceId = referenceId;
    }

    public String getImageIdsString() {
        return _imageIdsString;
    }

    public void setImageIdsString(String imageIdsString) {
        _imageIdsString = imageIdsString;
    }

    public String getParallaxElementIdsString() {
        return _parallaxElementIdsString;
    }

    public void setParallaxElementIdsString(String parallaxElementIdsString) {
        _parallaxElementIdsString = parallaxElementIdsString;
    }

    public List<String> getImageIdsList() {
        return _imageIdsList;
    }

    public boolean hasParallax() {
        return _hasParallax;
    }

    public void setHasParallax(boolean hasParallax) {
        _hasParallax = hasParallax;
    }

    public List<String> getParallaxElementIdsList() {
        return _parallaxElementIdsList;
    }

    public void setParallaxElementIdsList(List<String> parallaxElementIdsList) {
        _parallaxElementIdsList = parallaxElementIdsList;
    }

    public void setImageIdsList(List<String> imageIdsList) {
        this._imageIdsList = imageIdsList;
    }

    public String getParallaxElementHtml() {
        return _parallaxElementHtml;
    }

    public void setParallaxElementHtml(String parallaxElementHtml) {
        _parallaxElementHtml = parallaxElementHtml;
    }

    /**
     * Calls super.equals first, so id, type, order and store model must already match before the
     * banner fields are compared. The in-memory lists count too, so a freshly loaded banner with
     * null lists differs from one whose lists were set.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        StoreElementBanner that = (StoreElementBanner) o;

        if (_hasParallax != that._hasParallax) return false;
        if (_parallaxElementIdsList != null ? !_parallaxElementIdsList.equals(that._parallaxElementIdsList) : that._parallaxElementIdsList != null)
            return false;
        if (_imageIdsList != null ? !_imageIdsList.equals(that._imageIdsList) : that._imageIdsList != null)
            return false;
        if (_bannerText != null ? !_bannerText.equals(that._bannerText) : that._bannerText != null) return false;
        if (_referenceId != null ? !_referenceId.equals(that._referenceId) : that._referenceId != null) return false;
        if (_imageIdsString != null ? !_imageIdsString.equals(that._imageIdsString) : that._imageIdsString != null)
            return false;
        if (_parallaxElementIdsString != null ? !_parallaxElementIdsString.equals(that._parallaxElementIdsString) : that._parallaxElementIdsString != null)
            return false;
        return _parallaxElementHtml != null ? _parallaxElementHtml.equals(that._parallaxElementHtml) : that._parallaxElementHtml == null;

    }

    /**
     * Starts from the base hash and folds in each banner field with the factor 31. A true parallax
     * flag adds 1 at its step.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (_parallaxElementIdsList != null ? _parallaxElementIdsList.hashCode() : 0);
        result = 31 * result + (_imageIdsList != null ? _imageIdsList.hashCode() : 0);
        result = 31 * result + (_bannerText != null ? _bannerText.hashCode() : 0);
        result = 31 * result + (_referenceId != null ? _referenceId.hashCode() : 0);
        result = 31 * result + (_imageIdsString != null ? _imageIdsString.hashCode() : 0);
        result = 31 * result + (_hasParallax ? 1 : 0);
        result = 31 * result + (_parallaxElementIdsString != null ? _parallaxElementIdsString.hashCode() : 0);
        result = 31 * result + (_parallaxElementHtml != null ? _parallaxElementHtml.hashCode() : 0);
        return result;
    }
}
