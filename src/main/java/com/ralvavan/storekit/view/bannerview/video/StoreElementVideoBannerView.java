/*
 * Wraps a single VideoCellView in a full-size frame so a store list can show a video element.
 * updateCellView builds a video model from a StoreElementVideo and pushes it into the cell. The
 * parallax callback, fired as the list scrolls, either applies the cell's current state or, if the
 * cell has no children yet, replays its stored item. Attaching to and detaching from the window
 * toggle the cell's visibility, and recycling does nothing.
 */
package com.ralvavan.storekit.view.bannerview.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.model.cellview.VideoCellViewModel;
import com.ralvavan.dp.kioskwidgets.view.cellview.VideoCellView;
import com.ralvavan.dp.kioskwidgets.view.cellview.listener.OnCellViewClick;
import com.ralvavan.storekit.controller.interfaces.parallax.StoreKitItemParallaxed;
import com.ralvavan.storekit.entity.StoreElementVideo;
import com.ralvavan.storekit.listener.StoreKitItemRecycled;
import com.ralvavan.storekit.view.R;

public class StoreElementVideoBannerView extends FrameLayout implements StoreKitItemParallaxed, StoreKitItemRecycled{

    /**
     * Created once in buildUI, which every constructor runs, and never replaced, so the other
     * methods use it without a null check.
     */
    private VideoCellView _videoCellView;

    public StoreElementVideoBannerView(Context context) {
        this(context, null);
    }

    public StoreElementVideoBannerView(Context context, AttributeSet attrs) {
        // Both shorter constructors chain here with -1 as the style attribute, so buildUI runs
        // exactly once per instance.
        this(context, attrs, -1);
    }

    public StoreElementVideoBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    /**
     * Uses the four-argument FrameLayout constructor, available from API 21, and builds the same
     * UI.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StoreElementVideoBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildUI();
    }

    private void buildUI(){
        _videoCellView = new VideoCellView(getContext(), ContextCompat.getDrawable(getContext(), R.drawable.placeholder_banner));

        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        addView(_videoCellView);
    }

    @Override
    public void storeElementRecycled() {
    }

    /**
     * Update the {@link VideoCellView} with the given {@link StoreElementVideo}
     *
     * @param storeElementVideo the video to load
     * @param onCellViewClick a listener notified when the video is clicked
     */
    public void updateCellView(StoreElementVideo storeElementVideo, OnCellViewClick<VideoCellViewModel> onCellViewClick){
        // The link type is always video and the second model argument is null; the autoplay, loop
        // and cache flags come straight from the element.
        VideoCellViewModel videoCellViewModel = new VideoCellViewModel(FeaturedItemInfo.FeaturedItemLinkType.video,
                null,
                storeElementVideo.getUrl(),
                storeElementVideo.isActionInBanner(),
                storeElementVideo.getImageIdsList(),
                storeElementVideo.isAutoplay(),
                storeElementVideo.isLoop(),
                storeElementVideo.isCache());
        // The pause flag is cleared and the media controller enabled before the new item is handed
        // over, so a reused view does not carry a user pause over from its previous element.
        _videoCellView.setPausedByUser(false);
        _videoCellView.setHasMediaController(true);
        _videoCellView.cellViewUpdated(new CellViewItem<>(storeElementVideo.getId(), videoCellViewModel, FeaturedItemInfo.FeaturedItemMediaType.video, onCellViewClick));
    }

    @Override
    public void parallaxStoreElementInRecyclerView(View itemView, int parentHeight, int dx, int dy) {
        // A child count of zero is taken to mean the cell has not built its content, so its own
        // stored item is passed back in to rebuild it. Otherwise the current state is applied and
        // the media controller hidden on every scroll step. The height, dx and dy arguments are
        // not used.
        if(_videoCellView.getChildCount() > 0){
            _videoCellView.setCurrentState();
            _videoCellView.hideMediaController();
        } else {
            _videoCellView.cellViewUpdated(_videoCellView.getCellViewItem());
        }
    }

    public void setVideoViewVisible(boolean isVisible){
        _videoCellView.setViewVisible(isVisible);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Visibility follows window attachment: the cell is marked visible when added and not
        // visible when removed.
        _videoCellView.setVisible(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        _videoCellView.setVisible(false);
    }
}
