package com.ralvavan.storekit.view.cellview;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.storekit.data.cellviewDTO.CellViewDTO;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemView;

import java.text.SimpleDateFormat;

/**
 * Base CellView for all type of cell
 */
public abstract class BaseCellView<T extends CellViewDTO> extends StoreKitGenericItemView<T> {

    protected FrameLayout _coverFrameLayout;
    protected CacheSimpleDraweeView _coverAsyncImageView;
    protected TextView _titleTextView;
    protected TextView _subtitleTextView;
    protected LinearLayout _linearLayout;

    protected Point _imageDimens;

    protected T _dto;
    protected boolean _needUpdate;

    protected boolean _subtitleHidden;

    /**
     * This format is shared by every cell view and built once. The resources of whichever context
     * asks first decide the pattern.
     */
    protected static SimpleDateFormat sDateFormat = null;

    /**
     * Every constructor calls buildUI(). Subclass overrides of inflateLayout() and
     * initTextViewProperties() therefore run before subclass constructors and field initializers.
     */
    public BaseCellView(Context context) {
        super(context);
        buildUI();
    }

    public BaseCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildUI();
    }

    public BaseCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    public BaseCellView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildUI();
    }

    /**
     * Method called in constructor to init all views
     */
    protected void buildUI(){
        //first inflate layout
        inflateLayout();

        //then get all properties
        _titleTextView = (TextView) findViewById(R.id.item_cell_view_tv);
        _subtitleTextView = (TextView) findViewById(R.id.item_subtitle_cell_view_tv);
        _coverFrameLayout = (FrameLayout) findViewById(R.id.item_cell_view_cover_container);
        _coverAsyncImageView = (CacheSimpleDraweeView) findViewById(R.id.item_cell_view_asyncimage);
        _linearLayout = (LinearLayout) findViewById(R.id.item_cell_view_linearlayout);

        initTextViewProperties();
    }

    /**
     * layout should be inflate in this methode, in all sub classes
     */
    protected abstract void inflateLayout();

    /**
     * Method called in constructor to init all textviews properties
     */
    protected void initTextViewProperties(){

    }

    /**
     * Method called to init image, accordingly to computed dimensions
     * @param width image width
     * @param height image height
     */
    protected abstract void updateImage(int width, int height);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeight = getMeasuredHeight();
        int measuredWidth = getMeasuredWidth();
        // The measured size is used only when updateView gave no image dimension, and only from
        // the first measure with a non-zero side. updateImage is then called once until updateView
        // resets _imageDimens.
        if(_imageDimens == null && (measuredHeight > 0 || measuredWidth > 0)) {
            _imageDimens = new Point(measuredWidth, measuredHeight);
            updateImage(_imageDimens.x, _imageDimens.y);
        }
    }

    /**
     * Check if the given image width and height are valid
     * @param width image width
     * @param height image height
     * @return true if at least one of the given width and height is valid, false otherwise
     */
    protected boolean checkImageDimension(int width, int height){
        // Integer.MAX_VALUE is the marker updateView stores for a missing side, so it counts as
        // invalid just like zero.
        if( (width > 0 && width != Integer.MAX_VALUE) || (height > 0 &&  height != Integer.MAX_VALUE) ){
            return true;
        }
        return false;
    }

    /**
     * Update view properties accordingly to items and call update image method
     * @param dto cell properties
     */
    @Override
    public void updateView(T dto){
        this._dto = dto;
        _needUpdate = true;
        _imageDimens = null;
        if (_dto.getImageDimension() != null) {
            this._imageDimens = new Point();
            // Non-positive DTO sizes become MAX_VALUE. _imageDimens stays non-null, which stops
            // onMeasure from replacing it, and checkImageDimension rejects those sides.
            _imageDimens.x = _dto.getImageDimension().x > 0 ? _dto.getImageDimension().x : Integer.MAX_VALUE;
            _imageDimens.y = _dto.getImageDimension().y > 0 ? _dto.getImageDimension().y : Integer.MAX_VALUE;
        }

        Point layoutDimension = _dto.getLayoutDimension();
        if (layoutDimension != null) {

            int widthSpec = MeasureSpec.makeMeasureSpec(layoutDimension.x, MeasureSpec.EXACTLY);
            // Exact width with unbounded height gives each text view's full wrapped height.
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            _titleTextView.measure(widthSpec, heightSpec);
            _subtitleTextView.measure(widthSpec, heightSpec);

            int imageHeight = 0;
            // Image height is maxHeight minus the visible title (height plus top margin), the
            // visible subtitle and the bottom padding, and width is that height times ratio.
            // Example: 400 - (40 + 8) - 30 - 10 = 312, and with ratio 0.75 the width is 234.
            if(_dto.getRatio() > 0 && _dto.getMaxHeight() > 0){
                imageHeight = _dto.getMaxHeight();

                if(_titleTextView.getVisibility() == View.VISIBLE) {
                    imageHeight -= _titleTextView.getMeasuredHeight() + ((LinearLayout.LayoutParams) _titleTextView.getLayoutParams()).topMargin;
                }

                if(_subtitleTextView.getVisibility() == View.VISIBLE){
                    imageHeight -= _subtitleTextView.getMeasuredHeight();
                }

                imageHeight -= _linearLayout.getPaddingBottom();

                // This writes into the Point returned by getLayoutDimension().
                layoutDimension.x = Math.round(imageHeight * _dto.getRatio());
            }

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(layoutDimension.x, layoutDimension.y);
            if(_coverFrameLayout != null){
                _coverFrameLayout.getLayoutParams().width = layoutDimension.x;
            }
            // FrameLayout params are set on this view whatever the actual parent is.
            setLayoutParams(new FrameLayout.LayoutParams(params));

            // Without a positive ratio and maxHeight, imageHeight stays 0, so only the width can
            // pass checkImageDimension.
            updateImage(layoutDimension.x, imageHeight);
        } else if (_imageDimens != null) {
            updateImage(_imageDimens.x, _imageDimens.y);
        }
    }

    /**
     * Set TextView Alignment
     * @param textView textview to update
     * @param gravityValue alignement gravity value
     */
    protected void setTextViewAlignment(TextView textView, int gravityValue){
        ((LinearLayout.LayoutParams)textView.getLayoutParams()).gravity = gravityValue;
        textView.setGravity(gravityValue);
    }

    /**
     * Set TextView hidden or not
     * @param textView textview to update
     * @param hide true if should be hidden, false otherwise
     */
    protected void setTextViewHidden(TextView textView, boolean hide){
        textView.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /**
     * Return a date format object
     * @param context context used to read the date format resource
     * @return the shared date format
     */
    public static SimpleDateFormat getDateFormat(Context context) {
        if (sDateFormat == null) {
            String formatString = context.getResources().getString(R.string.cell_date_format);
            try {
                // An empty resource gives the default locale pattern. A malformed pattern throws,
                // and the catch falls back to the same default.
                sDateFormat = TextUtils.isEmpty(formatString) ? new SimpleDateFormat() : new SimpleDateFormat(formatString);
            } catch (Exception e) {
                e.printStackTrace();
                sDateFormat = new SimpleDateFormat();
            }
        }

        return sDateFormat;
    }

}
