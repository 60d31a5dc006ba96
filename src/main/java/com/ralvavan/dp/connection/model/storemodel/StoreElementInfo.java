/*
 * Holds the fields shared by all store elements and fills them from a loosely typed map, using
 * CollectionsUtils lookups with defaults. Subclasses call the map constructor through super and
 * then read their own keys from the same map, so a key like "reference" can end up in both a base
 * and a subclass field. Heights and content sizes are converted from dips to pixels once, at parse
 * time, so the stored values are pixels. The type, target and render strings become the nested
 * enums, and their constant names must match the map values exactly.
 */
package com.ralvavan.dp.connection.model.storemodel;

import android.content.Context;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.view.StoreModelUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class StoreElementInfo implements Serializable {

    //
    // serialVersionID
    //

    private static final long serialVersionUID = 1L;
    /**
     * Used as the label in toString.
     */
    private static String LOG_TAG = StoreElementInfo.class.getSimpleName();

    //
    // Protected Fields
    //

    protected String _id;
    /**
     * Pixel height: the parseHeights result passed through convertDipsToPixels, or 0 from the
     * no-argument constructor.
     */
    protected int _height;
    protected boolean _hasBackgroundColor;
    /**
     * Null unless hasBackgroundColor was true in the map, so a colour given with the flag false or
     * missing is ignored.
     */
    protected String _backgroundColor;
    /**
     * Extra entries are kept unparsed, and a missing "extraFields" entry gives an empty map, but a
     * null dataMap leaves this null.
     */
    protected HashMap<String, Object> _extraFields;
    protected boolean _sticky;
    protected boolean _hidden;


    //
    // Private and Protected Fields
    //

    private int _order;
    protected StoreElementType _type;
    protected String _reference;
    protected StoreElementTarget _target; // target _self etc
    protected List<String> _images;
    protected StoreElementRender _render; // "Card" etc
    protected Content _content;

    /**
     * Every field other than id and height keeps its Java default, so type, target, render, images
     * and content are null.
     */
    protected StoreElementInfo() {
        _id = "";
        _height = 0;
    }

    /**
     * With a null dataMap nothing is assigned, so even _id stays null, unlike the no-argument
     * constructor, which sets it to "". The context is used only by parseHeights, and the
     * subclasses pass null here.
     */
    protected StoreElementInfo(Context context, HashMap<String, Object> dataMap) {
        if (dataMap != null) {
            _id = CollectionsUtils.optStringFromMap(dataMap, "id", "");
            _hasBackgroundColor = CollectionsUtils.optBooleanFromMap(dataMap, "hasBackgroundColor", false);
            _backgroundColor = (_hasBackgroundColor ? CollectionsUtils.optStringFromMap(dataMap, "backgroundColor", null) : null);
            _height = Pixels.convertDipsToPixels(StoreModelUtils.parseHeights(context, dataMap));
            _extraFields = CollectionsUtils.optHashMapFromMap(dataMap, "extraFields", new HashMap<String, Object>());
            _hidden = CollectionsUtils.optBooleanFromMap(dataMap, "hidden", false);
            _sticky = CollectionsUtils.optBooleanFromMap(dataMap, "sticky", false);

            String typeString = CollectionsUtils.optStringFromMap(dataMap, "type", "UNKNOWN");
            // valueOf throws IllegalArgumentException unless the string is an exact,
            // case-sensitive constant name, so "category" fails. Only a missing key falls back to
            // UNKNOWN.
            _type = StoreElementType.valueOf(typeString);

            _reference = CollectionsUtils.optStringFromMap(dataMap, "reference", "");

            // A missing target means _self, and a given value must include the leading underscore
            // to match, as in "_blank".
            String targetString = CollectionsUtils.optStringFromMap(dataMap, "target", StoreElementTarget._self.name());
            _target = StoreElementTarget.valueOf(targetString);

            _images = CollectionsUtils.optStringListFromMap(dataMap, "images", new ArrayList<String>());

            // Content is always created for a non-null map, so callers get a 0 by 0 Content rather
            // than null when "content" is absent or empty.
            _content = new Content();
            HashMap<String, Object> contentMap = CollectionsUtils.optHashMapFromMap(dataMap, "content", new HashMap<String, Object>());
            if (!contentMap.isEmpty()) {
                // The map gives dips, so a width of 100 is stored as 100 dips in pixels at the
                // current density. A missing entry is converted from 0.
                _content.setWidth(Pixels.convertDipsToPixels(CollectionsUtils.optIntFromMap(contentMap, "width", 0)));
                _content.setHeight(Pixels.convertDipsToPixels(CollectionsUtils.optIntFromMap(contentMap, "height", 0)));
            }

            // A missing render defaults to Banner, and case must match, so "banner" would throw.
            String renderString = CollectionsUtils.optStringFromMap(dataMap, "render", StoreElementRender.Banner.name());
            _render = StoreElementRender.valueOf(renderString);
        }
    }

    /**
     * Constructor of the map-parsing subclasses; heights are parsed as for a null context.
     */
    protected StoreElementInfo(HashMap<String, Object> dataMap, float diagonalInches) {
        this(null, dataMap);
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public int getHeight() {
        return _height;
    }

    public void setHeight(int height) {
        this._height = height;
    }

    public String getBackgroundColor() {
        return _backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        _backgroundColor = backgroundColor;
    }

    public HashMap<String, Object> getExtraFields() {
        return _extraFields;
    }

    public void setExtraFields(HashMap<String, Object> extraFields) {
        _extraFields = extraFields;
    }

    public boolean isSticky() {
        return this._sticky;
    }

    /**
     * Writes the same field as setSticky, so the two setters are interchangeable.
     */
    public void setIsSticky(boolean isSticky) {
        this._sticky = isSticky;
    }

    public boolean isHidden() {
        return _hidden;
    }

    public void setHidden(boolean hidden) {
        this._hidden = hidden;
    }

    public boolean hasBackgroundColor() {
        return _hasBackgroundColor;
    }

    public void setHasBackgroundColor(boolean hasBackgroundColor) {
        _hasBackgroundColor = hasBackgroundColor;
    }
    public void setSticky(boolean sticky) {
        this._sticky = sticky;
    }

    public int getOrder() {
        return _order;
    }

    public void setOrder(int order) {
        this._order = order;
    }

    public Content getContent() {
        return _content;
    }

    public void setContent(Content content) {
        _content = content;
    }

    //
    // Accessors
    //

    public StoreElementType getType() {
        return _type;
    }

    public void setType(StoreElementType type) {
        this._type = type;
    }

    public String getReference() {
        return _reference;
    }

    public void setReference(String reference) {
        this._reference = reference;
    }

    public StoreElementTarget getTarget() {
        return _target;
    }

    public void setTarget(StoreElementTarget target) {
        this._target = target;
    }

    public List<String> getImages() {
        return _images;
    }

    public void setImages(List<String> images) {
        this._images = images;
    }

    public StoreElementRender getRender() {
        return _render;
    }

    public void setRender(StoreElementRender render) {
        this._render = render;
    }

    @Override
    public String toString() {
        // Prints "null" as the metadata size when extraFields was never set, as after the
        // constructor is given a null map.
        return "{" + LOG_TAG + " - id:" + _id + " height:" + _height + " type:" + _type + " metadata size:" + (_extraFields == null ? "null" : _extraFields.size()) + "}";
    }


    //
    // Inner Classes / Enum
    //

    public static class Content implements Serializable {
        /**
         * Pixels when set by the map constructor. The two-argument constructor and the setters
         * store whatever units the caller passes.
         */
        private int _width;
        private int _height;

        public Content() {
            _width = 0;
            _height = 0;
        }

        public Content(int width, int height) {
            _width = width;
            _height = height;
        }

        public int getWidth() {
            return _width;
        }

        public void setWidth(int width) {
            _width = width;
        }

        public int getHeight() {
            return _height;
        }

        public void setHeight(int height) {
            _height = height;
        }
    }

    /**
     * Matched by exact name in the map constructor, with UNKNOWN as the fallback when "type" is
     * absent.
     */
    public enum StoreElementType {
        CATEGORY, FEATURED_ITEM, HTML_WEB, ISSUE, STORE_MODEL, TITLE, UNKNOWN, VIDEO, VIEW
    }

    /**
     * A missing "target" resolves to _self.
     */
    public enum StoreElementTarget {
        _self, _blank
    }

    public enum StoreElementRender {
        List, Grid, Card, Banner, Pager, Native
    }
}
