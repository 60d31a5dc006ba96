/*
 * Builds a category store element from a server map. The base class consumes the map first; this
 * class then reads the referenced category id, image ids, render name, see-all and limit flags,
 * and the parallax settings, and exposes each through plain getters and setters. The parallax
 * block turns a nested "parallaxedElement" map into either a list of ids or an HTML string,
 * depending on its "type". When the map is non-null, both parallax fields end up non-null, so
 * callers can read them without null checks until a setter replaces them.
 */
package com.ralvavan.dp.connection.model.storemodel;

import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class contains informations about a category store element.
 *
 */
public class StoreElementCategoryInfo extends StoreElementInfo {

    // Parameters for STORE_ELEMENT_TYPE_CATEGORY
    private String _referenceCategoryId;
    /**
     * Filled from the "images" key; stays null only when the constructor received a null map.
     */
    private List<String> _imageIds;
    private String _render;
    private boolean _seeAll;
    private boolean _hasLimit;
    private int _listLimit;
    private boolean _hasParallax;
    private List<String> _parallaxedElementIds;
    private String _parallaxedElementHtml;

    /**
     * {@link com.ralvavan.dp.connection.model.storemodel.StoreElementType#CATEGORY}
     * 
     * @param info
     */
    public StoreElementCategoryInfo(final HashMap<String, Object> info, float diagonalInches) {
        super(info, diagonalInches);

        if (info != null) {
            _referenceCategoryId = CollectionsUtils.optStringFromMap(info, "reference", "");

            // get images information
            _imageIds = CollectionsUtils.optStringListFromMap(info, "images", new ArrayList<String>());

            _render = CollectionsUtils.optStringFromMap(info, "render", "");
            // The see-all and limit flags fall back to true when their keys are absent. A null
            // info map skips this whole block, though, leaving them at the Java default of false.
            _seeAll = CollectionsUtils.optBooleanFromMap(info, "hasSeeAllButton", true);
            _hasLimit = CollectionsUtils.optBooleanFromMap(info, "hasLimit", true);
            // A missing "limit" yields 0, and the value is stored as read, with no range check.
            _listLimit = CollectionsUtils.optIntFromMap(info, "limit", 0);

            // get parallax information
            _hasParallax = CollectionsUtils.optBooleanFromMap(info, "hasParallax", false);
            // A non-empty nested "parallaxedElement" map overrides the "hasParallax" flag. For
            // example, {"type":"image","value":["a","b"]} sets the ids to [a, b] and turns
            // _hasParallax on, even if "hasParallax" was false.
            HashMap<String, Object> parallaxedElementMap = CollectionsUtils.optHashMapFromMap(info, "parallaxedElement", new HashMap<String, Object>());
            if (!parallaxedElementMap.isEmpty()) {
                String elementType = CollectionsUtils.optStringFromMap(parallaxedElementMap, "type", "");
                if (elementType.equals("image"))
                    _parallaxedElementIds = CollectionsUtils.optStringListFromMap(parallaxedElementMap, "value", new ArrayList<String>());

                // Both type checks are exact, case-sensitive matches. Any other type, such as
                // "video", fills neither field but still turns parallax on.
                if (elementType.equals("text/html"))
                    _parallaxedElementHtml = CollectionsUtils.optStringFromMap(parallaxedElementMap, "value", "");

                _hasParallax = true;
            }

            // Replaces whichever parallax field the type did not fill, so one field holds the
            // content and the other is empty but never null.
            if (_parallaxedElementIds == null)
                _parallaxedElementIds = new ArrayList<String>();

            if (_parallaxedElementHtml == null)
                _parallaxedElementHtml = "";
        }
    }

    public String getReferenceCategoryId() {
        return _referenceCategoryId;
    }

    public void setReferenceCategoryId(String referenceCategoryId) {
        this._referenceCategoryId = referenceCategoryId;
    }

    /**
     * Returns the raw "render" value from the map, which is empty when the key was absent.
     */
    public String getRender_2() {
        return _render;
    }

    public void setRender(String render) {
        this._render = render;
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

    public List<String> getImageIds() {
        return _imageIds;
    }

    public void setImageIds(List<String> ids) {
        this._imageIds = ids;
    }

    public boolean isHasParallax() {
        return _hasParallax;
    }

    public void setHasParallax(boolean hasParallax) {
        this._hasParallax = hasParallax;
    }

    /**
     * Holds ids only when the parallaxed element type was "image"; otherwise the list is empty.
     */
    public List<String> getParallaxedElementIds() {
        return _parallaxedElementIds;
    }

    public void setParallaxedElementIds(List<String> parallaxedElementIds) {
        this._parallaxedElementIds = parallaxedElementIds;
    }

    public String getParallaxedElementHtml() {
        return _parallaxedElementHtml;
    }

    public void setParallaxedElementHtml(String parallaxedElementHtml) {
        this._parallaxedElementHtml = parallaxedElementHtml;
    }
}
