/*
 * Maps a category-style store element onto its own ORMLite table, adding to the inherited
 * StoreElement state a reference category id, a see-all flag, a list limit, banner and front image
 * ids, and parallax settings. Image ids and parallax element ids are each kept twice: as a
 * persisted string and as an in-memory list with no column. Nothing here converts one form into
 * the other, so callers must set each form they need. equals and hashCode start from the
 * superclass result and then take in every field here, both forms included.
 */
package com.ralvavan.storekit.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * The table name comes from DB_TABLE_NAME so that other code can refer to the same constant
 * instead of repeating the string.
 */
@DatabaseTable(tableName = StoreElementCategory.DB_TABLE_NAME)
public class StoreElementCategory extends StoreElement {

    public static final String DB_TABLE_NAME = "StoreElementCategory";

    /**
     * Column names are public constants so that query builders can name columns without literals.
     * Changing a value changes the column ORMLite expects, and tables that already exist would not
     * have that column.
     */
    public static final String REFERENCE_CATEGORY_ID_FIELD_NAME = "referenceCategoryId";
    public static final String SEE_ALL_FIELD_NAME = "seeAll";
    public static final String LIST_LIMIT_FIELD_NAME = "listLimit";
    public static final String IMAGE_IDS_FIELD_NAME = "imageIds";
    public static final String HAS_PARALLAX_FIELD_NAME = "hasParallax";
    public static final String PARALLAX_ELEMENT_FIELD_NAME = "parallaxElementIds";
    public static final String PARALLAX_ELEMENT_HTML_FIELD_NAME = "parallaxElementHtml";
    public static final String BANNER_IMAGE_IDS_FIELD_NAME = "bannerImagIids";
    public static final String BANNER_TEXT_FIELD_NAME = "bannerText";
    public static final String FRONT_IMAGE_IDS_FIELD_NAME = "frontImageIds";

    @DatabaseField(columnName = REFERENCE_CATEGORY_ID_FIELD_NAME)
    private String _referenceCategoryId;

    @DatabaseField(columnName = SEE_ALL_FIELD_NAME)
    private boolean _seeAll;

    @DatabaseField(columnName = LIST_LIMIT_FIELD_NAME)
    private int _listLimit;

    /**
     * Raw persisted form of the image ids. Its format is whatever the writer supplies, and
     * _imageIdsList is not derived from it here.
     */
    @DatabaseField(columnName = IMAGE_IDS_FIELD_NAME)
    private String _imageIdsString;

    @DatabaseField(columnName = PARALLAX_ELEMENT_FIELD_NAME)
    private String _parallaxElementIdsString;

    @DatabaseField(columnName = HAS_PARALLAX_FIELD_NAME)
    private boolean _hasParallax;

    private List<String> _imageIdsList;

    /**
     * Like _imageIdsList, this field is unpersisted and is filled only through
     * setParallaxElementIdsList.
     */
    private List<String> _parallaxElementIdsList;

    @DatabaseField(columnName = PARALLAX_ELEMENT_HTML_FIELD_NAME)
    private String _parallaxElementHtml;

    @DatabaseField(columnName = BANNER_IMAGE_IDS_FIELD_NAME)
    private String _bannerImageIds;

    @DatabaseField(columnName = BANNER_TEXT_FIELD_NAME)
    private String _bannerText;

    @DatabaseField(columnName = FRONT_IMAGE_IDS_FIELD_NAME)
    private String _frontImageIds;

    public String getBannerImageIds() {
        return _bannerImageIds;
    }

    public void setBannerImageIds(String _bannerImageIds) {
        this._bannerImageIds = _bannerImageIds;
    }

    public String getBannerText() {
        return _bannerText;
    }

    public void setBannerText(String _bannerText) {
        this._bannerText = _bannerText;
    }

    public String getFrontImageIds() {
        return _frontImageIds;
    }

    public void setFrontImageIds(String _frontImageIds) {
        this._frontImageIds = _frontImageIds;
    }

    public String getReferenceCategoryId() {
        return _referenceCategoryId;
    }

