/*
 * Maps a featured-item store element onto its own ORMLite table, adding one reference id column to
 * StoreElement and extending the inherited equals and hashCode with that id.
 */
package com.ralvavan.storekit.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = StoreElementFeaturedItem.DB_TABLE_NAME)
public class StoreElementFeaturedItem extends StoreElement {

    public static final String DB_TABLE_NAME = "StoreElementFeaturedItem";

    /**
     * This column name is snake case, unlike the field name, so queries must use this constant's
     * value.
     */
    public static final String REFERENCE_FEATURED_ITEM_ID_FIELD_NAME = "reference_featured_item_id";

    @DatabaseField(columnName = REFERENCE_FEATURED_ITEM_ID_FIELD_NAME)
    private String _referenceFeaturedItemId;

    public String getReferenceFeaturedItemId() {
        return _referenceFeaturedItemId;
    }

    public void setReferenceFeaturedItemId(String referenceFeaturedItemId) {
        this._referenceFeaturedItemId = referenceFeaturedItemId;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final StoreElementFeaturedItem that = (StoreElementFeaturedItem) o;

        // Yields true when both ids are null or equal, and only runs after the class and
        // superclass checks above have passed.
        return !(_referenceFeaturedItemId != null ? !_referenceFeaturedItemId.equals(that._referenceFeaturedItemId) : that._referenceFeaturedItemId != null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With a null id the result is simply 31 times the superclass hash.
        result = 31 * result + (_referenceFeaturedItemId != null ? _referenceFeaturedItemId.hashCode() : 0);
        return result;
    }
}
