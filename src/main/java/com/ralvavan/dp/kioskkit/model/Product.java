/*
 * Plain serializable holder of one store product. Each field is set and read only through its
 * paired setter and getter, with no checks or defaults, so every getter returns null (or false for
 * the subscribed flag) until its setter runs. Serializing a product also serializes the title it
 * holds.
 */
package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.dp.connection.ConnectionGlobals;

import java.io.Serializable;

/**
 * A product sold in the store (a subscription to a title or a single item).
 */
public class Product implements Serializable {

    /**
     * Fixed stream version: changing it makes products serialized before the change unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String _id;
    private Title _title;
    private ConnectionGlobals.ProductKind _kind;
    private String _label;
    /**
     * Kept as text exactly as set; nothing here parses, formats or checks it.
     */
    private String _price;
    private String _sku;
    private boolean _subscribed;
    private String _subscriptionInterval;

    public Product() {
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public Title getTitle() {
        return _title;
    }

    public void setTitle(Title title) {
        _title = title;
    }

    public ConnectionGlobals.ProductKind getKind() {
        return _kind;
    }

    public void setKind(ConnectionGlobals.ProductKind kind) {
        _kind = kind;
    }

    public String getLabel() {
        return _label;
    }

    public void setLabel(String label) {
        _label = label;
    }

    public String getPrice() {
        return _price;
    }

    public void setPrice(String price) {
        _price = price;
    }

    public String getSku() {
        return _sku;
    }

    public void setSku(String sku) {
        _sku = sku;
    }

    public boolean isSubscribed() {
        return _subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        _subscribed = subscribed;
    }

    public String getSubscriptionInterval() {
        return _subscriptionInterval;
    }

    public void setSubscriptionInterval(String subscriptionInterval) {
        _subscriptionInterval = subscriptionInterval;
    }
}
