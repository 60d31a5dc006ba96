/*
 * Maps a list store element onto its own ORMLite table, holding a label, a reference id, a see-all
 * flag, a list limit and image ids on top of StoreElement. Image ids are held both as a persisted
 * string and as a list with no column, and each form is set through its own setter. equals and
 * hashCode extend the superclass versions over the reference id, the flag, the limit and both
 * image id forms, but not the label.
 */
package com.ralvavan.storekit.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = StoreElementList.DB_TABLE_NAME)
public class StoreElementList extends StoreElement {

    public static final String DB_TABLE_NAME = "StoreElementList";

    public static final String LABEL_FIELD_NAME = "label";
    /**
     * The column is named referenceCategoryId even though the field and accessors say referenceId,
     * so queries must use this column name.
     */
    public static final String REFERENCE_ID_FIELD_NAME = "referenceCategoryId";
    public static final String SEE_ALL_FIELD_NAME = "seeAll";
    public static final String LIST_LIMIT_FIELD_NAME = "listLimit";
    public static final String IMAGE_IDS_FIELD_NAME = "imageIds";

    @DatabaseField(columnName = LABEL_FIELD_NAME)
    private String _label;

    @DatabaseField(columnName = REFERENCE_ID_FIELD_NAME)
    private String _referenceId;

    @DatabaseField(columnName = SEE_ALL_FIELD_NAME)
    private boolean _seeAll;

    @DatabaseField(columnName = LIST_LIMIT_FIELD_NAME)
    private int _listLimit;

    @DatabaseField(columnName = IMAGE_IDS_FIELD_NAME)
    private String _imageIdsString;

    private List<String> _imageIdsList;

    public String getLabel() {
        return _label;
    }

    public void setLabel(String label) {
        this._label = label;
    }

    public String getReferenceId() {
        return _referenceId;
    }

    public void setReferenceId(String referenceId) {
        this._referenceId = referenceId;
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

    public List<String> getImageIdsList() {
        return _imageIdsList;
    }

    public void setImageIdsList(List<String> imageIdsList) {
        this._imageIdsList = imageIdsList;
    }

    /**
     * The label is not compared, and hashCode also leaves it out, so two lists that differ only in
     * label are equal. Equality rests on the class, the superclass state, the flag, the limit, the
     * reference id and both image id forms.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final StoreElementList that = (StoreElementList) o;

        if (_seeAll != that._seeAll) return false;
        if (_listLimit != that._listLimit) return false;
        if (_imageIdsList != null ? !_imageIdsList.equals(that._imageIdsList) : that._imageIdsList != null)
            return false;
        if (_referenceId != null ? !_referenceId.equals(that._referenceId) : that._referenceId != null)
            return false;
        return !(_imageIdsString != null ? !_imageIdsString.equals(that._imageIdsString) : that._imageIdsString != null);

    }

    /**
     * Example: with a super hash of 0, every object field null, seeAll false and listLimit 5, the
     * steps give 0, 0, 0, 5 and finally 155.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (_imageIdsList != null ? _imageIdsList.hashCode() : 0);
        result = 31 * result + (_referenceId != null ? _referenceId.hashCode() : 0);
        result = 31 * result + (_seeAll ? 1 : 0);
        result = 31 * result + _listLimit;
        result = 31 * result + (_imageIdsString != null ? _imageIdsString.hashCode() : 0);
        return result;
    }
}
