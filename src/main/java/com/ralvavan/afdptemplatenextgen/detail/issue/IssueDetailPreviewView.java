/*
 * Shows one issue-preview picture whose height follows its parent and whose width follows the
 * loaded image. updateView stores the string and flags a pending update. The next onMeasure, once
 * a height is known, builds the cover request for that height. When the final image arrives, the
 * controller listener measures the cover and this view to the image's pixel size and requests
 * another layout. Clicks pass the stored string to an optional listener, which onViewRecycled
 * clears.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.BorderRoundedDraweeView;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemView;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;

public class IssueDetailPreviewView extends StoreKitGenericItemView<String> implements View.OnClickListener {

    private BorderRoundedDraweeView _cover;

    /**
     * Set by updateView and cleared by the first onMeasure after it, so the cover is requested
     * once per update rather than on every measure pass.
     */
    private boolean _needUpdate;
    private int _widthMeasureSpec;
    private int _heightMeasureSpec;
    private ControllerListener<ImageInfo> _controllerListener;
    private OnPreviewItemClickListener _onPreviewItemClickListener;

    public void setOnPreviewItemClickListener(OnPreviewItemClickListener onPreviewItemClickListener) {
        this._onPreviewItemClickListener = onPreviewItemClickListener;
    }

    public IssueDetailPreviewView(Context context) {

        this(context, null);
    }

    public IssueDetailPreviewView(Context context, AttributeSet attrs) {

        this(context, attrs, -1);
    }

    public IssueDetailPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        buildUI();
    }

    public IssueDetailPreviewView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        super(context, attrs, defStyleAttr, defStyleRes);

        buildUI();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this._widthMeasureSpec = widthMeasureSpec;
        this._heightMeasureSpec = heightMeasureSpec;
        if (_needUpdate) {
            _needUpdate = false;
            // Uses the height just computed by super.onMeasure, so the request matches the space
            // this view was given.
            updateCover(getMeasuredHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);
    }

    private void buildUI() {

        LayoutInflater.from(getContext()).inflate(R.layout.issue_detail_preview_item_view, this, true);

        this._cover = (BorderRoundedDraweeView) findViewById(R.id.picture);
        this._cover.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getItemPlaceHolderView(), ScalingUtils.ScaleType.CENTER_CROP));
        // Wide as its content and tall as its parent, so the parent fixes the image height and the
        // loaded picture decides the width.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        createCoverControllerListener();

        setOnClickListener(this);
    }

    @Override
    public void updateView(String data) {

        this._data = data;
        _needUpdate = true;
        // Loading is deferred to the measure pass this triggers, because the height is only known
        // there.
        requestLayout();
    }

    private void updateCover(int height) {

        // Width is passed as -1 and height as the measured height, e.g. (-1, 400) for a view
        // measured 400 pixels tall.
        Point coverSize = new Point(-1, height);
        CoverURL coverURL = IssueKioskUtils.getIssuePreviewUrlsCachedAndNotCached(getContext(), _data, coverSize);
        // The listener is attached before the URLs are set, so the completion callback belongs to
        // this request.
        _cover.setControllerListener(_controllerListener);
        _cover.setImageUrl(coverURL.getCachedURL(), coverURL.getRequestedURL());
    }

    private void createCoverControllerListener() {

        this._controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {

                // These are the decoded image's pixel dimensions, not the view's current size.
                final int width = imageInfo.getWidth();
                final int height = imageInfo.getHeight();

                _cover.getLayoutParams().width = width;
                _cover.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

                // Measuring the cover and then this view exactly at the image size, then
                // requesting layout, lets the row take the picture's size. For example, a 300x400
                // image gives a 300x400 view. The outer onMeasure this causes does not reload,
                // because _needUpdate is already false.
                _cover.measure(
                        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));

                IssueDetailPreviewView.this.measure(
                        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));

                IssueDetailPreviewView.this.requestLayout();
            }

            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                super.onIntermediateImageSet(id, imageInfo);
            }
        };
    }

    @Override
    public void onClick(View v) {

        if (_onPreviewItemClickListener != null) {
            _onPreviewItemClickListener.onPreviewItemClick(_data);
        }
    }

    /**
     * Drops the click listener so a recycled view reports no clicks until a new listener is set.
     */
    public void onViewRecycled() {

        _onPreviewItemClickListener = null;
    }

    public interface OnPreviewItemClickListener {
        void onPreviewItemClick(String issueUrl);
    }
}
