/*
 * Shows a highlight banner with a title, a description, a background image and a thumbnail. It
 * themes the host screen from the background image's colors. updateView stores the DTO, fills the
 * texts and sets the banner height, but images load later: onMeasure records the width, and once a
 * DTO is pending and the width is positive, updateUI builds image URLs through CoverManager. When
 * the background bitmap is post-processed, a Palette is built from it and changeTheme passes it
 * on, provided the host context implements the palette interface. setRootView lets the description
 * scroll inside a scrolling parent.
 */
package com.ralvavan.storekit.view.detailview.generic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.kioskwidgets.view.effect.EdgeUtil;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.PostProcessorCacheDraweeView;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.data.highlightDTO.HighlightViewDTO;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.util.palette.StoreKitPalette;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemView;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;

import java.util.List;

public class DetailHighlightBanner extends StoreKitGenericItemView<HighlightViewDTO> {

    //Views
    protected View _rootLayout;
    /**
     * Background drawee; its post-processor is chosen once, in initializeBackgroundBlur.
     */
    protected PostProcessorCacheDraweeView _backgroundDraweeView;
    protected CacheSimpleDraweeView _thumbnailDraweeView;
    protected TextView _highlightTitleTextView;
    protected TextView _highlightDescTextView;
    protected View _descBottomBar;
    protected View _titleBottomBar;
    protected ScrollView _descScrollView;

    /**
     * Last thumbnail URL built by updateThumbnailView.
     */
    protected String _thumbnailURL;

    //Data
    protected HighlightViewDTO _dto;

    /**
     * Set by updateView, and onMeasure loads images only while it is true. Nothing in this class
     * sets it back to false, so every later measure pass with a positive width runs updateUI
     * again.
     */
    protected boolean _needToUpdate = false;
    /**
     * Measured width in pixels. It is rewritten on every onMeasure and used as the width of the
     * background image URL.
     */
    protected int _width;

    //Parent and others views
    protected ViewGroup _rootView;

    public DetailHighlightBanner(Context context) {
        super(context);
        // Every constructor builds the UI right after super, so the views exist before updateView
        // is called.
        buildUI();
    }

