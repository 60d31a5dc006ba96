/*
 * Builds an HTML web store element from a server map. The base class consumes the map first; this
 * class then reads the page URL from "reference", the image ids, how the page opens, the parallax
 * content and whether the banner is active. The opening mode is a StoreElementTarget that starts
 * as _self and changes only when the map names another constant. Parallax parsing matches the
 * category element: a non-empty nested "parallaxedElement" map turns parallax on and fills either
 * the id list or the HTML string, depending on its type.
 */
package com.ralvavan.dp.connection.model.storemodel;

import android.text.TextUtils;

import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class contains informations about an HTML web store element.
 *
 */
public class StoreElementHtmlWebInfo extends StoreElementInfo {

    //  Parameters for STORE_ELEMENT_TYPE_HTML_WEB
    private StoreElementTarget _viewType = StoreElementTarget._self;
    private String _url;
    private List<String> _imageIds;
    private boolean _hasParallax;
    private List<String> _parallaxedElementIds;
    private String _parallaxedElementHtml;
    private boolean _hasActionInBanner;

    /**
     * {@link com.ralvavan.dp.connection.model.storemodel.StoreElementType#HTML_WEB}
     * @param info
     */
    public StoreElementHtmlWebInfo(final HashMap<String, Object> info, float diagonalInches) {
        super(info, diagonalInches);

        if (info != null) {
            // Here the "reference" key holds the page URL, whereas the category and featured item
            // elements read an id from it.
            _url = CollectionsUtils.optStringFromMap(info, "reference", "");

            // get images information
            _imageIds = CollectionsUtils.optStringListFromMap(info, "images", new ArrayList<String>());

            // set target
            String targetString = CollectionsUtils.optStringFromMap(info, "target", "");
            // An empty or missing target keeps the _self default. A non-empty target must match a
            // constant name exactly, because Enum.valueOf throws IllegalArgumentException on any
            // other text, including a name in a different case.
            if (!TextUtils.isEmpty(targetString)) {
                _viewType = StoreElementTarget.valueOf(targetString);
            }

            // get parallax information
            _hasParallax = CollectionsUtils.optBooleanFromMap(info, "hasParallax", false);
            HashMap<String, Object> parallaxedElementMap = CollectionsUtils.optHashMapFromMap(info, "parallaxedElement", new HashMap<String, Object>());
            if (!parallaxedElementMap.isEmpty()) {
                String elementType = CollectionsUtils.optStringFromMap(parallaxedElementMap, "type", "");
                if (elementType.equals("image"))
                    _parallaxedElementIds = CollectionsUtils.optStringListFromMap(parallaxedElementMap, "value", new ArrayList<String>());

                if (elementType.equals("text/html"))
                    _parallaxedElementHtml = CollectionsUtils.optStringFromMap(parallaxedElementMap, "value", "");

                _hasParallax = true;
            }

            // Ensures both parallax fields are non-null after construction from a non-null map.
            // For example, type "text/html" sets the HTML and leaves the id list empty.
            if (_parallaxedElementIds == null)
                _parallaxedElementIds = new ArrayList<String>();

            if (_parallaxedElementHtml == null)
                _parallaxedElementHtml = "";
        }

        // This read sits outside the null check, so it runs even when info is null. When "active"
        // is absent it falls back to false.
        _hasActionInBanner = CollectionsUtils.optBooleanFromMap(info, "active", false);
    }

    public List<String> getImageIds() {
        return _imageIds;
    }

    public void setImageIds(List<String> imageIds) {
        this._imageIds = imageIds;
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
        this._parallaxedElementIds = parallaxedElementIds;
    }

    public String getParallaxedElementHtml() {
        return _parallaxedElementHtml;
    }

    public void setParallaxedElementHtml(String parallaxedElementHtml) {
        this._parallaxedElementHtml = parallaxedElementHtml;
    }

    /**
     * Returns the constant's name as a string, for example "_self" when no target was given,
     * rather than the StoreElementTarget itself.
     */
    public String getViewType() {
        return _viewType.name();
    }

    public void setViewType(StoreElementTarget viewType) {
        this._viewType = viewType;
    }

    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        this._url = url;
    }

    public boolean isHasActionInBanner() {
        return _hasActionInBanner;
    }

    public void setHasActionInBanner(boolean hasActionInBanner) {
        this._hasActionInBanner = hasActionInBanner;
    }
}
