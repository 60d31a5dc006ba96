/*
 * Persists a store model as a row of an ORMLite table keyed by its id. The model holds a key, a
 * display name, a locale, two flags and a list of StoreElement blocks, and it can be
 * Java-serialized. The element list has no DatabaseField annotation, so it is not stored with the
 * row and stays null after loading until it is set. Identity, as seen by equals and hashCode,
 * rests only on id, key and locale; the display name, flags and elements do not count.
 */
package com.ralvavan.storekit.entity;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * ADFStoreModel
 */
@DatabaseTable(tableName = StoreModel.DB_TABLE_NAME)
public final class StoreModel implements Serializable {

    /**
     * Serial version UID. StoreModel implements Serializable interface.
     */
    private static final long serialVersionUID = 1L;

    public static final String DB_TABLE_NAME = "StoreModel";

    /**
     * Column of the primary key; with id = true, ORMLite uses this value for lookups, updates and
     * deletes by id.
     */
    public static final String ID_FIELD_NAME = "id";

    public static final String KEY_FIELD_NAME                  = "key";
    public static final String DISPLAY_NAME_FIELD_NAME         = "displayName";
    public static final String IS_DEFAULT_FIELD_NAME           = "isDefault";
    public static final String HAS_LOCALISATIONS_SWITCH_FIELD_NAME = "hasLocalisationsSwitch";
    public static final String LOCALE_FIELD_NAME = "locale";


    /**
     * StoreModel unique ID.
     */
    @DatabaseField(columnName = ID_FIELD_NAME, id = true, index = true)
    private String _storeModelId;

    /**
     * Key of the store model.
     */
    @DatabaseField(columnName = KEY_FIELD_NAME, index = true)
    private String _key;

    /**
     * DisplayName of the block.
     */
    @DatabaseField(columnName = DISPLAY_NAME_FIELD_NAME)
    private String _displayName;

    /**
     * If this block will be displayed as the main block, or it it is just a direct element.
     */
    @DatabaseField(columnName = IS_DEFAULT_FIELD_NAME)
    private boolean _isDefault;

    /**
     * Use to know if the storemodel has a direct children on localisation switch type
     */
    @DatabaseField(columnName = HAS_LOCALISATIONS_SWITCH_FIELD_NAME)
    private boolean _hasLocalisationsSwitch;

    /**
     * Locale of this model, reached through getLocal and setLocal; it is part of equals and
     * hashCode.
     */
    @DatabaseField(columnName = LOCALE_FIELD_NAME)
    private String _locale;

    private List<StoreElement> _storeElements;

    /**
     * Gets the store model id.
     *
     * @return the store model id
     */
    public String getId() {
        return _storeModelId;
    }

    public void setId(String id) {
        _storeModelId = id;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    public boolean isDefault() {
        return _isDefault;
    }

    public void setDefault(boolean isDefault) {
        _isDefault = isDefault;
    }

    public String getLocal() {
        return _locale;
    }

    public void setLocal(String local) {
        _locale = local;
    }

    public boolean hasLocalisationsSwitch() {
        return _hasLocalisationsSwitch;
    }

    public void setHasLocalisationsSwitch(boolean _hasLocalisationsSwitch) {
        this._hasLocalisationsSwitch = _hasLocalisationsSwitch;
    }

    public String getKey() {
        return _key;
    }

    public void setKey(String key) {
        _key = key;
    }


    public List<StoreElement> getStoreElements() {
        return _storeElements;
    }

    public void setStoreElements(List<StoreElement> storeElements) {
        _storeElements = storeElements;
    }

    /**
     * Shows only the id, so two models with the same id print alike even if their key or locale
     * differ.
     */
    @Override
    public String toString() {
        return "{StoreModel - storeModelId:" + _storeModelId + "}";
    }

    /**
     * Two models are equal when id, key and locale all match, with null matching null. For
     * example, the same id and key with locales "en" and "fr" are different, while a changed
     * display name is ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StoreModel that = (StoreModel) o;

        if (_storeModelId != null ? !_storeModelId.equals(that._storeModelId) : that._storeModelId != null)
            return false;
        if (_key != null ? !_key.equals(that._key) : that._key != null) return false;
        return !(_locale != null ? !_locale.equals(that._locale) : that._locale != null);

    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals uses, so it stays consistent with equals.
        int result = _storeModelId != null ? _storeModelId.hashCode() : 0;
        result = 31 * result + (_key != null ? _key.hashCode() : 0);
        result = 31 * result + (_locale != null ? _locale.hashCode() : 0);
        return result;
    }

    /**
     * True when the key or the display name is null or "" according to TextUtils.isEmpty. For
     * example, key "home" with display name "" counts as empty, while the id and locale play no
     * part.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(_key) || TextUtils.isEmpty(_displayName);
    }
}
