/*
 * Splits a mixed list of StoreElement objects into typed lists, one per render style or element
 * type. The caller builds the divisor with the full list and calls divideStoreElements, which
 * fills the typed lists and returns the divisor itself. The getters then expose the typed lists.
 * Each getter returns null until divideStoreElements has run.
 */
package com.ralvavan.storekit.service;

import com.ralvavan.storekit.entity.StoreElement;
import com.ralvavan.storekit.entity.StoreElementBanner;
import com.ralvavan.storekit.entity.StoreElementCard;
import com.ralvavan.storekit.entity.StoreElementFeaturedItem;
import com.ralvavan.storekit.entity.StoreElementGrid;
import com.ralvavan.storekit.entity.StoreElementHtmlWeb;
import com.ralvavan.storekit.entity.StoreElementList;
import com.ralvavan.storekit.entity.StoreElementNativeView;
import com.ralvavan.storekit.entity.StoreElementVideo;
import com.ralvavan.storekit.entity.enums.StoreElementRender;
import com.ralvavan.storekit.entity.enums.StoreElementType;

import java.util.ArrayList;
import java.util.List;

public class SpecificStoreElementsDivisor {

    /**
     * Source list given to the constructor; it is read only by divideStoreElements and must not be
     * null when that runs.
     */
    private List<StoreElement> _storeElements;

    /**
     * Typed results, one list per category, rebuilt on every divideStoreElements call.
     */
    private List<StoreElementBanner> _storeElementBanners;
    private List<StoreElementList> _storeElementLists;
    private List<StoreElementFeaturedItem> _storeElementFeaturedItems;
    private List<StoreElementNativeView> _storeElementNativeViews;
    private List<StoreElementVideo> _storeElementVideos;
    private List<StoreElementHtmlWeb> _storeElementHtmlWeb;
    private List<StoreElementGrid> _storeElementGrids;
    private List<StoreElementCard> _storeElementCards;

    public SpecificStoreElementsDivisor(List<StoreElement> storeElements) {
        _storeElements = storeElements;
    }

    /**
     * Returns null if divideStoreElements has not been called yet.
     */
    public List<StoreElementGrid> getStoreElementGrids() {

        return _storeElementGrids;
    }

    public List<StoreElementBanner> getStoreElementBanners() {

        return _storeElementBanners;
    }

    public List<StoreElementList> getStoreElementLists() {

        return _storeElementLists;
    }

    public List<StoreElementFeaturedItem> getStoreElementFeaturedItems() {

        return _storeElementFeaturedItems;
    }

    public List<StoreElementNativeView> getStoreElementNativeViews() {
        return _storeElementNativeViews;
    }

    public List<StoreElementVideo> getStoreElementVideos() {
        return _storeElementVideos;
    }

    public List<StoreElementHtmlWeb> getStoreElementHtmlWeb() {
        return _storeElementHtmlWeb;
    }

    public List<StoreElementCard> getStoreElementCards() {
        return _storeElementCards;
    }

    /**
     * Divise les StoreElement d'une liste globale en StoreElement par type ou render
     */
    public SpecificStoreElementsDivisor divideStoreElements() {
        // Fresh lists on each call, so calling divideStoreElements twice does not duplicate
        // elements.
        _storeElementBanners = new ArrayList<>();
        _storeElementLists = new ArrayList<>();
        _storeElementFeaturedItems = new ArrayList<>();
        _storeElementNativeViews = new ArrayList<>();
        _storeElementHtmlWeb = new ArrayList<>();
        _storeElementVideos = new ArrayList<>();
        _storeElementGrids = new ArrayList<>();
        _storeElementCards = new ArrayList<>();

        // Render is checked before type, and the first match wins through continue. An element
        // with render CARD and type VIDEO, for example, lands only in the cards list. Elements
        // that match no render or type are dropped. Each cast assumes the concrete class agrees
        // with the render or type; a mismatch throws ClassCastException.
        for (StoreElement se : _storeElements) {
            if (StoreElementRender.GRID.equals(se.getRender())) {
                _storeElementGrids.add((StoreElementGrid) se);
                continue;
            }

            if (StoreElementRender.CARD.equals(se.getRender())) {
                _storeElementCards.add((StoreElementCard) se);
                continue;
            }

            if (StoreElementRender.BANNER.equals(se.getRender())) {
                _storeElementBanners.add((StoreElementBanner) se);
                continue;
            }

            if (StoreElementRender.LIST.equals(se.getRender())) {
                _storeElementLists.add((StoreElementList) se);
                continue;
            }
            
            if (StoreElementType.FEATURED_ITEM.equals(se.getType())) {
                _storeElementFeaturedItems.add((StoreElementFeaturedItem) se);
                continue;
            }

            if (StoreElementType.VIEW.equals(se.getType())) {
                _storeElementNativeViews.add((StoreElementNativeView) se);
                continue;
            }

            if (StoreElementType.VIDEO.equals(se.getType())) {
                _storeElementVideos.add((StoreElementVideo) se);
                continue;
            }

            if (StoreElementType.HTML_WEB.equals(se.getType())) {
                _storeElementHtmlWeb.add((StoreElementHtmlWeb) se);
                continue;
            }

        }

        // Returning this allows chaining, as in new
        // SpecificStoreElementsDivisor(list).divideStoreElements().getStoreElementGrids().
        return this;
    }

}
