/*
 * Shows a video element as a still image banner rather than a player. updateCellView picks the
 * link type from the element's video type, builds an ImageCellViewModel from the element's URL and
 * images, and hands it to the single ImageCellView. Clicks reach the caller's listener directly
 * through the cell item. Parallax and recycling callbacks do nothing.
 */
package com.ralvavan.storekit.view.bannerview.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.model.cellview.ImageCellViewModel;
import com.ralvavan.dp.kioskwidgets.view.cellview.ImageCellView;
import com.ralvavan.dp.kioskwidgets.view.cellview.listener.OnCellViewClick;
import com.ralvavan.storekit.controller.interfaces.parallax.StoreKitItemParallaxed;
import com.ralvavan.storekit.entity.StoreElementVideo;
import com.ralvavan.storekit.listener.StoreKitItemRecycled;
import com.ralvavan.storekit.view.R;

public class StoreElementVideoImageBannerView extends FrameLayout implements StoreKitItemParallaxed, StoreKitItemRecycled{

    /**
     * Set once in buildUI, which every constructor runs.
     */
    private ImageCellView _imageCellView;

    public StoreElementVideoImageBannerView(Context context) {
        this(context, null);
    }

    public StoreElementVideoImageBannerView(Context context, AttributeSet attrs) {
        // Both shorter constructors chain here with -1 as the style attribute, so buildUI runs
        // once per instance.
        this(context, attrs, -1);
    }

    public StoreElementVideoImageBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    /**
     * Uses the four-argument FrameLayout constructor, available from API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StoreElementVideoImageBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildUI();
    }

    private void buildUI(){
        _imageCellView = new ImageCellView(getContext(), ContextCompat.getDrawable(getContext(), R.drawable.placeholder_banner));

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        addView(_imageCellView);
    }

    @Override
    public void storeElementRecycled() {
    }

    /**
     * Update the {@link ImageCellView} with the given {@link StoreElementVideo}
     *
     * @param storeElementVideo the video to load
     * @param onCellViewClick a listener notified when the image is clicked
     */
    public void updateCellView(StoreElementVideo storeElementVideo, OnCellViewClick<ImageCellViewModel> onCellViewClick){
        ImageCellViewModel imageCellViewModel;

        // video type 0 links to a video, any other type to a url
        if (storeElementVideo.getVideoType() == 0){
            // The same image id list fills both of the last two slots, and the third and fifth
            // arguments are null.
            imageCellViewModel = new ImageCellViewModel(FeaturedItemInfo.FeaturedItemLinkType.video,
                    storeElementVideo.getUrl(),
                    null,
                    storeElementVideo.isActionInBanner(),
                    null,
                    storeElementVideo.getImageIdsList(),
                    storeElementVideo.getImageIdsList());
        } else {
            imageCellViewModel = new ImageCellViewModel(FeaturedItemInfo.FeaturedItemLinkType.url,
                    storeElementVideo.getUrl(),
                    null,
                    storeElementVideo.isActionInBanner(),
                    null,
                    storeElementVideo.getImageIdsList(),
                    storeElementVideo.getImageIdsList());
        }

        // The item is tagged with the parallax media type rather than video, even though the
        // element is a video.
        _imageCellView.cellViewUpdated(new CellViewItem<>(storeElementVideo.getId(), imageCellViewModel, FeaturedItemInfo.FeaturedItemMediaType.parallax, onCellViewClick));
    }

    @Override
    public void parallaxStoreElementInRecyclerView(View itemView, int parentHeight, int dx, int dy) {}
}
