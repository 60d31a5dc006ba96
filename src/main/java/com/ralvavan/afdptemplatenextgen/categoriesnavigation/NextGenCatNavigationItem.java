/*
 * Builds a category navigation entry that shows the category's header picture behind its content.
 * The picture is covered by a horizontal fade in the app background colour and edged by thin top
 * and bottom lines. init puts the picture view at the back of the item. onMeasure and updateModel
 * decide when to fetch the picture, and loadPicture asks CoverManager for a URL sized to the view.
 * The _isPictureLoaded flag limits the fetch to once per category, at the first moment a size is
 * known.
 */
package com.ralvavan.afdptemplatenextgen.categoriesnavigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.BorderRoundedDraweeView;
import com.ralvavan.storekit.view.navigation.category.CategoryNavigationItemView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

/**
 * Category navigation item, with a background picture
 *
 */
public class NextGenCatNavigationItem extends CategoryNavigationItemView
{
    /**
     * Both paints are created in getBackgroundView and read by the picture view's onDraw;
     * _overlayPaint gets its gradient shader in that view's onMeasure.
     */
    protected Paint _borderPaint;
    protected Paint _overlayPaint;

    protected BorderRoundedDraweeView _backgroundDraweeView;

    /**
     * True once a fetch has been issued for the current category; updateModel clears it.
     */
    private boolean _isPictureLoaded;

    public NextGenCatNavigationItem(Context context)
    {
        super(context);
    }

    public NextGenCatNavigationItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NextGenCatNavigationItem(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public NextGenCatNavigationItem(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void init()
    {
        super.init();
        // Index 0 puts the picture first among the children, so it is drawn beneath the views
        // added by super.init.
        addView(getBackgroundView(), 0);
    }


    public View getBackgroundView()
    {
        _overlayPaint = new Paint();

        _borderPaint = new Paint();
        _borderPaint.setColor(getResources().getColor(R.color.app_solid_primary_color));

        // The picture view draws its image, then the one-pixel border lines, then the gradient
        // over its whole area, borders included.
        _backgroundDraweeView = new BorderRoundedDraweeView(getContext())
        {
            protected int backgroundColor;
            protected LinearGradient shader;

            @Override
            public void initPaint()
            {
                super.initPaint();
                backgroundColor = getContext().getResources().getColor(R.color.app_solid_background);
            }

            @Override
            protected void onDraw(Canvas canvas)
            {
                super.onDraw(canvas);

                if (NextGenCatNavigationItem.this._borderPaint != null)
                {
                    // Draw the top border.
                    canvas.drawRect(0, 0, getWidth(), 1, NextGenCatNavigationItem.this._borderPaint);
                    // Draw the bottom border.
                    canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), NextGenCatNavigationItem.this._borderPaint);
                }

                if(NextGenCatNavigationItem.this._overlayPaint != null)
                    canvas.drawPaint(NextGenCatNavigationItem.this._overlayPaint);
            }

            // The gradient spans the measured width, so it is rebuilt on each measure. It starts
            // as the background colour at the left edge, drops to alpha 230 at 55% of the width
            // and reaches alpha 150 at the right, keeping the colour's RGB throughout. The first
            // stop keeps whatever alpha the colour resource has.
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
            {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                //to draw gradient correctly
                shader = new LinearGradient(0,0, this.getMeasuredWidth(), 0,
                        new int[] {
                                backgroundColor,
                                Color.argb(230, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor)),
                                Color.argb(150, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor)) },
                        new float[] { 0, 0.55f, 1 }, Shader.TileMode.CLAMP);

                NextGenCatNavigationItem.this._overlayPaint.setShader(shader);
            }
        };
        // Relies on super.init having already added a view with this id, since the findViewById
        // result is used directly. The item's lines come from the picture view instead of this
        // separator.
        findViewById(R.id.category_navigation_separator).setVisibility(GONE);

        GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(getResources());
        _backgroundDraweeView.setBorderColor(Color.TRANSPARENT);
        // Images fade in over 300 ms and are centre-cropped to fill the item.
        _backgroundDraweeView.setHierarchy(hierarchyBuilder.setFadeDuration(300).
                setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP).build());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        _backgroundDraweeView.setLayoutParams(params);
        // Makes the item itself transparent so only the picture view and its overlay show as
        // background.
        setBackgroundColor(Color.TRANSPARENT);
        return _backgroundDraweeView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Loads on the first measure after a category is set; later measure passes do nothing
        // until updateModel clears the flag.
        if (_currentCategory != null && !_isPictureLoaded)
            loadPicture(getMeasuredWidth(), getMeasuredHeight());
    }


    @Override
    public void updateModel(Category category)
    {
        super.updateModel(category);
        _isPictureLoaded = false;
        // If the view already has a size, the picture is fetched now; otherwise the next onMeasure
        // fetches it.
        if (getHeight() > 0 || getWidth() > 0)
            loadPicture(getWidth(), getHeight());
    }

    private void loadPicture(int width, int height)
    {
        // Set first, so every later onMeasure skips loading until updateModel resets it.
        _isPictureLoaded = true;
        // A side that is zero or negative is passed as -1; for example a 0 by 300 view gives (-1,
        // 300).
        Point point = new Point(width > 0 ? width : -1, height > 0 ? height : -1);
        String cacheAlphaUrl = CoverManager.getInstance(getContext()).getImageURLFromCache(point, _currentCategory.getHeaderImagesIds(), null);
        // Both URLs come from the category's header image ids. The first is looked up in
        // CoverManager's cache, and the second is built with the FILL operation; setImageUrl is
        // handed both.
        String alphaImageUrl = CoverManager.getInstance(getContext()).getImageURL(point, _currentCategory.getHeaderImagesIds(), null, ConnectionHelper.KyashuOperation.FILL);

        _backgroundDraweeView.setImageUrl(cacheAlphaUrl, alphaImageUrl);
    }
}
