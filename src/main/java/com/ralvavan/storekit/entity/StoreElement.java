/*
 * Abstract persisted store element with shared columns: id, height, render code, type code, order,
 * sticky and hidden flags, background color, a foreign StoreModel and extra fields as a string.
 * Render and type live in the database as int codes and are exposed as StoreElementRender and
 * StoreElementType, cached on first read. Each setter writes both the enum and its code. equals
 * and hashCode both use the same four fields: type code, order, id and store model. A nested enum
 * maps int or string identifiers to a banner or external view type.
 */
package com.ralvavan.storekit.entity;

import com.ralvavan.storekit.entity.enums.StoreElementRender;
import com.ralvavan.storekit.entity.enums.StoreElementType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.HashMap;

public abstract class StoreElement implements Serializable {

    /**
     * Column names used by the DatabaseField annotations below.
     */
    public static final String IS_STICKY = "isSticky";
    public static final String HIDDEN_NAME = "hidden";
    public static final String ID_FIELD_NAME = "id";
    public static final String STORE_MODEL_FIELD_NAME = "storeModelId";
    public static final String TYPE_FIELD_NAME = "type";
    public static final String HEIGHT_FIELD_NAME = "height";
    public static final String EXTRAFIELDS_FIELD_NAME = "extraFields";
    public static final String RENDER_FIELD_NAME = "render";
    public static final String ORDER_FIELD_NAME = "order";
	public static final String BACKGROUND_COLOR_NAME = "backgroundColor";

    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true, columnName = ID_FIELD_NAME)
    private String _id;

    @DatabaseField(columnName = HEIGHT_FIELD_NAME)
    private int _height;

    /**
     * Not annotated, so it is not stored. Only _extraFieldsString is persisted, and nothing here
     * converts between the two.
     */
    private HashMap<String, Object> _extraFields;

    @DatabaseField(columnName = EXTRAFIELDS_FIELD_NAME)
    private String _extraFieldsString;

    @DatabaseField(columnName = RENDER_FIELD_NAME)
    private int _render;

    /**
     * Foreign, indexed column holding the owning StoreModel.
     */
    @DatabaseField(columnName = STORE_MODEL_FIELD_NAME, index = true, foreign = true)
    private StoreModel _storeModel;

    @DatabaseField(columnName = ORDER_FIELD_NAME)
    private int _order;

    @DatabaseField(columnName = IS_STICKY)
    private boolean _isSticky = false;

    @DatabaseField(columnName = HIDDEN_NAME)
    private boolean _hidden = false;

    @DatabaseField(columnName = TYPE_FIELD_NAME)
    protected int _type;

    @DatabaseField(columnName = BACKGROUND_COLOR_NAME)
    protected String _backgroundColor;

    /**
     * Cached enum forms of _type and _render. They are not persisted, so after a load they start
     * null and are rebuilt by the getters.
     */
    private StoreElementType _storeElementType;
    private StoreElementRender _storeElementRender;

    public String getId() {
        return _id;
    }

    public void setId(final String id) {
        _id = id;
    }

    public int getHeight() {
        return _height;
    }

    public void setHeight(final int height) {
        this._height = height;
    }

    public String getExtraFieldsString() {
        return _extraFieldsString;
    }

    public void setExtraFieldsString(final String extraFieldsString) {
        this._extraFieldsString = extraFieldsString;
    }

    /**
     * The first call maps _render through StoreElementRender.valueOf, and later calls return the
     * cached value. Writing through setRender keeps the cache and the code in step.
     */
    public StoreElementRender getRender() {
        if (_storeElementRender == null) {
            _storeElementRender = StoreElementRender.valueOf(_render);
        }
        return _storeElementRender;
    }

    /**
     * Sets the enum and its numeric code together. A null argument throws NullPointerException at
     * getTypeCode after the cache has already been cleared.
     */
    public void setRender(final StoreElementRender storeElementType) {
        this._storeElementRender = storeElementType;
        this._render = storeElementType.getTypeCode();
    }

    public HashMap<String, Object> getExtraFields() {
        return _extraFields;
    }

    public void setExtraFields(final HashMap<String, Object> extraFields) {
        this._extraFields = extraFields;
    }

    /**
     * Same lazy caching as getRender, driven by _type.
     */
    public StoreElementType getType() {
        if (_storeElementType == null) {
            _storeElementType = StoreElementType.valueOf(_type);
        }
        return _storeElementType;
    }

    public String getBackgroundColor() {
        return _backgroundColor;
    }

    public void setBackgroundColor(final String backgroundColor) {
        this._backgroundColor = backgroundColor;
    }

    /**
     * Keeps _storeElementType and _type in step. The int _type is the one that equals and hashCode
     * read.
     */
    public void setType(final StoreElementType storeElementType) {
        this._storeElementType = storeElementType;
        this._type = storeElementType.getTypeCode();
    }

    public StoreModel getStoreModel() {
        return _storeModel;
    }

    public void setStoreModel(final StoreModel storeModel) {
        this._storeModel = storeModel;
    }

    public int getOrder() {
        return _order;
    }

    public void setOrder(final int order) {
        this._order = order;
    }

    public boolean isSticky() {
        return _isSticky;
    }

    public void setSticky(boolean isSticky) {
        this._isSticky = isSticky;
    }

    public boolean isHidden() {
        return _hidden;
    }

    public void setHidden(boolean hidden) {
        this._hidden = hidden;
    }

    /**
     * Only type code, order, id and store model decide equality, so height, render, extras, flags
     * and background color are ignored. The getClass check keeps instances of different subclasses
     * from ever being equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StoreElement that = (StoreElement) o;

        if (_type != that._type) return false;
        if (_order != that._order) return false;
        if (_id != null ? !_id.equals(that._id) : that._id != null) return false;
        return !(_storeModel != null ? !_storeModel.equals(that._storeModel) : that._storeModel != null);

    }

    /**
     * Built from the same four fields as equals. With a null id, type 2, no store model and order
     * 3: 0, then 31*0+2=2, then 31*2+0=62, then 31*62+3=1925.
     */
    @Override
    public int hashCode() {
        int result = _id != null ? _id.hashCode() : 0;
        result = 31 * result + _type;
        result = 31 * result + (_storeModel != null ? _storeModel.hashCode() : 0);
        result = 31 * result + _order;
        return result;
    }

    /**
     * Maps identifiers to the two view types: id 0 is viewTypeBanner and id 1 is viewTypeExternal.
     */
    public enum StoreElementViewType {
        viewTypeBanner(0), viewTypeExternal(1);
        int id;

        StoreElementViewType(int id) {
            this.id = id;
        }

        /**
         * Linear scan of values(). Any id other than 0 or 1 throws IllegalArgumentException.
         */
        public static StoreElementViewType fromId(int id) {
            for (StoreElementViewType f : values()) {
                if (f.id == id) {
                    return f;
                }
            }
            throw new IllegalArgumentException();
        }

        /**
         * "_self" returns the id-0 constant and "_blank" the id-1 constant. Any other string
         * throws IllegalArgumentException, and a null id throws NullPointerException on the first
         * equals call.
         */
        public static StoreElementViewType fromId(String id) {

            for (StoreElementViewType f : values()) {
                if (id.equals("_self") && f.id == 0) {
                    return f;
                } else if (id.equals("_blank") && f.id == 1) {
                    return f;
                }
            }
            throw new IllegalArgumentException();
        }

    }

}
