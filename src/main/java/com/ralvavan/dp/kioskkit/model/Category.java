/*
 * ORMLite entity for the categories table that is also Serializable. The category tree is stored
 * as a foreign key to the parent row. Loading a category refreshes its parent one level deep, so
 * the parent's own parent comes back with only its id set. Lists and maps are stored as serialized
 * blobs. Their getters return a fresh empty collection when nothing is stored, and identity
 * depends on the id alone.
 */
package com.ralvavan.dp.kioskkit.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvavan.dp.kioskkit.model.enums.CategoryTypeOfItems;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A category of the catalogue. Its items are sub-categories, titles or issues (typeOfItems); a root
 * category has no parent.
 */
@DatabaseTable(tableName = "categories")
public class Category implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The server's id is the primary key, not a generated one, so it has to be set before the row
     * is stored.
     */
    @DatabaseField(columnName = "id", id = true)
    private String _id;
    @DatabaseField(columnName = "name")
    private String _name;
    @DatabaseField(columnName = "description")
    private String _description;
    @DatabaseField(columnName = "typeOfItems")
    private CategoryTypeOfItems _typeOfItems;
    /**
     * Stored as the parent's id in column categoryParent; null for a root category. With
     * maxForeignAutoRefreshLevel 1 the parent is loaded, but the parent's parent only carries its
     * id.
     */
    @DatabaseField(columnName = "categoryParent", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
    private Category _categoryParent;
    /**
     * The column is named position while the field is _order; queries must use the column name.
     */
    @DatabaseField(columnName = "position")
    private int _order;
    @DatabaseField(columnName = "inNavigationMenu")
    private boolean _inNavigationMenu;
    /**
     * Declared as ArrayList rather than List because DataType.SERIALIZABLE needs a concrete
     * Serializable field type.
     */
    @DatabaseField(columnName = "imagesIds", dataType = DataType.SERIALIZABLE)
    private ArrayList<String> _imagesIds;
    @DatabaseField(columnName = "headerImagesIds", dataType = DataType.SERIALIZABLE)
    private ArrayList<String> _headerImagesIds;
    /**
     * Stored by Java serialization, so every value put into the map must be Serializable or saving
     * the row fails.
     */
    @DatabaseField(columnName = "metaDatas", dataType = DataType.SERIALIZABLE)
    private HashMap<String, Object> _metaDatas;

    /**
     * No-argument constructor that ORMLite needs to build rows by reflection.
     */
    public Category() {
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public CategoryTypeOfItems getTypeOfItems() {
        return _typeOfItems;
    }

    public void setTypeOfItems(CategoryTypeOfItems typeOfItems) {
        _typeOfItems = typeOfItems;
    }

    public Category getCategoryParent() {
        return _categoryParent;
    }

    public void setCategoryParent(Category categoryParent) {
        _categoryParent = categoryParent;
    }

    public int getOrder() {
        return _order;
    }

    public void setOrder(int order) {
        _order = order;
    }

    public boolean isInNavigationMenu() {
        return _inNavigationMenu;
    }

    public void setInNavigationMenu(boolean inNavigationMenu) {
        _inNavigationMenu = inNavigationMenu;
    }

    public List<String> getImagesIds() {
        // When nothing is stored, each call returns a new empty list, so additions to it are lost.
        // When a list is stored, that list itself is returned, and changing it changes the
        // category.
        return (_imagesIds != null ? _imagesIds : new ArrayList<String>());
    }

    public void setImagesIds(List<String> imagesIds) {
        // Copies the argument into a new ArrayList, so later changes to the caller's list do not
        // reach this category; null stays null.
        _imagesIds = (imagesIds != null ? new ArrayList<>(imagesIds) : null);
    }

    public List<String> getHeaderImagesIds() {
        return (_headerImagesIds != null ? _headerImagesIds : new ArrayList<String>());
    }

    public void setHeaderImagesIds(List<String> headerImagesIds) {
        _headerImagesIds = (headerImagesIds != null ? new ArrayList<>(headerImagesIds) : null);
    }

    public HashMap<String, Object> getMetaDatas() {
        // Same rule as the image lists: a fresh empty map when null, otherwise the stored map
        // itself.
        return (_metaDatas != null ? _metaDatas : new HashMap<String, Object>());
    }

    public void setMetaDatas(HashMap<String, Object> metaDatas) {
        // Unlike the list setters, keeps the caller's map without copying, so the caller's later
        // changes show here.
        _metaDatas = metaDatas;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when both ids are the same and not null; a category without an id equals
        // nothing, itself included.
        return o instanceof Category && _id != null && _id.equals(((Category) o)._id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which agrees with equals, since such a category never matches
        // another.
        return (_id != null ? _id.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "{Category - id:" + _id + " name:" + _name + " typeOfItems:" + _typeOfItems + "}";
    }
}
