/*
 * Maps a grid store element onto its own ORMLite table, adding a label, a reference id, a see-all
 * flag, a minimum element count and an auto-fill flag to StoreElement. Every column is a plain
 * field with a getter and setter and no checks, so any int, including zero or a negative, is kept
 * as given. equals and hashCode extend the superclass versions over all five fields.
 */
package com.ralvavan.storekit.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = StoreElementGrid.DB_TABLE_NAME)
public class StoreElementGrid extends StoreElement {

    public static final String DB_TABLE_NAME = "StoreElementGrid";

    public static final String LABEL_FIELD_NAME = "label";
    /**
     * The column is named referenceId while the Java field is _reference. ORMLite goes by the
     * column name given here.
     */
    public static final String REFERENCE_ID_FIELD_NAME = "referenceId";
    public static final String SEE_ALL_FIELD_NAME = "seeAll";
    public static final String MIN_NUMBER_OF_ELEMENT_FIELD_NAME = "minNumberOfElements";
    public static final String AUTOFILL_FIELD_NAME = "autoFill";

    @DatabaseField(columnName = LABEL_FIELD_NAME)
    private String _label;

    @DatabaseField(columnName = REFERENCE_ID_FIELD_NAME)
    private String _reference;

    @DatabaseField(columnName = SEE_ALL_FIELD_NAME)
    private boolean _seeAll;

    /**
     * This is a primitive int, so an unset grid holds 0, and nothing here enforces a lower bound.
     */
    @DatabaseField(columnName = MIN_NUMBER_OF_ELEMENT_FIELD_NAME)
    private int _minNumberOfElements;

    @DatabaseField(columnName = AUTOFILL_FIELD_NAME)
    private boolean _autoFill;

    public String getLabel() {
        return _label;
    }

    public void setLabel(String label) {
        this._label = label;
    }

    public String getReference() {
        return _reference;
    }

    public void setReference(String reference) {
        this._reference = reference;
    }

    public boolean isAutoFill() {
        return _autoFill;
    }

    public void setAutoFill(boolean autoFill) {
        this._autoFill = autoFill;
    }

    public int getMinNumberOfElements() {
        return _minNumberOfElements;
    }

    public void setMinNumberOfElements(int minNumberOfElements) {
        this._minNumberOfElements = minNumberOfElements;
    }

    public boolean isSeeAll() {
        return _seeAll;
    }

    public void setSeeAll(boolean seeAll) {
        this._seeAll = seeAll;
    }

    /**
     * Primitive fields are compared first and the two strings last. Because of the getClass test,
     * a subclass instance is never equal to a grid.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final StoreElementGrid that = (StoreElementGrid) o;

        if (_seeAll != that._seeAll) return false;
        if (_minNumberOfElements != that._minNumberOfElements) return false;
        if (_autoFill != that._autoFill) return false;
        if (_reference != null ? !_reference.equals(that._reference) : that._reference != null)
            return false;
        return !(_label != null ? !_label.equals(that._label) : that._label != null);

    }

    /**
     * Fields are folded in a different order from equals, which is fine because the set of fields
     * is the same. For example, a super hash of 1, a null reference and seeAll true give 31, then
     * 31 * 31 + 1 = 962, before the remaining fields are added.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (_reference != null ? _reference.hashCode() : 0);
        result = 31 * result + (_seeAll ? 1 : 0);
        result = 31 * result + _minNumberOfElements;
        result = 31 * result + (_autoFill ? 1 : 0);
        result = 31 * result + (_label != null ? _label.hashCode() : 0);
        return result;
    }
}
