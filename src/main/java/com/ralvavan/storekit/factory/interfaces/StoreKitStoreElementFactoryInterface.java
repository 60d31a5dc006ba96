package com.ralvavan.storekit.factory.interfaces;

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

/**
 * Contract for building the view of each store element, chosen by element kind (banner, list,
 * grid, card, featured item) and by content type (Category, Title, Issue, StoreModel). Not every
 * pair has a method: there is no Title card, no Issue list or grid, and no StoreModel grid or
 * card. Each view method takes the Android Context the view is created in and returns a plain
 * View. Native views differ: getNativeView also receives the parent ViewGroup and returns a
 * NativeViewInterface rather than a View. removeNativeView is its counterpart and takes the same
 * StoreElementNativeView, so removal is keyed by the element rather than by a view.
 * StoreKitStoreElementFactoryImpl implements this interface; any replacement must supply every
 * method listed here.
 */
public interface StoreKitStoreElementFactoryInterface {

    /**
     * Get the view that represent the {@link StoreElementBanner} for the type Category
     * @param context
     * @param storeElementBanner
     * @return
     */
    View getStoreElementCategoryBannerView(Context context, final StoreElementBanner storeElementBanner);

    /**
     * Get the view that represent the {@link StoreElementList} for the type Category
     * @param context
     * @param storeElementList
     * @return
     */
    View getStoreElementCategoryListView(Context context, final StoreElementList storeElementList);

    /**
     * Get the view that represent the {@link StoreElementGrid} for the type Category
     * @param context
     * @param storeElementGrid
     * @return
     */
    View getStoreElementCategoryGridView(Context context, final StoreElementGrid storeElementGrid);

    /**
     * Get the view that represent the {@link StoreElementCard} for the type Category
     * @param context
     * @param storeElementCard
     * @return
     */
    View getStoreElementCategoryCardView(Context context, final StoreElementCard storeElementCard);

    /**
     * Get the view that represent the {@link StoreElementBanner} for the type Title
     * @param context
     * @param storeElementBanner
     * @return
     */
    View getStoreElementTitleBannerView(Context context, final StoreElementBanner storeElementBanner);

    /**
     * Get the view that represent the {@link StoreElementList} for the type Title
     * @param context
     * @param storeElementList
     * @return
     */
    View getStoreElementTitleListView(Context context, final StoreElementList storeElementList);

    /**
     * Get the view that represent the {@link StoreElementGrid} for the type Title
     * @param context
     * @param storeElementGrid
     * @return
     */
    View getStoreElementTitleGridView(Context context, final StoreElementGrid storeElementGrid);

    /**
     * Get the view that represent the {@link StoreElementCard} for the type Issue
     * @param context
     * @param storeElementCard
     * @return
     */
    View getStoreElementIssueCardView(Context context, final StoreElementCard storeElementCard);

    /**
     * Get the view that represent the {@link StoreElementBanner} for the type Issue
     * @param context
     * @param storeElementBanner
     * @return
     */
    View getStoreElementIssueBannerView(Context context, final StoreElementBanner storeElementBanner);

    /**
     * Get the view that represent the {@link StoreElementBanner} for the type StoreModel
     * @param context
     * @param storeElementBanner
     * @return
     */
    View getStoreElementStoreModelBannerView(Context context, final StoreElementBanner storeElementBanner);

    /**
     * Get the view that represent the {@link StoreElementList} for the type StoreModel
     * @param context
     * @param storeElementList
     * @return
     */
    View getStoreElementStoreModelListView(Context context, final StoreElementList storeElementList);

    /**
     * Get the view that represent the {@link StoreElementFeaturedItem}
     * @param context
     * @param storeElementFeaturedItem
     * @return
     */
    View getStoreElementFeaturedItemView(Context context, final StoreElementFeaturedItem  storeElementFeaturedItem);

    /**
     * Get the view that represent the {@link StoreElementNativeView}
     * @param context
     * @param storeElementNativeView
     * @return
     */
    NativeViewInterface getNativeView(Context context, ViewGroup parentView, final StoreElementNativeView storeElementNativeView);

    /**
     *
     * Remove the view that represent the {@link StoreElementNativeView}
     * @param storeElementNativeView
     */
    void removeNativeView(final StoreElementNativeView storeElementNativeView);
}
