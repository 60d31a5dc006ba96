package com.ralvavan.dp.connection.model.storemodel;

/**
 * Constants of internal structure for StoreElements.
 *
 */
public interface StoreElementConstants {

    /**
     * The {@link StoreElement} type at custom format structure Storemodel
     */
    String STORE_ELEMENT_TYPE_STORE_MODEL = "STORE_MODEL";

    /**
     * The type STRING for {@link StoreElementType#TITLE}
     */
    String STORE_ELEMENT_TYPE_TITLE = "TITLE";

    /**
     * The type STRING for {@link StoreElementType#ISSUE}
     */
    String STORE_ELEMENT_TYPE_ISSUE = "ISSUE";

    /**
     * The type STRING for {@link StoreElementType#CATEGORY}
     */
    String STORE_ELEMENT_TYPE_CATEGORY = "CATEGORY";

    /**
     * The type STRING for {@link StoreElementType#NATIVE_VIEW}
     */
    String STORE_ELEMENT_TYPE_NATIVE_VIEW = "VIEW";

    /**
     * The type STRING for {@link StoreElementType#HTML_WEB}
     */
    String STORE_ELEMENT_TYPE_HTML_WEB = "HTML_WEB";

    /**
     * The type STRING for {@link StoreElementType#VIDEO}
     */
    String STORE_ELEMENT_TYPE_VIDEO = "VIDEO";
    /**
     * The type STRING for {@link StoreElementType#UNKNOWN}
     */
    String STORE_ELEMENT_TYPE_UNKNOWN = "UNKNOWN";

    /**
     * The type STRING for {@link StoreElementType#FEATURED_ITEM}
     */
    String STORE_ELEMENT_TYPE_FEATURED_ITEM = "FEATURED_ITEM";

    // -- RENDERER INFORMATION

    String STORE_ELEMENT_RENDER_BANNER = "Banner";

    /**
     * Renderer names keep this mixed capitalisation, unlike the upper-case element type strings
     * above. Anything compared against them has to use the same spelling.
     */
    String STORE_ELEMENT_RENDER_CARD = "Card";

    String STORE_ELEMENT_RENDER_LIST = "List";

    String STORE_ELEMENT_RENDER_PAGER = "Pager";

    String STORE_ELEMENT_RENDER_GRID = "Grid";

    String STORE_ELEMENT_RENDER_NATIVE = "Native";

}
