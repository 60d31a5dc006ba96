/*
 * Builds the Android view for each pairing of element content (category, title, issue, store
 * model, featured item) and render style (banner, list, grid, card) by constructing one concrete
 * view class per method. The class has no fields, so every call creates a fresh view, and the
 * caller is responsible for adding it to a layout. The card methods for categories and for issues
 * both return the same spotlight view class, fed with the card entity. Native views are not
 * produced here: getNativeView returns null and removeNativeView has no effect, so callers of this
 * implementation must handle a null result.
 */
package com.ralvavan.storekit.factory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.storekit.controller.interfaces.nativeview.NativeViewInterface;
import com.ralvavan.storekit.entity.StoreElementBanner;
import com.ralvavan.storekit.entity.StoreElementCard;
import com.ralvavan.storekit.entity.StoreElementFeaturedItem;
import com.ralvavan.storekit.entity.StoreElementGrid;
import com.ralvavan.storekit.entity.StoreElementList;
import com.ralvavan.storekit.entity.StoreElementNativeView;
import com.ralvavan.storekit.factory.interfaces.StoreKitStoreElementFactoryInterface;
import com.ralvavan.storekit.view.bannerview.category.StoreElementCategoryBannerView;
import com.ralvavan.storekit.view.bannerview.issue.StoreElementIssueBannerView;
import com.ralvavan.storekit.view.bannerview.storemodel.StoreElementStoreModelBannerView;
import com.ralvavan.storekit.view.bannerview.title.StoreElementTitleBannerView;
import com.ralvavan.storekit.view.cardview.StoreElementSpotlightView;
import com.ralvavan.storekit.view.featureditem.StoreElementFeaturedItemView;
import com.ralvavan.storekit.view.gridview.StoreElementCategoryGridView;
import com.ralvavan.storekit.view.gridview.StoreElementTitleGridView;
import com.ralvavan.storekit.view.listview.category.StoreElementCategoryListView;
import com.ralvavan.storekit.view.listview.storemodel.StoreElementStoreModelListView;
import com.ralvavan.storekit.view.listview.title.StoreElementTitleListView;

/**
 * Holds no state, so one instance can be shared and called from any screen that needs element
 * views.
 */
public class StoreKitStoreElementFactoryImpl implements StoreKitStoreElementFactoryInterface {

    @Override
    public View getStoreElementCategoryBannerView(Context context, final StoreElementBanner storeElementBanner) {

        return new StoreElementCategoryBannerView(context, storeElementBanner);
    }

    @Override
    public View getStoreElementCategoryListView(Context context, final StoreElementList storeElementList) {

        // Built from the context alone; the list entity is not handed to the view by this factory.
        return new StoreElementCategoryListView(context);
    }

    @Override
    public View getStoreElementCategoryGridView(Context context, final StoreElementGrid storeElementGrid) {

        return new StoreElementCategoryGridView(context, storeElementGrid);
    }

    @Override
    public View getStoreElementCategoryCardView(Context context, final StoreElementCard storeElementCard) {

        // Category cards use the spotlight view, the same class that getStoreElementIssueCardView
        // returns.
        return new StoreElementSpotlightView(context, storeElementCard);
    }

    @Override
    public View getStoreElementTitleBannerView(Context context, final StoreElementBanner storeElementBanner) {

        return new StoreElementTitleBannerView(context, storeElementBanner);
    }

    @Override
    public View getStoreElementTitleListView(Context context, final StoreElementList storeElementList) {

        // Like the category list, built from the context only.
        return new StoreElementTitleListView(context);
    }

    @Override
    public View getStoreElementTitleGridView(Context context, final StoreElementGrid storeElementGrid) {

        return new StoreElementTitleGridView(context, storeElementGrid);
    }

    @Override
    public View getStoreElementIssueCardView(Context context, final StoreElementCard storeElementCard) {

        // Issue cards share the spotlight view with category cards; only the card entity passed in
        // differs.
        return new StoreElementSpotlightView(context, storeElementCard);
    }

    @Override
    public View getStoreElementIssueBannerView(Context context, final StoreElementBanner storeElementBanner) {

        return new StoreElementIssueBannerView(context, storeElementBanner);
    }

    @Override
    public View getStoreElementStoreModelBannerView(Context context, final StoreElementBanner storeElementBanner) {

        return new StoreElementStoreModelBannerView(context, storeElementBanner);
    }

    @Override
    public View getStoreElementStoreModelListView(Context context, final StoreElementList storeElementList) {

        // Built from the context only, as with the other list views.
        return new StoreElementStoreModelListView(context);
    }

    @Override
    public View getStoreElementFeaturedItemView(Context context, StoreElementFeaturedItem storeElementFeaturedItem) {

        return new StoreElementFeaturedItemView(context, storeElementFeaturedItem);
    }

    @Override
    public NativeViewInterface getNativeView(Context context, ViewGroup parentView, final StoreElementNativeView storeElementNativeView) {

        // Always null here; callers of this implementation get no native view object.
        return null;
    }

    /**
     * Has no effect in this implementation.
     */
    @Override
    public void removeNativeView(final StoreElementNativeView storeElementNativeView) {

    }
}
