/*
 * Shows one carousel or banner cell as a background image that fills the cell, with one overlay on
 * top. buildUI creates the background view once and makes the whole cell clickable. Each
 * cellViewUpdated call then points the background at the model's media images, removes the
 * previous overlay and adds either an element image or an HTML text. Image URLs are built by
 * CoverManager at screen width. Taps reach the item's listener only when the model has an action.
 */
package com.ralvavan.dp.kioskwidgets.view.cellview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.model.cellview.ImageCellViewModel;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CustomSimpleDraweeView;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

import java.util.List;

/**
 * Cell showing its background image (the first media image) filling the cell, with over it the
 * parallaxed element image or, failing that, the parallaxed HTML text. A tap is reported to the
 * item's listener when the model has an action.
 */
public class ImageCellView extends GenericCellView<ImageCellViewModel> implements View.OnClickListener {

    protected CustomSimpleDraweeView _backgroundView;
    protected CustomSimpleDraweeView _elementView;
    protected TextView _htmlView;
    protected CellViewItem<ImageCellViewModel> _cellViewItem;
    private Drawable _defaultImageDrawable;

    public ImageCellView(Context context, Drawable defaultImageDrawable) {
        super(context);
        // Must be set before buildUI runs, because buildUI reads it to choose the placeholder.
        _defaultImageDrawable = defaultImageDrawable;
        buildUI();
    }

    public ImageCellView(Context context) {
        // Without a drawable, the background gets no placeholder image.
        this(context, null);
    }

    protected void buildUI() {
        _backgroundView = new CustomSimpleDraweeView(getContext());
        _backgroundView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // CENTER_CROP fills the whole cell and crops the overflow instead of letterboxing.
        _backgroundView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        if (_defaultImageDrawable != null) {
            _backgroundView.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(_defaultImageDrawable, ScalingUtils.ScaleType.CENTER_CROP));
            // The placeholder background is switched on by a resource flag, so it can differ per
            // build.
            if (getResources().getBoolean(R.bool.placeholder_background_enable)) {
                _backgroundView.setPlaceholderBackgroundEnabled(true);
            }
        }
        addView(_backgroundView);
        // The whole cell takes taps; onClick decides whether to report them.
        setOnClickListener(this);
    }

    @Override
    public void cellViewUpdated(CellViewItem<ImageCellViewModel> cellViewItem) {
        // Kept for onClick and getCellViewItem.
        _cellViewItem = cellViewItem;
        ImageCellViewModel model = cellViewItem.getData();
        // Display width, not the cell's width, so every cell asks for images at the same width.
        int width = getResources().getDisplayMetrics().widthPixels;

        _backgroundView.setImageURI(imageUri(model.getMediaImageIds(), width));

        // Cells are reused, so the old overlay is removed before a new one is added; otherwise
        // overlays would stack up.
        if (_elementView != null) {
            removeView(_elementView);
            _elementView = null;
        }
        if (_htmlView != null) {
            removeView(_htmlView);
            _htmlView = null;
        }
        // Element images take priority: when both are present, the HTML is ignored.
        if (model.getParallaxedElementIds() != null && !model.getParallaxedElementIds().isEmpty()) {
            _elementView = new CustomSimpleDraweeView(getContext());
            _elementView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // FIT_CENTER keeps the whole element visible over the cropped background.
            _elementView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            _elementView.setImageURI(imageUri(model.getParallaxedElementIds(), width));
            addView(_elementView);
        } else if (!TextUtils.isEmpty(model.getParallaxedElementHtml())) {
            _htmlView = new TextView(getContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Full width but only as tall as its text, centred vertically in the cell.
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            _htmlView.setLayoutParams(lp);
            _htmlView.setGravity(Gravity.CENTER);
            _htmlView.setTextColor(Color.WHITE);
            _htmlView.setText(Html.fromHtml(model.getParallaxedElementHtml()));
            addView(_htmlView);
        }
    }

    @Override
    public void cellViewUpdatedTemp(CellViewItem<ImageCellViewModel> cellViewItem) {
        // An image is cheap to show, so the looping copy shows the same content.
        cellViewUpdated(cellViewItem);
    }

    /**
     * Returns null for no ids, or when CoverManager finds no non-empty id.
     */
    private Uri imageUri(List<String> imageIds, int width) {
        if (imageIds == null || imageIds.isEmpty()) {
            return null;
        }
        // The height of -1 becomes 0 in CoverManager, so only the width is fixed. For example,
        // 1080 asks for 1080x0. CoverManager also remembers this URL under the first id.
        String url = CoverManager.getInstance(getContext()).getImageURL(new Point(width, -1), imageIds, null, ConnectionHelper.KyashuOperation.FILL);
        return url != null ? Uri.parse(url) : null;
    }

    public CellViewItem<ImageCellViewModel> getCellViewItem() {
        return _cellViewItem;
    }

    @Override
    public void onClick(View v) {
        // A tap with no item yet, no action or no listener does nothing.
        if (_cellViewItem != null && _cellViewItem.getData().hasAction() && _cellViewItem.getCellViewListener() != null) {
            _cellViewItem.getCellViewListener().onCellViewClick(_cellViewItem);
        }
    }
}
