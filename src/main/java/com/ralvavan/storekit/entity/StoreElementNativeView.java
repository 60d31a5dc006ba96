/*
 * Maps a native-view store element onto its own ORMLite table, adding one reference view id column
 * to StoreElement and extending equals and hashCode with it.
 */
package com.ralvavan.storekit.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = StoreElementNativeView.DB_TABLE_NAME)
public class StoreElementNativeView extends StoreElement {

    public static final String DB_TABLE_NAME = "StoreElementNativeView";

    /**
     * This column name is snake case, so queries must use this constant's value rather than the
     * field name.
     */
    public static final String REFERENCE_VIEW_ID_FIELD_NAME = "reference_view_id";

    @DatabaseField(columnName = REFERENCE_VIEW_ID_FIELD_NAME)
    private String _referenceViewId;

    public String getReferenceViewId() {
        return _referenceViewId;
    }

    public void setReferenceViewId(String referenceViewId) {
        this._referenceViewId = referenceViewId;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final StoreElementNativeView that = (StoreElementNativeView) o;

        // Yields true when both ids are null or equal, after the class and superclass checks above
        // have passed.
        return !(_referenceViewId != null ? !_referenceViewId.equals(that._referenceViewId) : that._referenceViewId != null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null id adds 0, so in that case the result is 31 times the superclass hash.
        result = 31 * result + (_referenceViewId != null ? _referenceViewId.hashCode() : 0);
        return result;
    }
}