    public void setReferenceCategoryId(String _referenceCategoryId) {
        this._referenceCategoryId = _referenceCategoryId;
    }

    public boolean isSeeAll() {
        return _seeAll;
    }

    public void setSeeAll(boolean seeAll) {
        this._seeAll = seeAll;
    }

    public int getListLimit() {
        return _listLimit;
    }

    public void setListLimit(int listLimit) {
        this._listLimit = listLimit;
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

    /**
     * Returns the field's own reference, so changes the caller makes to the list show up in this
     * object and in its equals and hashCode.
     */
    public List<String> getImageIdsList() {
        return _imageIdsList;
    }

    public boolean isHasParallax() {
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
     * Equality needs the same runtime class and an equal superclass state. Because of the getClass
     * test, a subclass instance never equals a plain StoreElementCategory. Both id forms are
     * compared, so two categories with the same imageIds string still differ when only one has its
     * list filled in.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final StoreElementCategory that = (StoreElementCategory) o;

        if (_seeAll != that._seeAll) return false;
        if (_listLimit != that._listLimit) return false;
        if (_hasParallax != that._hasParallax) return false;
        if (_parallaxElementIdsList != null ? !_parallaxElementIdsList.equals(that._parallaxElementIdsList) : that._parallaxElementIdsList != null)
            return false;
        if (_imageIdsList != null ? !_imageIdsList.equals(that._imageIdsList) : that._imageIdsList != null)
            return false;
        if (_bannerImageIds != null ? !_bannerImageIds.equals(that._bannerImageIds) : that._bannerImageIds != null)
            return false;
        if (_bannerText != null ? !_bannerText.equals(that._bannerText) : that._bannerText != null)
            return false;
        if (_frontImageIds != null ? !_frontImageIds.equals(that._frontImageIds) : that._frontImageIds != null)
            return false;
        if (_referenceCategoryId != null ? !_referenceCategoryId.equals(that._referenceCategoryId) : that._referenceCategoryId != null)
            return false;
        if (_imageIdsString != null ? !_imageIdsString.equals(that._imageIdsString) : that._imageIdsString != null)
            return false;
        if (_parallaxElementIdsString != null ? !_parallaxElementIdsString.equals(that._parallaxElementIdsString) : that._parallaxElementIdsString != null)
            return false;
        // The negated ternary yields true when both values are null or both are equal.
        return !(_parallaxElementHtml != null ? !_parallaxElementHtml.equals(that._parallaxElementHtml) : that._parallaxElementHtml != null);

    }

    /**
     * Starts from the superclass hash and folds in each field as result = 31 * result + h, using 0
     * for null and 1 or 0 for booleans. For example, a super hash of 2 followed by a null parallax
     * list gives 62. Overflow wraps silently, which does no harm to hashing. The same fields as
     * equals are used, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (_parallaxElementIdsList != null ? _parallaxElementIdsList.hashCode() : 0);
        result = 31 * result + (_imageIdsList != null ? _imageIdsList.hashCode() : 0);
        result = 31 * result + (_bannerImageIds != null ? _bannerImageIds.hashCode() : 0);
        result = 31 * result + (_bannerText != null ? _bannerText.hashCode() : 0);
        result = 31 * result + (_frontImageIds != null ? _frontImageIds.hashCode() : 0);
        result = 31 * result + (_referenceCategoryId != null ? _referenceCategoryId.hashCode() : 0);
        result = 31 * result + (_seeAll ? 1 : 0);
        // _listLimit is added as its raw int value, and negative values are added unchanged.
        result = 31 * result + _listLimit;
        result = 31 * result + (_imageIdsString != null ? _imageIdsString.hashCode() : 0);
        result = 31 * result + (_hasParallax ? 1 : 0);
        result = 31 * result + (_parallaxElementIdsString != null ? _parallaxElementIdsString.hashCode() : 0);
        result = 31 * result + (_parallaxElementHtml != null ? _parallaxElementHtml.hashCode() : 0);
        return result;
    }
}
