/*
 * Persisted card element that adds a reference and a label to the shared store element columns,
 * plus an unpersisted no-content flag. equals and hashCode extend the base versions with the label
 * and reference only.
 */
package com.ralvavan.storekit.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = StoreElementCard.DB_TABLE_NAME)
public class StoreElementCard extends StoreElement {

    public static final String DB_TABLE_NAME = "StoreElementCard";

    public static final String LABEL_FIELD_NAME = "label";
    public static final String REFERENCE_FIELD_NAME = "reference";

    @DatabaseField(columnName = REFERENCE_FIELD_NAME)
    private String _reference;

    @DatabaseField(columnName = LABEL_FIELD_NAME)
    private String _label;

    /**
     * Not annotated, so it is not stored and is false after a load. It is also left out of equals
     * and hashCode.
     */
    private boolean _noContentAvailable;

    public String getReference() {
        return _reference;
    }

    public void setReference(final String reference) {
        this._reference = reference;
    }

    public String getLabel() {
        return _label;
    }

    public void setLabel(String label) {
        _label = label;
    }

    /**
     * After super.equals matches id, type, order and store model, the label and reference must
     * also match, with null matching only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        StoreElementCard that = (StoreElementCard) o;

        if (_label != null ? !_label.equals(that._label) : that._label != null) return false;
        return !(_reference != null ? !_reference.equals(that._reference) : that._reference != null);

    }

    /**
     * Combines the base hash with label and reference in the same order as equals.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (_label != null ? _label.hashCode() : 0);
        result = 31 * result + (_reference != null ? _reference.hashCode() : 0);
        return result;
    }

    public boolean isNoContentAvailable() {
        return _noContentAvailable;
    }

    public void setNoContentAvailable(final boolean noContent) {
        this._noContentAvailable = noContent;
    }
}
