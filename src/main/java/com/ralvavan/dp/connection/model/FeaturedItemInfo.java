/*
 * Holds one featured item as a Serializable record that ORMLite persists. Its id is the table's
 * primary key, two enum columns say what is shown and where a tap leads, and three string lists
 * are stored as serialized column values. The getters substitute defaults for missing values so
 * callers need no null checks: none for the media type, unknown for the link type, "" for the
 * parallax HTML and a new empty list for each list. The list setters store a copy of the given
 * list, so later changes to the caller's list do not reach this item.
 */
package com.ralvavan.dp.connection.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A featured item (one page of a store carousel) as described by the server: what it shows
 * (mediaType, mediaSrc, images) and where a tap leads (linkType, linkSource).
 */
public class FeaturedItemInfo implements Serializable {

    /**
     * Fixed stream version for Java serialization; changing it makes previously serialized
     * instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primary key of the ORMLite table, so two stored items cannot share an id.
     */
    @DatabaseField(columnName = "id", id = true)
    protected String _id;
    @DatabaseField(columnName = "mediaType")
    protected FeaturedItemMediaType _mediaType;
    @DatabaseField(columnName = "mediaSrc")
    protected String _mediaSrc;
    @DatabaseField(columnName = "linkType")
    protected FeaturedItemLinkType _linkType;
    @DatabaseField(columnName = "linkSource")
    protected String _linkSource;
    /**
     * DataType.SERIALIZABLE writes the whole list as one serialized column value, which is why the
     * field is a concrete Serializable ArrayList rather than a List.
     */
    @DatabaseField(columnName = "backgroundImageList", dataType = DataType.SERIALIZABLE)
    protected ArrayList<String> _backgroundImageList;
    @DatabaseField(columnName = "parallaxedElementIdsList", dataType = DataType.SERIALIZABLE)
    protected ArrayList<String> _parallaxedElementIdsList;
    @DatabaseField(columnName = "parallaxedElementHtml")
    protected String _parallaxedElementHtml;
    @DatabaseField(columnName = "parallaxedBackgroundIdList", dataType = DataType.SERIALIZABLE)
    protected ArrayList<String> _parallaxedBackgroundIdList;

    public FeaturedItemInfo() {
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public FeaturedItemMediaType getMediaType() {
        // A null media type reads as none, so a row without this column still gives a usable value
        // to switch on.
        return (_mediaType != null ? _mediaType : FeaturedItemMediaType.none);
    }

    public void setMediaType(FeaturedItemMediaType mediaType) {
        _mediaType = mediaType;
    }

    public String getMediaSrc() {
        return _mediaSrc;
    }

    public void setMediaSrc(String mediaSrc) {
        _mediaSrc = mediaSrc;
    }

    public FeaturedItemLinkType getLinkType() {
        // A null link type reads as unknown, not none; none stays a separate value the item can
        // carry.
        return (_linkType != null ? _linkType : FeaturedItemLinkType.unknown);
    }

    public void setLinkType(FeaturedItemLinkType linkType) {
        _linkType = linkType;
    }

    public String getLinkSource() {
        return _linkSource;
    }

    public void setLinkSource(String linkSource) {
        _linkSource = linkSource;
    }

    public List<String> getBackgroundImageList() {
        // When the field is set, the stored list itself is returned, so edits to it change this
        // item. When it is unset, a fresh empty list is returned and edits to it are lost.
        return (_backgroundImageList != null ? _backgroundImageList : new ArrayList<String>());
    }

    public void setBackgroundImageList(List<String> backgroundImageList) {
        // The argument is copied into a new ArrayList, as the serialized column needs. A null
        // argument clears the field, and the getter then reports an empty list.
        _backgroundImageList = (backgroundImageList != null ? new ArrayList<>(backgroundImageList) : null);
    }

    public List<String> getParallaxedElementIdsList() {
        return (_parallaxedElementIdsList != null ? _parallaxedElementIdsList : new ArrayList<String>());
    }

    public void setParallaxedElementIdsList(List<String> parallaxedElementIdsList) {
        _parallaxedElementIdsList = (parallaxedElementIdsList != null ? new ArrayList<>(parallaxedElementIdsList) : null);
    }

    public String getParallaxedElementHtml() {
        return (_parallaxedElementHtml != null ? _parallaxedElementHtml : "");
    }

    public void setParallaxedElementHtml(String parallaxedElementHtml) {
        _parallaxedElementHtml = parallaxedElementHtml;
    }

    public List<String> getParallaxedBackgroundIdList() {
        return (_parallaxedBackgroundIdList != null ? _parallaxedBackgroundIdList : new ArrayList<String>());
    }

    public void setParallaxedBackgroundIdList(List<String> parallaxedBackgroundIdList) {
        _parallaxedBackgroundIdList = (parallaxedBackgroundIdList != null ? new ArrayList<>(parallaxedBackgroundIdList) : null);
    }

    public enum FeaturedItemMediaType {
        none, web, video, parallax
    }

    public enum FeaturedItemLinkType {
        none, unknown, url, video, issue, title, category
    }
}