    public DetailHighlightBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildUI();
    }

    public DetailHighlightBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    public DetailHighlightBanner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildUI();
    }

    protected void buildUI(){
        // The layout must be inflated into this view first, because the findViewById lookups below
        // search inside it.
        inflateLayout();

        _rootLayout = findViewById(R.id.storekit_detail_highlight_rootlayout);
        _backgroundDraweeView = (PostProcessorCacheDraweeView)findViewById(R.id.storekit_detail_highlight_back);
        _thumbnailDraweeView = (CacheSimpleDraweeView)findViewById(R.id.storekit_detail_highlight_thumbnail);
        _highlightDescTextView = (TextView) findViewById(R.id.storekit_detail_highlight_description);
        _highlightTitleTextView = (TextView)findViewById(R.id.storekit_detail_highlight_title);
        _descScrollView = (ScrollView)findViewById(R.id.storekit_detail_highlight_description_scroll);
        _descBottomBar = findViewById(R.id.storekit_detail_highlight_description_bottom_bar);
        _titleBottomBar = findViewById(R.id.storekit_detail_highlight_title_bottom_bar);

        if (getResources().getBoolean(R.bool.placeholder_background_enable)){
            _backgroundDraweeView.setPlaceholderBackgroundEnabled(true);
        }

        // The placeholder is the application's banner placeholder, center-cropped to fill the
        // view.
        _backgroundDraweeView.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getBannerPlaceHolderView(), ScalingUtils.ScaleType.CENTER_CROP));

        // isBackgroundBlackOverlay always returns true here. A subclass can return false to skip
        // the translucent black DARKEN filter.
        if (isBackgroundBlackOverlay()){
            _backgroundDraweeView.setColorFilter(getResources().getColor(R.color.black_translucent), PorterDuff.Mode.DARKEN);
        }

        // buildUI runs from the constructors, so subclass overrides of isBackgroundBlured and
        // isBackgroundBlackOverlay run before that subclass's own fields are initialized and
        // should return constants.
        initializeBackgroundBlur();
        // A touch on the description asks _rootView not to intercept the gesture, so the scroll
        // view keeps it. Returning false leaves normal handling to the scroll view, and without
        // setRootView nothing is requested.
        _descScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (_rootView != null){
                    _rootView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
    }

    @Override
    public void updateView(HighlightViewDTO data) {
        if (data != null) {
            // Kept for the updateUI call that onMeasure makes later.
            _dto = data;

            // A null or empty title hides the title bar; a non-empty title shows it again.
            if (!TextUtils.isEmpty(_dto.getTitle())) {
                _highlightTitleTextView.setText(_dto.getTitle());
                _titleBottomBar.setVisibility(View.VISIBLE);
            }
            else{
                _highlightTitleTextView.setText(null);
                _titleBottomBar.setVisibility(View.GONE);
            }

            // An empty description hides the description bar; a non-empty one sets the text but
            // leaves the bar's visibility unchanged.
            if (!TextUtils.isEmpty(_dto.getDescription())) {
                _highlightDescTextView.setText(_dto.getDescription());
            }
            else{
                _descBottomBar.setVisibility(View.GONE);
            }

            // setTransitionName exists only from Lollipop; below that, no transition name is set.
            // From Lollipop on, the DTO id becomes the thumbnail's transition name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                _thumbnailDraweeView.setTransitionName(_dto.getId());
            }

            FrameLayout.LayoutParams params;
            // A positive DTO height is used directly in pixels; zero or negative falls back to the
            // dimension resource.
            if (_dto.getHeight() > 0) {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, _dto.getHeight());
            }
            else{
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.storekit_detailview_title_banner_height));
            }

            // The flag is set before the layout params change. setLayoutParams requests a new
            // layout, and that measure pass then loads the images using the new width.
            _needToUpdate = true;
            _rootLayout.setLayoutParams(params);
        }
    }

    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.storekit_detailview_highlight, this, true);
    }

    protected void initializeBackgroundBlur(){
        // In the blur branch, process returns the blurred copy from StoreKitViewUtil; the other
        // branch returns null from process. In both, postProcess hands the source bitmap to the
        // palette step, and postProcessBeforeDisplay returns null. Each branch registers under its
        // own name string.
        if (isBackgroundBlured()){
            _backgroundDraweeView.init("_detailHighlightBannerViewBlurPostprocessor", new PostProcessorCacheDraweeView.PostProcessorAction() {
                @Override
                public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
                    return StoreKitViewUtil.postProcessorActionBlur(getContext(), sourceBitmap, bitmapFactory);
                }

                @Override
                public void postProcess(Bitmap sourceBitmap, @Nullable Bitmap postProcessedBitmap) {
                    generatePaletteAndChangeTheme(sourceBitmap);
                }

                @Override
                public Bitmap postProcessBeforeDisplay(Bitmap bitmap) {
                    return null;
                }
            });
        }
        else{
            _backgroundDraweeView.init("_detailHighlightBannerViewBasePostprocessor", new PostProcessorCacheDraweeView.PostProcessorAction() {
                @Override
                public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
                    return null;
                }

                @Override
                public void postProcess(Bitmap sourceBitmap, @Nullable Bitmap postProcessedBitmap) {
                    generatePaletteAndChangeTheme(sourceBitmap);
                }

                @Override
                public Bitmap postProcessBeforeDisplay(Bitmap bitmap) {
                    return null;
                }
            });
        }
    }

    protected void updateUI() {
        // Without a DTO, nothing is loaded.
        if (_dto != null) {
            updateBackgroundView();
            updateThumbnailView();
        }
    }

    protected void updateBackgroundView() {
        if (_backgroundDraweeView != null) {

            List<String> backgroundImageIdList = getBackgroundImageIdList();

            if (backgroundImageIdList != null && !backgroundImageIdList.isEmpty()) {
                // Looks up the cache at size 0x0; the first id with a cached URL wins.
                String backgroundCacheURL = searchInURLCache(backgroundImageIdList);

                if (isBackgroundBlured()) {
                    // When blurred, a cached URL is used alone if found. Only otherwise is a URL
                    // built from the measured width and the DTO height, and a single URL is set.
                    if (backgroundCacheURL == null) {
                        backgroundCacheURL = getBackgroundImageURL(_width, _dto.getHeight(), backgroundImageIdList);
                    }
                    _backgroundDraweeView.setImageUrl(backgroundCacheURL);
                }
                else {
                    // When not blurred, a fresh URL is always built, and the cached one, possibly
                    // null, is passed alongside it.
                    String backgroundURL = getBackgroundImageURL(_width, _dto.getHeight(), backgroundImageIdList);
                    _backgroundDraweeView.setImageUrl(backgroundURL, backgroundCacheURL);
                }
            }
            else {
                // With no image ids, the theme is changed with no palette.
                changeTheme(null);
            }
        }
    }

    protected void updateThumbnailView() {
        if (_thumbnailDraweeView != null) {
            // Null front ids hide the thumbnail; nothing in this class makes it visible again.
            if (_dto.getFrontImageIdsList() != null){
                // Width Integer.MAX_VALUE with the DTO height, e.g. height 400 gives
                // Point(MAX_VALUE, 400). The cache lookup and the fresh URL use the same size, and
                // both URLs are passed to the drawee.
                String cacheFrontPreviewURL = CoverManager.getInstance(getContext()).getImageURLFromCache(new Point(Integer.MAX_VALUE, _dto.getHeight()), _dto.getFrontImageIdsList(), null);
                _thumbnailURL = getImageURL(Integer.MAX_VALUE, _dto.getHeight(), _dto.getFrontImageIdsList());
                _thumbnailDraweeView.setImageUrl(cacheFrontPreviewURL,  _thumbnailURL);
            }
            else{
                _thumbnailDraweeView.setVisibility(GONE);
            }
        }
    }

    protected String searchInURLCache(List<String> idList) {
        // Delegates with size 0x0.
        return searchInURLCache(idList, 0, 0);
    }

    protected String searchInURLCache(List<String> idList, int w, int h) {
        String imageURLFromCache;
        // Ids are checked in order and the first non-null cached URL is returned; e.g. ids [a, b]
        // with only b cached returns b's URL. An empty list, or one with nothing cached, returns
        // null.
        for (String id : idList) {
            imageURLFromCache = CoverManager.getInstance(getContext()).getImageURLFromCache(new Point(w, h), id, null);
            if (imageURLFromCache != null) {
                return imageURLFromCache;
            }
        }

        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        _width = getMeasuredWidth();

        // Image URLs need the width, so loading waits while the measured width is still 0.
        if (_needToUpdate && _width > 0){
            updateUI();
        }
    }

    //********************************************************************
    // STOREKITPALETTE
    //********************************************************************

    public boolean isBackgroundBlured(){
        // Read in buildUI and again in updateBackgroundView, so an override must return the same
        // value each time to keep the post-processor and the URL choice in step.
        return true;
    }

    public boolean isBackgroundBlackOverlay(){
        return true;
    }

    protected void generatePaletteAndChangeTheme(Bitmap bitmap) {
        if(isPaletteEnabled()){
            // Palette generation runs asynchronously, and changeTheme is called from the listener.
            // With the palette resource flag off, no theme change comes from the bitmap.
            Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    changeTheme(palette);
                }
            });
        }
    }

    protected void changeTheme(@Nullable Palette palette){
        // Contexts that do not implement the palette interface are left untouched. A null palette
        // is passed to StoreKitViewUtil.changeTheme as it is.
        if(getContext() instanceof StoreKitPalette.StoreKitPaletteInterface){
            StoreKitPalette.StoreKitPaletteInterface paletteManagerInterface = (StoreKitPalette.StoreKitPaletteInterface) getContext();
            StoreKitViewUtil.changeTheme(getContext(), palette);

            if (_descScrollView != null) {
                // The edge glow takes the palette's dark color, with the app's primary dark color
                // given as the fallback argument.
                EdgeUtil.changeEdgeEffect(getContext(), _descScrollView, paletteManagerInterface.getStoreKitPalette().getDarkColor(getResources().getColor(R.color.app_solid_primary_dark_color)));
            }
        }
    }

    public boolean isPaletteEnabled(){
        // Read from the bool resource on every call.
        return getContext().getResources().getBoolean(R.bool.app_is_palette_enable);
    }


    //********************************************************************
    // UTIL
    //********************************************************************

    protected String getImageURL(int w, int h, List<String> imageIds) {
        // Uses the FILL operation with no explicit format; the background variant below also asks
        // for JPG.
        return CoverManager.getInstance(getContext()).getImageURL(new Point(w, h), imageIds, null, ConnectionHelper.KyashuOperation.FILL);
    }

    protected String getBackgroundImageURL(int w, int h, List<String> imageIds){
        return CoverManager.getInstance(getContext()).getImageURL(new Point(w, h), imageIds, null, ConnectionHelper.KyashuImageFormat.JPG, ConnectionHelper.KyashuOperation.FILL);
    }

    protected List<String> getBackgroundImageIdList() {
        // The back list must be non-null, since isEmpty is called on it; front ids are used only
        // when the back list is empty.
        return (_dto.getBackImageIdsList().isEmpty()) ? _dto.getFrontImageIdsList() : _dto.getBackImageIdsList();
    }

    protected void removeImageURL(int w, int h, List<String> imageIds) {
        // Asks CoverManager to drop the URL entries for this size and these ids.
        CoverManager.getInstance(getContext()).removeImageURL(new Point(w, h), imageIds, null);
    }

    //********************************************************************
    // GETTERS & SETTERS
    //********************************************************************

    public void setRootView(ViewGroup rootView) {
        // Parent whose touch interception is turned off while the description is touched; while
        // this is null, the touch listener does nothing.
        _rootView = rootView;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
