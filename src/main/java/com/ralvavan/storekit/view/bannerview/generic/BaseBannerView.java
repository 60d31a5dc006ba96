package com.ralvavan.storekit.view.bannerview.generic;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.kioskwidgets.view.fresco.FrescoParallax;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.parallax.StoreKitItemParallaxed;
import com.ralvavan.storekit.listener.StoreKitItemRecycled;
import com.ralvavan.storekit.view.R;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.List;

/**
 * Banner view to show an image at the required size and eventually some others items that need to move with this image in case of
 * parallax effect.
 */
public class BaseBannerView extends FrameLayout implements StoreKitItemParallaxed, StoreKitItemRecycled {

    /**
     * Parallax banners load an image this many times taller than the banner so that it has room to
     * slide. A 200 px banner loads a 320 px tall image.
     */
    protected static final float HEIGHT_COEFF_FOR_PARALLAX = 1.6f;

    protected int _storeElementWidth;
    protected int _imageHeight;
    /**
     * Pixel height of the image actually delivered, read in onFinalImageSet. It stays 0 until an
     * image has loaded, and the parallax focus point is computed from it.
     */
    protected float _realImageHeight;
    protected ConnectionHelper.KyashuOperation _scaleType;

    protected CacheSimpleDraweeView _simpleDraweeViewFixedImage;
    protected TextView _textViewFixedText;
    protected CacheSimpleDraweeView _parallaxedImageDraweeView;
    protected ControllerListener<ImageInfo> _controllerListener;

    protected BannerViewData _bannerViewData;
    /**
     * Cleared on the first measure that has a width, so images are requested once per view.
     */
    protected boolean _needToUpdate = true;

    /**
     * Initiate all the necessary variables for a banner view and call
     * {@link BaseBannerView#buildUI()} method.
     *
     * @param context          See super view for information.
     * @param bannerViewData   See the model for information.
     */
    public BaseBannerView(Context context, BannerViewData bannerViewData) {
        super(context);
        // Must be assigned before buildUI, which reads the data throughout.
        _bannerViewData = bannerViewData;
        buildUI();
    }

