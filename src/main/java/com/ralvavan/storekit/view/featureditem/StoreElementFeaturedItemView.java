/*
 * Shows one store element as a full-size carousel of featured items. The constructor tints a page
 * indicator, reads the auto-scroll settings from resources, builds the pager, and then asks the
 * controller to load items, passing this view as the listener. When featuredItemsLoaded delivers a
 * usable list, it maps each item to a cell model by media type and gives the list to the pager.
 * Taps come back through onCellViewClick, which turns the item's link type and source into an
 * activity launch or a deep-link request. The deep-link handler can then show a question dialog
 * through showInfoDialog, and recycling unloads the pager.
 */
package com.ralvavan.storekit.view.featureditem;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.FeaturedItemInfo.FeaturedItemLinkType;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.model.cellview.ImageCellViewModel;
import com.ralvavan.dp.kioskwidgets.model.cellview.VideoCellViewModel;
import com.ralvavan.dp.kioskwidgets.model.cellview.WebCellViewModel;
import com.ralvavan.dp.kioskwidgets.view.cellview.listener.OnCellViewClick;
import com.ralvavan.dp.kioskwidgets.view.featureditem.pager.FeaturedItemPagerView;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;
import com.ralvavan.framework.utils.deeplink.OnDeepLinkHandledListener;
import com.ralvavan.framework.utils.graphics.AQColorUtils;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.StoreKitDeepLinkHandlerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreElementFeaturedItemControllerInterface;
import com.ralvavan.storekit.controller.interfaces.parallax.StoreKitItemParallaxed;
import com.ralvavan.storekit.entity.StoreElementFeaturedItem;
import com.ralvavan.storekit.listener.StoreKitFeaturedItemControllerListener;
import com.ralvavan.storekit.listener.StoreKitItemRecycled;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewVertical;
import com.ralvavan.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class StoreElementFeaturedItemView extends FrameLayout implements StoreKitFeaturedItemControllerListener, StoreKitItemParallaxed, StoreKitItemRecycled, OnCellViewClick, RecyclerViewVertical.HorizontalScrollableElementInterface, KioskDialogListener {

    /**
     * Created once in the constructor and never replaced; it receives the loaded cells and is
     * unloaded when the element is recycled.
     */
    private FeaturedItemPagerView _featuredItemsPagerView;
    private StoreElementFeaturedItem _storeElementFeaturedItem;
    /**
     * Taken from the application's controller factory; it performs the featured item load and
     * reports back through featuredItemsLoaded.
     */
    private StoreElementFeaturedItemControllerInterface _controller;

    public StoreElementFeaturedItemView(Context context, StoreElementFeaturedItem storeElementFeaturedItem) {
        super(context);
        _storeElementFeaturedItem = storeElementFeaturedItem;
        _controller = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreElementFeaturedItemController();

        FrameLayout.LayoutParams frameLayoutLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(frameLayoutLp);

        // The selected dot uses the secondary indicator color and every other dot uses the main
        // color.
        int selectedColor = getResources().getColor(R.color.storekit_pageindicator_secondary);
        int defaultColor = getResources().getColor(R.color.storekit_pageindicator_main);

        // Both tints are applied to the same indicator drawable, so selected and unselected dots
        // differ only in color.
        Drawable selectedBitmap = AQColorUtils.forceColorFilter(getContext(), selectedColor, R.drawable.issue_pager_indicator_default);
        Drawable defaultBitmap = AQColorUtils.forceColorFilter(getContext(), defaultColor, R.drawable.issue_pager_indicator_default);

        StateListDrawable pageIndicatorDrawable = new StateListDrawable();
        // StateListDrawable returns the first state set that matches, and the empty set matches
        // every state, so the selected entry must be added first or it would never be shown.
        pageIndicatorDrawable.addState(new int[]{android.R.attr.state_selected}, selectedBitmap);
        pageIndicatorDrawable.addState(new int[]{}, defaultBitmap);

        // Only the exact text "true" turns animation on; "TRUE", "yes" or any other value leaves
        // it off.
        String isAnimatedString = getResources().getString(R.string.storekit_featured_items_animated_enable);
        boolean isAnimated = false;

        if (isAnimatedString != null) {
            isAnimated = isAnimatedString.contentEquals("true");
        }

        // If the resource is not a plain integer (for example "5s"), the stack trace is printed
        // and the interval stays 0; "3000" gives 3000.
        int interval = 0;
        try {
            interval = Integer.valueOf(getResources().getString(R.string.storekit_featured_items_interval));
        } catch (NumberFormatException exception) {
            exception.printStackTrace();
        }

        _featuredItemsPagerView = new FeaturedItemPagerView(context, isAnimated, interval, pageIndicatorDrawable,
                StoreKitApplication.getInstance().getBannerPlaceHolderView());
        // Ties the pager to this store element's id.
        _featuredItemsPagerView.setUniqueId(_storeElementFeaturedItem.getId());

        addView(_featuredItemsPagerView);


        // Runs last so that the pager field already exists when the listener callback fills it.
        _controller.loadFeaturedItems(_storeElementFeaturedItem, this);
    }

    /**
     * Does nothing, so scroll offsets from the recycler view have no effect on this element.
     */
    @Override
    public void parallaxStoreElementInRecyclerView(View parentView, int recyclerViewHeight, int dx, int dy) {        
    }

    @Override
    public void featuredItemsLoaded(List<FeaturedItem> featuredItems, ConnectionError error) {
        // Cells are built only when there is no error (null or NoError) and the list is non-null
        // and non-empty; in every other case the pager keeps its current content and no error
        // state is shown.
        if (((null == error) || (ConnectionError.ConnectionErrorType.NoError == error.getType())) && (null != featuredItems) && (!featuredItems.isEmpty())) {

            List<CellViewItem> cellViewItems = new ArrayList<CellViewItem>();

            for (FeaturedItem featuredItem : featuredItems) {
                // Web and video items pass their media source to the model. Every other media type
                // gets an image model that carries parallax ids, HTML and background ids instead.
                // In each case the cell is clickable only when the link type is not none, and this
                // view is the click listener.
                switch (featuredItem.getMediaType()) {
                    case web:{
                        cellViewItems.add(new CellViewItem(featuredItem.getId(),
                                new WebCellViewModel(featuredItem.getLinkType(),
                                        featuredItem.getLinkSource(),
                                        featuredItem.getMediaSrc(),
                                        !featuredItem.getLinkType().equals(FeaturedItemLinkType.none),
                                        featuredItem.getBackgroundImageList()),
                                featuredItem.getMediaType(),
                                this));
                        break;
                    }
                    case video:{
                        cellViewItems.add(new CellViewItem(featuredItem.getId(),
                                new VideoCellViewModel(featuredItem.getLinkType(),
                                        featuredItem.getLinkSource(),
                                        featuredItem.getMediaSrc(),
                                        !featuredItem.getLinkType().equals(FeaturedItemLinkType.none),
                                        featuredItem.getBackgroundImageList()),
                                featuredItem.getMediaType(),
                                this));
                        break;
                    }
                    default:{
                        cellViewItems.add(new CellViewItem(featuredItem.getId(),
                                new ImageCellViewModel(featuredItem.getLinkType(),
                                        featuredItem.getLinkSource(),
                                        featuredItem.getParallaxedElementIdsList(),
                                        !featuredItem.getLinkType().equals(FeaturedItemLinkType.none),
                                        featuredItem.getParallaxedElementHtml(),
                                        featuredItem.getBackgroundImageList(),
                                        featuredItem.getParallaxedBackgroundIdList()),
                                featuredItem.getMediaType(),
                                this));
                    }
                }
            }
            // The pager receives the whole list at once, in the same order as featuredItems.
            _featuredItemsPagerView.loadBannerItems(cellViewItems);
        }
    }

    @Override
    public void storeElementRecycled() {
        // Guards against recycling before the pager has been assigned.
        if (_featuredItemsPagerView!=null){
            _featuredItemsPagerView.unload();
        }
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
    }

    @Override
    public boolean isElementHorizontallyScrollable() {
        // Always true, so the enclosing vertical list treats this element as horizontally
        // scrollable.
        return true;
    }

    @Override
    public void onCellViewClick(CellViewItem cellViewItem) {
        // Clicks are ignored unless the cell, its link type and its link source are all set.
        if (null != cellViewItem && cellViewItem.getData().getMediaLinkType() != null && cellViewItem.getData().getMediaLinkSrc() != null) {
            Intent detailIntent = null;

            // For category, title and issue links, a detail activity intent is built whose extras
            // hold the model class and use the link source as the item id.
            if (FeaturedItemLinkType.category.equals(cellViewItem.getData().getMediaLinkType())) {
                detailIntent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
                detailIntent.putExtra("EXTRA_ITEM_CLASS", Category.class);
                detailIntent.putExtra("EXTRA_ITEM_ID", cellViewItem.getData().getMediaLinkSrc());
            } else if (FeaturedItemLinkType.title.equals(cellViewItem.getData().getMediaLinkType())) {
                detailIntent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
                detailIntent.putExtra("EXTRA_ITEM_CLASS", Title.class);
                detailIntent.putExtra("EXTRA_ITEM_ID", cellViewItem.getData().getMediaLinkSrc());
            } else if (FeaturedItemLinkType.issue.equals(cellViewItem.getData().getMediaLinkType())) {
                detailIntent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
                detailIntent.putExtra("EXTRA_ITEM_CLASS", Issue.class);
                detailIntent.putExtra("EXTRA_ITEM_ID", cellViewItem.getData().getMediaLinkSrc());
            } else if (FeaturedItemLinkType.url.equals(cellViewItem.getData().getMediaLinkType())) {
                // The URL is parsed once. If a deep-link handler exists and recognises it, the
                // handler resolves it through a callback and detailIntent stays null, so nothing
                // is started below. Otherwise the URL falls back to a generic ACTION_VIEW intent.
                Uri url = Uri.parse(cellViewItem.getData().getMediaLinkSrc());
                StoreKitDeepLinkHandlerInterface deepLinkHandler = StoreKitApplication.getInstance().getDeepLinkHandler();
                if (deepLinkHandler != null) {

                    if (deepLinkHandler.isUrlDeepLink(url)) {
                        // Registers this view so the handler can ask the user a question through
                        // showInfoDialog.
                        deepLinkHandler.setDialogListener(this);
                        deepLinkHandler.handleDeepLink(getContext(), Uri.parse(cellViewItem.getData().getMediaLinkSrc()), new OnDeepLinkHandledListener() {
                            @Override
                            public void onDeepLinkHandled(Intent intentToStart) {
                                // A null result from the handler starts no activity.
                                if (intentToStart != null) {
                                    getContext().startActivity(intentToStart);
                                }
                            }
                        }, DeepLinkHandlerInterface.DeepLinkOrigin.deepLinkFromBanner);
                    } else {
                        detailIntent = new Intent(Intent.ACTION_VIEW);
                        detailIntent.setData(url);
                    }
                } else {
                    detailIntent = new Intent(Intent.ACTION_VIEW);
                    detailIntent.setData(url);
                }

            } else if (FeaturedItemLinkType.video.equals(cellViewItem.getData().getMediaLinkType())) {
                // Setting the video MIME type together with the data lets a video player handle
                // the link.
                detailIntent = new Intent(Intent.ACTION_VIEW);
                detailIntent.setDataAndType(Uri.parse(cellViewItem.getData().getMediaLinkSrc()), "video/*");
            }

            // Link types matched by no branch, such as none, and handled deep links leave the
            // intent null, so no activity is started.
            if (detailIntent != null) {
                getContext().startActivity(detailIntent);
            }
        }
    }

    @Override
    public void showInfoDialog(int resourceIconID, String title, String content, DialogUtils.SimpleQuestionListener dialogListener) {
        // The icon id is ignored and 0 is passed instead. The dialog uses yes/no labels and a
        // light alert theme, and the caller's listener receives the answer.
        DialogUtils.showSimpleQuestionDial(getContext(), R.style.ThemeLightAlertDialog, 0, title, content,
                getContext().getString(R.string.afdpkw_dialog_yes), getContext().getString(R.string.afdpkw_dialog_no), dialogListener, null);
    }
}
