/*
 * Catalogue title mapped by ORMLite to the titles table. The id column is the primary key, the
 * creation date is stored as a long, and the header image list and metadata map are stored as
 * serialized values. Equality and hash code depend on the id alone. The two collection getters
 * never return null.
 */
package com.ralvavan.dp.kioskkit.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * A title (a magazine) of the catalogue; its id is the bundle id its issues refer to.
 */
@DatabaseTable(tableName = "titles")
public class Title implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "id", id = true)
    private String _id;
    @DatabaseField(columnName = "name")
    private String _name;
    @DatabaseField(columnName = "description")
    private String _description;
    @DatabaseField(columnName = "creationDate", dataType = DataType.DATE_LONG)
    private Date _creationDate;
    /**
     * Stored with Java serialization, which is why the field is the concrete ArrayList rather than
     * a List.
     */
    @DatabaseField(columnName = "headerImages", dataType = DataType.SERIALIZABLE)
    private ArrayList<String> _headerImages;
    @DatabaseField(columnName = "metaDatas", dataType = DataType.SERIALIZABLE)
    private HashMap<String, Object> _metaDatas;

    /**
     * ORMLite builds rows through this no-argument constructor before filling the fields.
     */
    public Title() {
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

    public Date getCreationDate() {
        return _creationDate;
    }

    public void setCreationDate(Date creationDate) {
        _creationDate = creationDate;
    }

    public List<String> getHeaderImages() {
        // An unset list gives a fresh empty list each time, so items added to it are not kept by
        // the title.
        return (_headerImages != null ? _headerImages : new ArrayList<String>());
    }

    public void setHeaderImages(List<String> headerImages) {
        // Copies the caller's list, so later changes to that list don't reach the title; null
        // stays null.
        _headerImages = (headerImages != null ? new ArrayList<>(headerImages) : null);
    }

    public HashMap<String, Object> getMetaDatas() {
        // An unset map gives a new empty map that the title does not keep.
        return (_metaDatas != null ? _metaDatas : new HashMap<String, Object>());
    }

    public void setMetaDatas(HashMap<String, Object> metaDatas) {
        // Stores the caller's map itself, not a copy.
        _metaDatas = metaDatas;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when both titles have the same non-null id; name, dates and images are
        // ignored.
        return o instanceof Title && _id != null && _id.equals(((Title) o)._id);
    }

    @Override
    public int hashCode() {
        // Matches equals: a null id hashes to 0.
        return (_id != null ? _id.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "{Title - id:" + _id + " name:" + _name + "}";
    }
}
