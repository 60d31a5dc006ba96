/*
 * Shared string keys for a cover-image transition, for the type/value lookups of overlay store
 * elements, and for a resource URI prefix.
 */
package com.ralvavan.storekit.data;

public interface StoreKitViewConstants {

    public final String TRANSITION_COVER_IMAGE = "TRANSITION_COVER_IMAGE";

    String OVERLAY_STORE_ELEMENT_CATEGORY_TYPE_IMAGE = "image";
    String OVERLAY_STORE_ELEMENT_CATEGORY_TYPE_HTML = "text/html";
    String OVERLAY_STORE_ELEMENT_CATEGORY_TYPE = "type";
    String OVERLAY_STORE_ELEMENT_CATEGORY_VALUE = "value";

    String ANDROID_RESOURCE_FOR_FRESCO = "res://";

}
