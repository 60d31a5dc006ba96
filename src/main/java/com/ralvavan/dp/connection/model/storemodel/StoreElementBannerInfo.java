package com.ralvavan.dp.connection.model.storemodel;

import android.content.Context;

import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class contains informations about a banner store element.
 *
 */
public class StoreElementBannerInfo extends StoreElementInfo {

    //Common variables
    private boolean _hasParallax;
    private List<String> _parallaxedElementIds;
    private String _parallaxedElementHtml;

    /**
     * @param context
     * @param info
     */
    public StoreElementBannerInfo(final Context context, final HashMap<String, Object> info) {

        super(context, info);

        // With a null map, the parallax fields stay null and _hasParallax stays false.
        if (info != null) {
            // get parallax information
            _hasParallax = CollectionsUtils.optBooleanFromMap(info, "hasParallax", false);

            // get images information
            HashMap<String, Object> parallaxedElementMap = CollectionsUtils.optHashMapFromMap(info, "parallaxedElement", new HashMap<String, Object>());
            // Any non-empty parallaxedElement turns parallax on, even when "hasParallax" is false
            // or absent. Only the "image" and "text/html" types fill a value. Any other type
            // leaves both values at their empty defaults.
            if (!parallaxedElementMap.isEmpty()) {
                String elementType = CollectionsUtils.optStringFromMap(parallaxedElementMap, "type", "");
                if (elementType.equals("image"))
                    _parallaxedElementIds = CollectionsUtils.optStringListFromMap(parallaxedElementMap, "value", new ArrayList<String>());

                if (elementType.equals("text/html"))
                    _parallaxedElementHtml = CollectionsUtils.optStringFromMap(parallaxedElementMap, "value", "");

                _hasParallax = true;
            }

            // After parsing a map, both parallax values are non-null. Callers can iterate or read
            // them without checking.
            if (_parallaxedElementIds == null)
                _parallaxedElementIds = new ArrayList<String>();

            if (_parallaxedElementHtml == null)
                _parallaxedElementHtml = "";
        }
    }

    /**
     * Specify if you want some parallax effect or not inside the Banner
     *
     * @return true if some parallax effect.
     */
    public boolean hasParallax() {
        return _hasParallax;
    }

    /**
     * Specify if you to set a parallax effects to the banner
     *
     * @param hasParallax true if some parallax is required
     */
    public void setHasParallax(boolean hasParallax) {
        this._hasParallax = hasParallax;
    }

    /**
     * Gets the images to display inside the Banner
     *
     * @return The image Ids to display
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
