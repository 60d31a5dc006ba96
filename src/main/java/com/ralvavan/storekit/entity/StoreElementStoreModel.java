/*
 * Persists a store-model block as a row in its own ORMLite table. It extends StoreElement with a
 * referenced StoreModel id, image ids, a parallax flag, parallax ids and parallax HTML. Each id
 * list exists twice: as a String field mapped to a column, and as a List field with no
 * DatabaseField annotation. ORMLite never writes or fills those lists, so callers must set each
 * form themselves. equals and hashCode cover the inherited state plus every field here, the lists
 * included.
 */
package com.ralvavan.storekit.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * ADFStoreElementStoreModel.
 */
@DatabaseTable(tableName = StoreElementStoreModel.DB_TABLE_NAME)
public class StoreElementStoreModel extends StoreElement {

    public static final String DB_TABLE_NAME = "StoreElementStoreModel";

    /**
     * Column names shared by the field annotations below and by any query built on them; the
     * schema follows these strings, not the Java field names.
     */
    public static final String REFERENCE_STORE_MODEL_ID_FIELD_NAME = "reference_store_mode_id";
    public static final String IMAGE_IDS_FIELD_NAME                = "imageIds";
    public static final String HAS_PARALLAX_FIELD_NAME             = "hasParallax";
    public static final String PARALLAX_ELEMENT_FIELD_NAME         = "parallaxElementIds";
    public static final String PARALLAX_ELEMENT_HTML_FIELD_NAME    = "parallaxElementHtml";

    /**
     * ID of the StoreModel for the block.
     */
    @DatabaseField(columnName = REFERENCE_STORE_MODEL_ID_FIELD_NAME)
    private String _referenceStoreModelId;

    /**
     * List of ID of the image to download and display for the block
     */
    @DatabaseField(columnName = IMAGE_IDS_FIELD_NAME)
    private String _imageIdsString;

    /**
     * List of ID of the image to use for the parallax effect
     */
    @DatabaseField(columnName = PARALLAX_ELEMENT_FIELD_NAME)
    private String _parallaxElementIdsString;

    /**
     * Parsed form of the image ids; without a DatabaseField it is never stored or loaded, so it
     * stays null after a query until a caller sets it.
     */
    private List<String> _imageIdsList;

    /**
     * Flag for the block to use the parallax effect
     */
    @DatabaseField(columnName = HAS_PARALLAX_FIELD_NAME)
    private boolean _hasParallax;

    /**
     * Like the image list, this is held only in memory, is null after loading, and nothing in this
     * class keeps it in step with the parallax id string.
     */
    private List<String> _parallaxElementIdsList;

    /**
     * HTML to use for the parallax effect
     */
    @DatabaseField(columnName = PARALLAX_ELEMENT_HTML_FIELD_NAME)
    private String _parallaxElementHtml;

    public String getReferenceStoreModelId() {
        return _referenceStoreModelId;
    }

    public void setReferenceStoreModelId(String referenceStoreModelId) {
        _referenceStoreModelId = referenceStoreModelId;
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

    public boolean isHasParallax() {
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
        _imageIdsList = imageIdsList;
    }

    public String getParallaxElementHtml() {
        return _parallaxElementHtml;
    }

    public void setParallaxElementHtml(String parallaxElementHtml) {
        _parallaxElementHtml = parallaxElementHtml;
    }

    /**
     * Equality needs the same concrete class, equal inherited state and equal fields here, with
     * two nulls counting as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        StoreElementStoreModel that = (StoreElementStoreModel) o;

        if (_hasParallax != that._hasParallax) return false;
        // The in-memory lists take part, so a row read from the database with null lists is not
        // equal to the same row whose image list was filled with ["a"].
        if (_parallaxElementIdsList != null ? !_parallaxElementIdsList.equals(that._parallaxElementIdsList) : that._parallaxElementIdsList != null)
            return false;
        if (_imageIdsList != null ? !_imageIdsList.equals(that._imageIdsList) : that._imageIdsList != null)
            return false;
        if (_referenceStoreModelId != null ? !_referenceStoreModelId.equals(that._referenceStoreModelId) : that._referenceStoreModelId != null)
            return false;
        if (_imageIdsString != null ? !_imageIdsString.equals(that._imageIdsString) : that._imageIdsString != null)
            return false;
        if (_parallaxElementIdsString != null ? !_parallaxElementIdsString.equals(that._parallaxElementIdsString) : that._parallaxElementIdsString != null)
            return false;
        return !(_parallaxElementHtml != null ? !_parallaxElementHtml.equals(that._parallaxElementHtml) : that._parallaxElementHtml != null);

    }

    /**
     * Mixes the inherited hash with each field in turn as result = 31 * result + h, using 0 for
     * null and 1 or 0 for the boolean, so objects equal under equals get the same value.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (_parallaxElementIdsList != null ? _parallaxElementIdsList.hashCode() : 0);
        result = 31 * result + (_imageIdsList != null ? _imageIdsList.hashCode() : 0);
        result = 31 * result + (_referenceStoreModelId != null ? _referenceStoreModelId.hashCode() : 0);
        result = 31 * result + (_imageIdsString != null ? _imageIdsString.hashCode() : 0);
        result = 31 * result + (_hasParallax ? 1 : 0);
        result = 31 * result + (_parallaxElementIdsString != null ? _parallaxElementIdsString.hashCode() : 0);
        result = 31 * result + (_parallaxElementHtml != null ? _parallaxElementHtml.hashCode() : 0);
        return result;
    }
}
