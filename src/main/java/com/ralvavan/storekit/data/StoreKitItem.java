/*
 * Wraps one payload of type T as a typed entry carrying an id, an optional parent id, a click
 * listener and a connection error. Only the six-argument constructor assigns fields; each shorter
 * one forwards to the next and fills what it lacks with null. Identity rests on the int type code
 * and the id, which hashCode mixes. equals also weighs the payload's hash and the parent id, but
 * only when both sides hold them.
 */
package com.ralvavan.storekit.data;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.utils.HashcodeUtils;

import java.io.Serializable;

public class StoreKitItem<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Type codes stored in _type and checked by both equals and hashCode, so two items with the
     * same id but different codes are never equal.
     */
    public static final int HIGHLIGHT_TYPE = 0;
    public static final int SECTION_TYPE = 1;
    public static final int ITEM_TYPE = 2;
    public static final int ITEM_LIST_TYPE = 3;
    public static final int NO_CONTENT_TYPE = 4;
    public static final int ITEM_TITLE_TYPE = 50;
    public static final int ITEM_CATEGORY_TYPE = 51;
    public static final int ITEM_ISSUE_TYPE = 52;
    public static final int ITEM_STOREMODEL_TYPE = 53;

    /**
     * Prefix that getSectionId puts in front of a section's id.
     */
    public static final String SECTION_TYPE_STRING = "SECTION_";

    private T _data;
    private int _type;
    private String _id;
    private String _parentId;
    /**
     * Null when the item is built by the three- or four-argument constructor.
     */
    private ItemListener<T> _listener;
    /**
     * Null unless it is supplied by the six-argument constructor or by setError.
     */
    private ConnectionError _error;

    /**
     * For id "7" it returns "SECTION_7". A null id yields just "SECTION_", so every null id maps
     * to the same section id.
     */
    public static String getSectionId(final String id) {
        return SECTION_TYPE_STRING + (id == null ? "" : id);
    }

    public StoreKitItem(final String id, final T data, final int type) {
        this(id, data, type, null, null);
    }

    public StoreKitItem(final String id, final T data, final int type, final String parentId) {
        this(id, data, type, parentId, null);
    }

    public StoreKitItem(final String id, final T data, final int type, final String parentId,
                        ItemListener<T> listener) {
        this(id, data, type, parentId, listener, null);
    }

    /**
     * Stores each argument as given, with no null checks.
     */
    public StoreKitItem(final String id, final T data, final int type, final String parentId, ItemListener<T> listener,
                        ConnectionError error) {
        this._id = id;
        this._data = data;
        this._type = type;
        this._parentId = parentId;
        this._listener = listener;
        this._error = error;
    }

    public T getData() {
        return _data;
    }

    public void setData(T data) {
        this._data = data;
    }

    public int getType() {
        return _type;
    }

    public void setType(int type) {
        this._type = type;
    }

    public String getParentId() {
        return _parentId;
    }

    public void setParentId(String parentId) {
        this._parentId = parentId;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    /**
     * Hashes type and id, the only fields that equals always compares.
     */
    public int hashCode() {
        return HashcodeUtils.hashcode(_type, _id);
    }

    /**
     * Id and type must match, and a null id matches only a null id. The payload is then compared
     * by hashCode rather than equals, so two different payloads with equal hashes pass. Parent ids
     * "a" and null skip the parent check and can still be equal, while "a" and "b" are unequal.
     */
    public boolean equals(Object o) {
        StoreKitItem lItem = (StoreKitItem) o;
        boolean lEqual;

        if ((_id != null) ? !_id.equals(lItem.getId()) : (lItem.getId() != null))
            lEqual = false;
        else if (_type != lItem.getType())
            lEqual = false;
        else
            lEqual = true;

        // If either payload is null this check is skipped, so a filled item can equal an empty one
        // with the same id and type.
        if ((_data != null) && (lItem.getData() != null))
            lEqual = lEqual && (_data.hashCode() == lItem.getData().hashCode());

        if ((_parentId != null) && (lItem.getParentId() != null))
            lEqual = lEqual && (_parentId.equals(lItem.getParentId()));

        return lEqual;

    }

    public ItemListener<T> getListener() {
        return _listener;
    }

    public void setListener(ItemListener<T> listener) {
        this._listener = listener;
    }

    public ConnectionError getError() {
        return _error;
    }

    public void setError(ConnectionError error) {
        this._error = error;
    }

    /**
     * Click callback that receives the payload of type T.
     */
    public interface ItemListener<T> {
        void onItemClick(T item);
    }
}
