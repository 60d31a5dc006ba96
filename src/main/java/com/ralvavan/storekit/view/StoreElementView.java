package com.ralvavan.storekit.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.parallax.StoreKitItemParallaxed;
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
import com.ralvavan.storekit.data.cellviewDTO.StoreModelCellViewDTO;
import com.ralvavan.storekit.listener.StoreKitItemRecycled;
import com.ralvavan.storekit.view.bannerview.htmlweb.StoreElementHtmlWebBannerView;
import com.ralvavan.storekit.view.bannerview.video.StoreElementVideoBannerView;
import com.ralvavan.storekit.view.bannerview.video.StoreElementVideoImageBannerView;
import com.ralvavan.storekit.view.bannerview.video.StoreElementVideoWebBannerView;
import com.ralvavan.storekit.view.itemdecoration.sticky.StickyHeaderGestureDispatcher;
import com.ralvavan.storekit.view.listview.category.StoreElementCategoryListView;
import com.ralvavan.storekit.view.listview.storemodel.StoreElementStoreModelListView;
import com.ralvavan.storekit.view.listview.title.StoreElementTitleListView;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewVertical;

/**
 * View which contains:
 *  - a view which contains a title;
 *  - a view which displays a list of issues with for each a cover and a title;
 *  - a view which displays banners;
 */
public class StoreElementView extends FrameLayout implements StickyHeaderGestureDispatcher.StickyHeaderGestureDetectorInterface, RecyclerViewVertical.HorizontalScrollableElementInterface  {

    private static final String TAG = StoreElementView.class.getSimpleName();

    /**
     * StoreElement attached with this view.<br/>
     * It allow us to know what underview create (or update).
     */
    private StoreElement _storeElement;

    /**
     * Detect and dispatch touch event when a store element is sticky.
     */
    private StickyHeaderGestureDispatcher _stickyHeaderGestureDispatcher;

    /**
     * RecyclerView
     */
    private RecyclerView _recyclerView;

    /**
     * View which contains the StoreElement.
     */
    private View _storeElementChildView;