    /**
     * Needed component for the main UI scheme:
     * <li/> A parallaxed image drawee view
     * <li/> A simple drawee view to place as a fixed image on top of the parallaxed one (if needed)
     * <li/> A text view to place as a fixed text on top of the parallaxed image (if needed)
     */
    private void buildUI() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.base_category_banner_layout, this);
        LayoutParams frameLayoutLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(frameLayoutLp);

        // This drawee always exists. The fixed image and text layers are created only for parallax
        // banners.
        _parallaxedImageDraweeView = (CacheSimpleDraweeView) findViewById(R.id.base_category_banner);

        // The placeholder is only set when the placeholder_background_enable resource flag is
        // true.
        if (getResources().getBoolean(R.bool.placeholder_background_enable)) {
            _parallaxedImageDraweeView.getHierarchy().setPlaceholderImage(
                    new ScaleTypeDrawable(StoreKitApplication.getInstance().getBannerPlaceHolderView(), ScalingUtils.ScaleType.FIT_CENTER)
            );
            _parallaxedImageDraweeView.setPlaceholderBackgroundEnabled(true);
        }

        List<String> parallaxElementIds = _bannerViewData.getParallaxElementIdsList();
        String html = _bannerViewData.getParallaxElementHtml();

        if (_bannerViewData.hasParallax()) {
            // Math.round keeps the height integral: a 125 px banner gives 200 px, and a 101 px
            // banner gives round(161.6) = 162.
            _imageHeight = Math.round(_bannerViewData.getHeight() * HEIGHT_COEFF_FOR_PARALLAX);
        } else {
            _imageHeight = _bannerViewData.getHeight();
        }

        ScaleType scaleType = _bannerViewData.getScaleType();
        // With no scale type, _scaleType stays null and is passed unchanged to the URL requests.
        if (scaleType != null) {
            _scaleType = ConnectionHelper.KyashuOperation.parse(scaleType.getScaleTypeName());
        }

        if (_bannerViewData.hasParallax()) {

            // The fixed overlay image is added only when there are parallax element ids. It stays
            // invisible until the main image has loaded.
            if (parallaxElementIds != null && !parallaxElementIds.isEmpty()) {
                _simpleDraweeViewFixedImage = new CacheSimpleDraweeView(getContext());
                _simpleDraweeViewFixedImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                _simpleDraweeViewFixedImage.setVisibility(INVISIBLE);

                if (getResources().getBoolean(R.bool.placeholder_background_enable)) {
                    _simpleDraweeViewFixedImage.setPlaceholderBackgroundEnabled(true);
                }

                this.addView(_simpleDraweeViewFixedImage);
            }

            // The HTML text layer is likewise created only for non-empty HTML and kept invisible
            // until the main image has loaded.
            if (html != null && !html.isEmpty()) {
                _textViewFixedText = new TextView(getContext());
                RelativeLayout.LayoutParams textViewHtmlLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                _textViewFixedText.setLayoutParams(textViewHtmlLp);
                _textViewFixedText.setGravity(Gravity.CENTER);
                _textViewFixedText.setText(Html.fromHtml(html));
                _textViewFixedText.setVisibility(INVISIBLE);
                this.addView(_textViewFixedText);
            }
        }

        // A failed load leaves the fixed image and text layers invisible, since only
        // onFinalImageSet reveals them.
        _controllerListener = new BaseControllerListener<ImageInfo>() {

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
            }

            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {

                // Null image info leaves every layer as it was.
                if (imageInfo != null) {
                    _realImageHeight = imageInfo.getHeight();
                    if (_bannerViewData.hasParallax()) {
                        // Width over the enlarged height, e.g. 1080 / 320 = 3.375, so the drawee
                        // takes the enlarged height rather than the banner height.
                        _parallaxedImageDraweeView.setAspectRatio((float) _storeElementWidth / _imageHeight);
                        if (_simpleDraweeViewFixedImage != null) {
                            // Each overlay is raised above the main drawee before it is shown, so
                            // it is not drawn behind the image.
                            _simpleDraweeViewFixedImage.bringToFront();
                            _simpleDraweeViewFixedImage.setVisibility(VISIBLE);
                        }
                        if (_textViewFixedText != null) {
                            _textViewFixedText.bringToFront();
                            _textViewFixedText.setVisibility(VISIBLE);
                        }
                    } else {
                        // Without parallax, any overlay that exists is removed from layout rather
                        // than hidden, so it takes no space.
                        if (_simpleDraweeViewFixedImage != null) {
                            _simpleDraweeViewFixedImage.setVisibility(GONE);
                        }
                        if (_textViewFixedText != null) {
                            _textViewFixedText.setVisibility(GONE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
            }
        };
    }

    /**
     * Update the UI by setting the image's and the different layers' url.
     */
    private void updateView() {
        if (_bannerViewData.hasParallax()) {

            List<String> parallaxElementIds = _bannerViewData.getParallaxElementIdsList();

            if (parallaxElementIds != null && !parallaxElementIds.isEmpty()) {

                // The fixed layer is sized to the banner's own height, not the enlarged one,
                // because it does not move with the parallax. The same conditions as in buildUI
                // mean the fixed drawee exists here, as long as the data has not changed since
                // construction.
                String cacheAlphaUrl = CoverManager.getInstance(getContext()).getImageURLFromCache
                        (new Point(_storeElementWidth, _bannerViewData.getHeight()), parallaxElementIds, null);

                String alphaImageUrl = CoverManager.getInstance(getContext()).getImageURL
                        (new Point(_storeElementWidth, _bannerViewData.getHeight()), parallaxElementIds, null, _scaleType);

                _simpleDraweeViewFixedImage.setImageUrl(cacheAlphaUrl, alphaImageUrl);
            }
        }

        // The main image is requested at the enlarged height computed in buildUI, always as JPG.
        String cachePreviewURL = CoverManager.getInstance(getContext()).getImageURLFromCache
                (new Point(_storeElementWidth, _imageHeight), _bannerViewData.getImageIdsList(), null);

        String coverURL = CoverManager.getInstance(getContext()).getImageURL(
                new Point(_storeElementWidth, _imageHeight), _bannerViewData.getImageIdsList(), null, ConnectionHelper.KyashuImageFormat.JPG, _scaleType);

        // The listener is attached before the request so that onFinalImageSet fires for this load.
        _parallaxedImageDraweeView.setControllerListener(_controllerListener);
        _parallaxedImageDraweeView.setImageUrl(cachePreviewURL, coverURL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Load the images once, as soon as the width is known
        if (_needToUpdate && _bannerViewData != null && MeasureSpec.getSize(widthMeasureSpec) > 0) {
            // Must be set before updateView, because every URL and the aspect ratio use this
            // width. Later measures with another width do not request new images.
            _storeElementWidth = MeasureSpec.getSize(widthMeasureSpec);
            _needToUpdate = false;
            updateView();
        }
    }

    @Override
    public void parallaxStoreElementInRecyclerView(View parentView, int recyclerViewHeight, int dx, int dy) {
        // Called while the list scrolls. Without parallax or a parent it does nothing. Before the
        // image loads, the focus point is computed with a real image height of 0.
        if (_bannerViewData.hasParallax() && parentView != null) {
            _parallaxedImageDraweeView.getHierarchy().setActualImageFocusPoint(FrescoParallax
                    .calculateNewFocusPoint(parentView.getHeight(), recyclerViewHeight, parentView.getTop(), _realImageHeight));
        }
    }

    @Override
    public void storeElementRecycled() {
        // No action needed
    }

    /**
     * Holds the banner's content. The view reads it in buildUI during construction, on the first
     * measure, in the load callback and while scrolling. A setter called later only affects the
     * steps that run after it.
     */
    public static class BannerViewData {

        private String _id;
        private String _linkId;
        private int _height;
        private boolean _seeAll;
        private boolean _hasParallax;
        private List<String> _parallaxElementIdsList;
        private List<String> _imageIdsList;
        private String _parallaxElementHtml;
        private ScaleType _scaleType;

        /**
         * Initiate the needed component of a banner view.
         *
         * @param _id                       See each get method for documentation.
         * @param _linkId                   See each get method for documentation.
         * @param _height                   See each get method for documentation.
         * @param _seeAll                   See each get method for documentation.
         * @param _hasParallax              See each get method for documentation.
         * @param _parallaxElementIdsList   See each get method for documentation.
         * @param _imageIdsList             See each get method for documentation.
         * @param _parallaxElementHtml      See each get method for documentation.
         */

        public BannerViewData(String _id,
                              String _linkId,
                              int _height,
                              boolean _seeAll,
                              boolean _hasParallax,
                              List<String> _parallaxElementIdsList,
                              List<String> _imageIdsList,
                              String _parallaxElementHtml,
                              ScaleType scaleType) {
            this._id = _id;
            this._linkId = _linkId;
            this._height = _height;
            this._seeAll = _seeAll;
            this._hasParallax = _hasParallax;
            this._parallaxElementIdsList = _parallaxElementIdsList;
            this._imageIdsList = _imageIdsList;
            this._parallaxElementHtml = _parallaxElementHtml;
            this._scaleType = scaleType;
        }

        /**
         * Get id of a banner view
         *
         * @return id of a banner view
         */
        public String getId() {
            return _id;
        }

        /**
         * Set id of a banner view
         *
         * @param _id Id of a banner view
         */
        public void setId(String _id) {
            this._id = _id;
        }

        /**
         * Get link id of a banner view
         *
         * @return link id of a banner view
         */
        public String getLinkId() {
            return _linkId;
        }

        /**
         * Set link id of a banner view
         *
         * @param _linkId link id of a banner view
         */
        public void setLinkId(String _linkId) {
            this._linkId = _linkId;
        }

        /**
         * Get height of a banner view
         *
         * @return height of a banner view
         */
        public int getHeight() {
            return _height;
        }

        /**
         * Set height of a banner view
         * @param _height Height of a banner view
         */
        public void setHeight(int _height) {
            this._height = _height;
        }

        /**
         * Get if a banner view can have the see all option
         *
         * @return if a banner view can have the see all option
         */
        public boolean isSeeAll() {
            return _seeAll;
        }

        /**
         * Set if a banner view can have the see all option
         *
         * @param _seeAll See all option
         */
        public void setSeeAll(boolean _seeAll) {
            this._seeAll = _seeAll;
        }

        /**
         * Get if a banner view has parallax
         *
         * @return if a banner view has parallax
         */
        public boolean hasParallax() {
            return _hasParallax;
        }

        /**
         * Set if a banner view has parallax
         *
         * @param _hasParallax Parallax option
         */
        public void setHasParallax(boolean _hasParallax) {
            this._hasParallax = _hasParallax;
        }

        /**
         * Get the parallax element ids help the url construction for a parallax view
         *
         * @return the parallax element ids help the url construction for a parallax view
         */
        public List<String> getParallaxElementIdsList() {
            return _parallaxElementIdsList;
        }

        /**
         * Set the parallax element ids help the url construction for a parallax view
         *
         * @param _parallaxElementIdsList Parallax element ids list
         */
        public void setParallaxElementIdsList(List<String> _parallaxElementIdsList) {
            this._parallaxElementIdsList = _parallaxElementIdsList;
        }

        /**
         * Get the image ids list help the url construction for an image view
         *
         * @return the image ids list help the url construction for an image view
         */
        public List<String> getImageIdsList() {
            return _imageIdsList;
        }

        /**
         * Set the image ids list help the url construction for an image view
         *
         * @param _imageIdsList Image ids list
         */
        public void setImageIdsList(List<String> _imageIdsList) {
            this._imageIdsList = _imageIdsList;
        }

        /**
         * Get the html text for parallax view
         *
         * @return the html text for parallax view
         */
        public String getParallaxElementHtml() {
            return _parallaxElementHtml;
        }

        /**
         * Set the html text for parallax view
         *
         * @param _parallaxElementHtml The html text
         */
        public void setParallaxElementHtml(String _parallaxElementHtml) {
            this._parallaxElementHtml = _parallaxElementHtml;
        }

        /**
         * Get the scale type used
         *
         * @return The Scale type
         */
        public ScaleType getScaleType() {
            return _scaleType;
        }

        /**
         * Set the scale type used
         *
         * @param scaleType Scale type used by an image view
         */
        public void setScaleType(ScaleType scaleType) {
            this._scaleType = scaleType;
        }
    }
}
