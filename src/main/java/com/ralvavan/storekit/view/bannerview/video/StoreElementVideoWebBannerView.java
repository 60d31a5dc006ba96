/*
 * Shows a video element through a WebCellView that loads the element's URL. updateCellView stores
 * the caller's listener, builds the web model and cell item, and registers this view itself as the
 * item's click listener. onCellViewClick then forwards the stored item to the caller.
 * setWebViewVisible passes visibility through to the cell, and parallax and recycling do nothing.
 */
package com.ralvavan.storekit.view.bannerview.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.model.cellview.WebCellViewModel;
import com.ralvavan.dp.kioskwidgets.view.cellview.WebCellView;
import com.ralvavan.dp.kioskwidgets.view.cellview.listener.OnCellViewClick;
import com.ralvavan.storekit.controller.interfaces.parallax.StoreKitItemParallaxed;
import com.ralvavan.storekit.entity.StoreElementVideo;
import com.ralvavan.storekit.listener.StoreKitItemRecycled;
import com.ralvavan.storekit.view.R;

public class StoreElementVideoWebBannerView extends RelativeLayout implements StoreKitItemParallaxed, StoreKitItemRecycled, OnCellViewClick{

    private WebCellView _webCellView;
    /**
     * Null until updateCellView runs, so clicks before that are dropped.
     */
    private OnCellViewClick<WebCellViewModel> _listener;
    /**
     * The item last handed to the cell; on a click it is forwarded instead of the item the click
     * reports.
     */
    private CellViewItem<WebCellViewModel> _cellViewItem;

    public StoreElementVideoWebBannerView(Context context) {
        this(context, null);
    }

    public StoreElementVideoWebBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public StoreElementVideoWebBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StoreElementVideoWebBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildUI();
    }
    

    private void buildUI(){
        _webCellView = new WebCellView(getContext(), ContextCompat.getDrawable(getContext(), R.drawable.placeholder_banner));

        // FrameLayout's params class is combined with RelativeLayout's MATCH_PARENT constants, so
        // the view fills its parent in both directions.
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        addView(_webCellView);
    }

    @Override
    public void storeElementRecycled() {
    }

    /**
     * Update the {@link WebCellView} with the given {@link StoreElementVideo}
     *
     * @param storeElementVideo the video to load
     * @param onCellViewClick a listener notified when the banner is clicked
     */
    public void updateCellView(StoreElementVideo storeElementVideo, OnCellViewClick<WebCellViewModel> onCellViewClick){
        _listener = onCellViewClick;
        // The link type is always none and the second argument is null; the URL and image ids come
        // from the element.
        WebCellViewModel imageCellViewModel = new WebCellViewModel(FeaturedItemInfo.FeaturedItemLinkType.none,
                null,
                storeElementVideo.getUrl(),
                storeElementVideo.isActionInBanner(),
                storeElementVideo.getImageIdsList());
        // This view, not the caller's listener, is registered on the item, so clicks pass through
        // onCellViewClick below.
        _cellViewItem = new CellViewItem<>(storeElementVideo.getId(), imageCellViewModel, FeaturedItemInfo.FeaturedItemMediaType.web, this);
        _webCellView.cellViewUpdated(_cellViewItem);
    }

    @Override
    public void parallaxStoreElementInRecyclerView(View itemView, int parentHeight, int dx, int dy) {}

    @Override
    public void onCellViewClick(CellViewItem cellViewItem) {
        if (_listener != null){
            // Forwards the stored item rather than the cellViewItem argument, so the caller always
            // receives the typed item built in updateCellView.
            _listener.onCellViewClick(_cellViewItem);
        }
    }

    public void setWebViewVisible(boolean is){
        _webCellView.setWebViewIsVisible(is);
    }
}