    /**
     * Simple constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
     */
    public StoreElementView(Context context) {
        this(context, null);
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called when a view is being constructed from an XML file, supplying attributes that were specified in the XML file. This version passes -1 as default style attribute.
     *
     * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public StoreElementView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Perform inflation from XML and apply a class-specific base style.
     *
     * @param context      The Context the view is running in, through which it can access the current theme, resources, etc.
     * @param attrs        The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a reference to a style resource that supplies default values for the view. Can be 0 to not look for defaults.
     */
    public StoreElementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Generate a {@link StoreElementView} which contains a banner view.<br/>
     * This method initialize the StoreElementView.
     *
     * @param recyclerView        RecyclerView
     * @param storeElementBanner  StoreElementBanner.
     */
    public void createStoreElementBannerView(RecyclerView recyclerView, StoreElementBanner storeElementBanner) {

        initializeStoreElementView(recyclerView, storeElementBanner);

        // Only TITLE, CATEGORY, STORE_MODEL and ISSUE produce a banner child. For any other type
        // no view is added.
        if (StoreElementType.TITLE.equals(storeElementBanner.getType())) {
            _storeElementChildView = StoreKitApplication.getInstance().getStoreKitStoreElementFactory().getStoreElementTitleBannerView(getContext(), storeElementBanner);
            addView(_storeElementChildView);
        } else if (StoreElementType.CATEGORY.equals(storeElementBanner.getType())) {
            _storeElementChildView = StoreKitApplication.getInstance().getStoreKitStoreElementFactory().getStoreElementCategoryBannerView(getContext(), storeElementBanner);
            addView(_storeElementChildView);
        } else if (StoreElementType.STORE_MODEL.equals(storeElementBanner.getType())) {
            _storeElementChildView = StoreKitApplication.getInstance().getStoreKitStoreElementFactory().getStoreElementStoreModelBannerView(getContext(), storeElementBanner);
            addView(_storeElementChildView);
        } else if (StoreElementType.ISSUE.equals(storeElementBanner.getType())) {
            _storeElementChildView = StoreKitApplication.getInstance().getStoreKitStoreElementFactory().getStoreElementIssueBannerView(getContext(), storeElementBanner);
            addView(_storeElementChildView);
        }
    }

    /**
     * Generate a {@link StoreElementView} which contains a list view.<br/>
     * This method initialize the StoreElementView.
     *
     * @param recyclerView      RecyclerView
     * @param storeElementList  StoreElementList.
     */
    public void createStoreElementListView(RecyclerView recyclerView, StoreElementList storeElementList) {

        initializeStoreElementView(recyclerView, storeElementList);

        // Title and category list views are filled through updateView right after creation, while
        // the store-model list view is added as the factory returns it.
        if (StoreElementType.TITLE.equals(storeElementList.getType())) {
            _storeElementChildView = StoreKitApplication.getInstance().getStoreKitStoreElementFactory().getStoreElementTitleListView(getContext(), storeElementList);
            ((StoreElementTitleListView)_storeElementChildView).updateView(storeElementList);
            addView(_storeElementChildView);
        } else if (StoreElementType.CATEGORY.equals(storeElementList.getType())) {
            _storeElementChildView = StoreKitApplication.getInstance().getStoreKitStoreElementFactory().getStoreElementCategoryListView(getContext(), storeElementList);
            ((StoreElementCategoryListView)_storeElementChildView).updateView(storeElementList);
            addView(_storeElementChildView);
        } else if (StoreElementType.STORE_MODEL.equals(storeElementList.getType())) {
            _storeElementChildView = StoreKitApplication.getInstance().getStoreKitStoreElementFactory().getStoreElementStoreModelListView(getContext(), storeElementList);
            ((StoreElementStoreModelListView)_storeElementChildView).updateView(new StoreModelCellViewDTO(storeElementList.getReferenceId()));
            addView(_storeElementChildView);
        }

    }

    /**
     * Generate a {@link StoreElementView} which contains a grid view.<br/>
     * This method initialize the StoreElementView.
     *
     * @param recyclerView     RecyclerView
     * @param storeElementGrid StoreElementGrid
     */
    public void createStoreElementGridView(RecyclerView recyclerView, StoreElementGrid storeElementGrid) {

        initializeStoreElementView(recyclerView, storeElementGrid);

        // Only TITLE and CATEGORY grids produce a child view.
        if (StoreElementType.TITLE.equals(storeElementGrid.getType())) {
            _storeElementChildView = StoreKitApplication.getInstance().getStoreKitStoreElementFactory().getStoreElementTitleGridView(getContext(), storeElementGrid);
            addView(_storeElementChildView);
        } else if (StoreElementType.CATEGORY.equals(storeElementGrid.getType())) {
            _storeElementChildView = StoreKitApplication.getInstance().getStoreKitStoreElementFactory().getStoreElementCategoryGridView(getContext(), storeElementGrid);
            addView(_storeElementChildView);
        }
    }

    /**
     * Generate a {@link StoreElementView} which contains a card view.<br/>
     * This method initialize the StoreElementView.
     *
     * @param recyclerView      RecyclerView
     * @param storeElementCard  StoreElementCard.
     */
    public void createStoreElementCardView(RecyclerView recyclerView, StoreElementCard storeElementCard) {
        initializeStoreElementView(recyclerView, storeElementCard);

        // Only CATEGORY and ISSUE cards produce a child view.
        if (StoreElementType.CATEGORY.equals(storeElementCard.getType())) {
            _storeElementChildView = StoreKitApplication.getInstance().getStoreKitStoreElementFactory().getStoreElementCategoryCardView(getContext(), storeElementCard);
            addView(_storeElementChildView);
        } else if (StoreElementType.ISSUE.equals(storeElementCard.getType())) {
            _storeElementChildView = StoreKitApplication.getInstance().getStoreKitStoreElementFactory().getStoreElementIssueCardView(getContext(), storeElementCard);
            addView(_storeElementChildView);
        }
    }
    /**
     * Create a StoreElementNativeView.
     *
     * @param recyclerView      RecyclerView which contains this view
     * @param storeElementNativeView   StoreElementNativeView
     */
    public void createStoreElementNativeView(RecyclerView recyclerView, StoreElementNativeView storeElementNativeView) {
        initializeStoreElementView(recyclerView, storeElementNativeView);
        // The factory receives this view as the parent and may return null. The result is cast to
        // View, so any non-null object it returns must be a View.
        _storeElementChildView = (View) StoreKitApplication.getInstance().getStoreKitStoreElementFactory().getNativeView(getContext(), this, storeElementNativeView);

        // When the child is null nothing is added. Parallax then returns early and recycling skips
        // the notification.
        if(_storeElementChildView != null) {
            addView(_storeElementChildView);
        }
    }

    /**
     * Create the view of a featured item.
     *
     * @param recyclerView             RecyclerView which contains this view
     * @param storeElementFeaturedItem StoreElementFeaturedItem
     */
    public void createStoreElementFeaturedItem(RecyclerView recyclerView, StoreElementFeaturedItem storeElementFeaturedItem){
        initializeStoreElementView(recyclerView, storeElementFeaturedItem);
        // The featured item view is added without a null check, so the factory must return a view.
        _storeElementChildView = StoreKitApplication.getInstance().getStoreKitStoreElementFactory().getStoreElementFeaturedItemView(getContext(), storeElementFeaturedItem);
        addView(_storeElementChildView);
    }

   /**
    * Create a video banner view.
    *
    * @param recyclerView      RecyclerView which contains this view
    * @param storeElementVideo StoreElementVideo
    */
    public void createStoreElementVideoView(RecyclerView recyclerView, StoreElementVideo storeElementVideo){
        // Video sizing is used here so that a resizable video scales with the screen width.
        initializeVideoStoreElementView(recyclerView, storeElementVideo);
        // The video banner views are built directly rather than through the store element factory,
        // and they are filled with updateCellView before being attached.
        _storeElementChildView = new StoreElementVideoBannerView(getContext());
        ((StoreElementVideoBannerView)_storeElementChildView).updateCellView(storeElementVideo, null);
        addView(_storeElementChildView);
    }

    /**
     * Create a video image banner view.
     *
     * @param recyclerView      RecyclerView which contains this view
     * @param storeElementVideo StoreElementVideo
     */
    public void createStoreElementVideoImageView(RecyclerView recyclerView, StoreElementVideo storeElementVideo){
        // The image variant goes through the general render-based sizing, not the aspect-ratio
        // sizing used by the other two video views.
        initializeStoreElementView(recyclerView, storeElementVideo);
        _storeElementChildView = new StoreElementVideoImageBannerView(getContext());
        ((StoreElementVideoImageBannerView)_storeElementChildView).updateCellView(storeElementVideo, null);
        addView(_storeElementChildView);
    }

    /**
     * Create a video web banner view.
     *
     * @param recyclerView      RecyclerView which contains this view
     * @param storeElementVideo StoreElementVideo
     */
    public void createStoreElementVideoWebView(RecyclerView recyclerView, StoreElementVideo storeElementVideo){
        initializeVideoStoreElementView(recyclerView, storeElementVideo);
        _storeElementChildView = new StoreElementVideoWebBannerView(getContext());
        ((StoreElementVideoWebBannerView)_storeElementChildView).updateCellView(storeElementVideo, null);
        addView(_storeElementChildView);
    }

    /**
     * Initialize the StoreElementView for a video; a resizable video keeps its ratio at screen width.
     *
     * @param recyclerView      RecyclerView which contains this view
     * @param storeElementVideo StoreElementVideo
     */
    private void initializeVideoStoreElementView(RecyclerView recyclerView, StoreElementVideo storeElementVideo) {

        setGnlInitializationStoreElementView(recyclerView, storeElementVideo);

        // A non-resizable video uses its declared height as a fixed pixel height, whatever the
        // screen width.
        if (storeElementVideo.isResizable()) {
            final int widthScreen = getContext().getResources().getDisplayMetrics().widthPixels;
            // The height keeps the video's aspect ratio at full screen width. For example, a 720 x
            // 405 video on a 1080 px wide screen gets 405 * 1080 / 720 = 607 px. Multiplying
            // before dividing keeps integer precision; the result is truncated, and a width of 0
            // throws ArithmeticException.
            setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, storeElementVideo.getHeight() * widthScreen / storeElementVideo.getWidth()));
        } else {
            setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, storeElementVideo.getHeight()));
        }
    }

    /**
     * Generate a {@link StoreElementView} which contains a {@link StoreElementHtmlWebBannerView}.<br/>
     * This method initialize the StoreElementView.
     *
     * @param recyclerView      RecyclerView
     * @param storeElement      StoreElementHtmlWeb
     */
    public void createStoreElementHtmlWebView(RecyclerView recyclerView, StoreElementHtmlWeb storeElement) {
        initializeStoreElementView(recyclerView, storeElement);
        // The HTML web banner receives its element through the constructor instead of an update
        // call.
        _storeElementChildView = new StoreElementHtmlWebBannerView(getContext(), storeElement);
        addView(_storeElementChildView);
    }

    /**
     * Method to initialize the StoreElementView.
     *
     * @param storeElement StoreElement
     */
    private void initializeStoreElementView(RecyclerView recyclerView, StoreElement storeElement) {

        setGnlInitializationStoreElementView(recyclerView, storeElement);

        // GRID fills the width and wraps its content height. CARD wraps both dimensions. Every
        // other render gets full width and the element's fixed height in pixels.
        if (StoreElementRender.GRID.equals(storeElement.getRender())) {
            setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        } else if (StoreElementRender.CARD.equals(storeElement.getRender())) {
            setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        } else {
            setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, storeElement.getHeight()));
        }
    }

    /**
     * General method to initialize the StoreElementView.
     *
     * @param recyclerView RecyclerView which contains this view
     * @param storeElement StoreElement
     */
    private void setGnlInitializationStoreElementView(RecyclerView recyclerView, StoreElement storeElement) {
        // Both fields are assigned before anything reads them. The storeElement is dereferenced
        // unconditionally a few lines below, so callers must pass a non-null element.
        _recyclerView = recyclerView;
        _storeElement = storeElement;
        // The sticky gesture dispatcher is only created when the element is sticky and has a
        // containing RecyclerView. Touch handling below depends on whether this field is null.
        if (_storeElement != null && _storeElement.isSticky() && _recyclerView != null) {
            _stickyHeaderGestureDispatcher = new StickyHeaderGestureDispatcher(getContext(), this);
        } else {
            _stickyHeaderGestureDispatcher = null;
        }
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. Both that
        // case and a missing color fall back to white, so every initialized view gets an explicit
        // background.
        if (storeElement.getBackgroundColor() != null) {
            try {
                final int backgroundColor = Color.parseColor(storeElement.getBackgroundColor());
                setBackgroundColor(backgroundColor);
            } catch (IllegalArgumentException e) {
                setBackgroundColor(Color.WHITE);
            }
        } else {
            setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Get the StoreElement associated with this view.
     *
     * @return StoreElement.
     */
    public StoreElement getStoreElement() {
        return _storeElement;
    }

    /**
     * According to current position (in the parallax).<br/>
     * A call to this method will animate the StoreElement if his child is instance of {@link StoreKitItemParallaxed}.
     *
     * @param recyclerViewHeightVisible Height visible of the recyclerView, useful to compute the parallax animation.
     * @param dxPx                      Horizontal offset of move.
     * @param dyPx                      Vertical offset of move.
     */
    public void animateStoreElementInRecyclerView(final int recyclerViewHeightVisible, final int dxPx, final int dyPx) {
        // Any other non-null child is cast to StoreKitItemParallaxed, so every child type except
        // TextView must implement it or a ClassCastException is thrown.
        if (_storeElementChildView instanceof TextView || _storeElementChildView == null) {
            // textview don't implement StoreKitItemParallaxed
            return;
        }
        ((StoreKitItemParallaxed) _storeElementChildView).parallaxStoreElementInRecyclerView(this, recyclerViewHeightVisible, dxPx, dyPx);
    }

    /**
     * Override of {@link FrameLayout#removeAllViews()}, which will notify the child {@link #_storeElementChildView} that StoreElement is recycled.
     */
    @Override
    public void removeAllViews() {
        // The child is notified before the views are detached, so it still sits in this layout
        // when it handles recycling. Any non-null child must implement StoreKitItemRecycled.
        if (_storeElementChildView != null) {
            ((StoreKitItemRecycled) _storeElementChildView).storeElementRecycled();
        }
        super.removeAllViews();
    }

    /**
     * Called from layout when this view should assign a size and position to each of its children.
     * When the layout changed, the child is animated in the recyclerView.
     *
     * @param changed this is a new size or position for this view
     * @param left    This being the left position, in pixels, of this view within the recyclerView.
     * @param top     This being the top position, in pixels, of this view within the recyclerView.
     * @param right   This being the right position, in pixels, of this view within the recyclerView.
     * @param bottom  This being the bottom position, in pixels, of this view within the recyclerView.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Parallax is re-applied only when the bounds actually changed, with zero offsets because
        // no scroll happened. It uses the full RecyclerView height as the visible height.
        if (_recyclerView != null && changed) {
            animateStoreElementInRecyclerView(_recyclerView.getHeight(), 0, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (_stickyHeaderGestureDispatcher != null) {
            // When a sticky dispatcher exists, its result fully replaces the default FrameLayout
            // touch handling.
            return _stickyHeaderGestureDispatcher.onTouch(getContext(), event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without a sticky dispatcher this view never intercepts, so children receive every touch.
        boolean hasIntercepted = false;
        if (_stickyHeaderGestureDispatcher != null) {
            hasIntercepted = _stickyHeaderGestureDispatcher.onInterceptTouchEvent(getContext(), ev);
        }
        return hasIntercepted;
    }

    @Override
    public String toString() {
        if (_storeElement != null) {
            // This describes the element by id, type and height. Before any create method runs,
            // the default View description is used.
            return getClass().getCanonicalName() + " id = " + _storeElement.getId() + " type = " + _storeElement.getType() + "  height = " + _storeElement.getHeight() + " px";
        } else {
            return super.toString();
        }
    }

    @Override
    public View getParentView() {
        // This stays null until one of the create methods has run.
        return _recyclerView;
    }

    @Override
    public View getChildView() {
        return _storeElementChildView;
    }

    @Override
    public int getLeftInParent() {
        // Coordinates are relative to the direct parent, which is expected to be the RecyclerView
        // returned by getParentView.
        return getLeft();
    }

    @Override
    public int getTopInParent() {
        return getTop();
    }

    @Override
    public boolean isElementHorizontallyScrollable() {
        boolean isHorizontallyScrollable = false;
        // Horizontal scrollability is delegated to the child. It is false when there is no child
        // or the child does not implement the interface.
        if(_storeElementChildView != null && _storeElementChildView instanceof RecyclerViewVertical.HorizontalScrollableElementInterface) {
            isHorizontallyScrollable = ((RecyclerViewVertical.HorizontalScrollableElementInterface)_storeElementChildView).isElementHorizontallyScrollable();
        }
        return isHorizontallyScrollable;
    }
}
