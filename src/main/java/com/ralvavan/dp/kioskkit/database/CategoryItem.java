/*
 * Maps one row of the category_items table, linking a category id to an item id with the item's
 * kind and its position. Rows are keyed by a database-generated long id, and nothing here makes a
 * category and item pair unique, so the same pair can be stored twice.
 */
package com.ralvavan.dp.kioskkit.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvavan.dp.kioskkit.model.enums.CategoryTypeOfItems;

/**
 * One item (title or issue) of a category, at its place in the server's order.
 */
@DatabaseTable(tableName = "category_items")
public class CategoryItem {

    /**
     * Public column names let queries filter or sort on these columns without repeating the
     * strings; categoryId and itemId are both indexed, so lookups from either side avoid a full
     * scan.
     */
    public static final String COLUMN_CATEGORY_ID = "categoryId";
    public static final String COLUMN_ITEM_ID = "itemId";
    public static final String COLUMN_ITEM_TYPE = "itemType";
    public static final String COLUMN_POSITION = "position";

    @DatabaseField(generatedId = true)
    private long _id;
    @DatabaseField(columnName = COLUMN_CATEGORY_ID, index = true)
    private String _categoryId;
    @DatabaseField(columnName = COLUMN_ITEM_ID, index = true)
    private String _itemId;
    @DatabaseField(columnName = COLUMN_ITEM_TYPE)
    private CategoryTypeOfItems _itemType;
    @DatabaseField(columnName = COLUMN_POSITION)
    private int _position;

    /**
     * No-argument constructor that ORMLite needs to build rows by reflection.
     */
    public CategoryItem() {
    }

    public CategoryItem(String categoryId, String itemId, CategoryTypeOfItems itemType, int position) {
        _categoryId = categoryId;
        _itemId = itemId;
        _itemType = itemType;
        _position = position;
    }

    public String getCategoryId() {
        return _categoryId;
    }

    public String getItemId() {
        return _itemId;
    }
}
