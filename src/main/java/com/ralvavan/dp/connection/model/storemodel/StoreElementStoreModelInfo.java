/*
 * Describes a store element that points at another store model and may carry a parallax layer.
 * After the base constructor parses the shared fields, the same map is read again for the
 * reference id, a raw render string, image ids and an optional "parallaxedElement" map. For a
 * non-null map the parallax id list and HTML are never left null, so callers can read them without
 * checks.
 */
package com.ralvavan.dp.connection.model.storemodel;

import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoreElementStoreModelInfo extends StoreElementInfo {

    //
    // Private Fields
    //

    private String _referenceStoreModelId;
    /**
     * Raw render string, kept apart from the base enum field of the same name. It defaults to ""
     * rather than Banner and is read by getRenderString, and setRender(String) updates only this
     * field.
     */
    private String _render;
    private List<String> _imageIds;
    private boolean _hasParallax;
    private List<String> _parallaxedElementIds;
    private String _parallaxedElementHtml;

    @SuppressWarnings("unchecked")
    public StoreElementStoreModelInfo(HashMap<String, Object> dataMap, float screenDiagonalSize) {
        super(null, dataMap);

        if (dataMap != null) {
            _referenceStoreModelId = CollectionsUtils.optStringFromMap(dataMap, "reference", "");
            _render = CollectionsUtils.optStringFromMap(dataMap, "render", "");
            _imageIds = CollectionsUtils.optStringListFromMap(dataMap, "images", new ArrayList<String>());
            _hasParallax = CollectionsUtils.optBooleanFromMap(dataMap, "hasParallax", false);
            HashMap<String, Object> parallaxContentMap = CollectionsUtils.optHashMapFromMap(dataMap, "parallaxedElement", new HashMap<String, Object>());

            // Any non-empty parallax map turns parallax on, even when "hasParallax" was false or
            // the type matches neither branch. For example, {"type": "text/html", "value":
            // "<p>x</p>"} sets the HTML, leaves the id list empty and makes _hasParallax true.
            if (!parallaxContentMap.isEmpty()) {
                String type = CollectionsUtils.optStringFromMap(parallaxContentMap, "type", "");

                if (type.equals("image")) {
                    _parallaxedElementIds = CollectionsUtils.optStringListFromMap(parallaxContentMap, "value", new ArrayList<String>());
                }

                if (type.equals("text/html")) {
                    _parallaxedElementHtml = CollectionsUtils.optStringFromMap(parallaxContentMap, "value", "");
                }

                _hasParallax = true;
            }

            // Defaults are filled after both branches, so the value kind that was not matched ends
            // up empty rather than null.
            if (_parallaxedElementIds == null) {
                _parallaxedElementIds = new ArrayList<String>();
            }

            if (_parallaxedElementHtml == null) {
                _parallaxedElementHtml = "";
            }
        }
    }

    public String getReferenceStoreModelId() {
        return _referenceStoreModelId;
    }

    public void setReferenceStoreModelId(String referenceStoreModelId) {
        _referenceStoreModelId = referenceStoreModelId;
    }

    public String getRenderString() {
        return _render;
    }

    public void setRender(String render) {
        _render = render;
    }

    public List<String> getImageIds() {
        return _imageIds;
    }

    public void setImageIds(List<String> imageIds) {
        _imageIds = imageIds;
    }

    public boolean isHasParallax() {
        return _hasParallax;
    }

    public void setHasParallax(boolean hasParallax) {
        this._hasParallax = hasParallax;
    }

    public List<String> getParallaxedElementIds() {
        return _parallaxedElementIds;
    }

    public void setParallaxedElementIds(List<String> parallaxedElementIds) {
        _parallaxedElementIds = parallaxedElementIds;
    }

    public String getParallaxedElementHtml() {
        return _parallaxedElementHtml;
    }

    public void setParallaxedElementHtml(String parallaxedElementHtml) {
        _parallaxedElementHtml = parallaxedElementHtml;
    }
}
