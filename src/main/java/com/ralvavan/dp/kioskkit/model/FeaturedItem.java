package com.ralvavan.dp.kioskkit.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvavan.dp.connection.model.FeaturedItemInfo;

/**
 * A featured item as kept by the kiosk: the item, the key of the carousel it belongs to, the
 * language it was asked in and its place in the carousel.
 */
@DatabaseTable(tableName = "featured_items")
public class FeaturedItem extends FeaturedItemInfo {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "featuredKey", index = true)
    private String _key;
    @DatabaseField(columnName = "locale")
    private String _locale;
    @DatabaseField(columnName = "position")
    private int _order;

    public FeaturedItem() {
    }

    public String getKey() {
        return _key;
    }

    public void setKey(String key) {
        _key = key;
    }

    public String getLocale() {
        return _locale;
    }

    public void setLocale(String locale) {
        _locale = locale;
    }

    public int getOrder() {
        return _order;
    }

    public void setOrder(int order) {
        _order = order;
    }
}
