/*
 * Draws a one-stroke border around the area the image really fills, but only when that area
 * differs from the drawable's bounds, for example when the image is letterboxed inside the view.
 * The border paint is built once by every constructor and can be recolored, and it draws after the
 * parent's drawing so it sits on top of the image.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.ralvavan.dp.kioskwidgets.R;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

public class BorderRoundedDraweeView extends CacheSimpleDraweeView {

    /**
     * Stroke paint used for the border; starts with the resource color and changes through
     * setBorderColor.
     */
    protected Paint _borderLinePaint;

    /**
     * Reused on every draw so that onDraw allocates no new rectangle.
     */
    protected RectF _imageBounds = new RectF();

    public BorderRoundedDraweeView(Context context) {
        super(context);
        initPaint();
    }

    public BorderRoundedDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public BorderRoundedDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public BorderRoundedDraweeView(Context context,
                            GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        initPaint();
    }

    /**
     * Called from each constructor; must run before onDraw or setBorderColor, which both use the
     * paint.
     */
    public void initPaint() {
        _borderLinePaint = new Paint();
        _borderLinePaint.setColor(getContext().getResources().getColor(R.color.rounded_draweeview_color));
        _borderLinePaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int color) {
        _borderLinePaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Fills the reused rectangle with the region the hierarchy actually draws the image in.
        getHierarchy().getActualImageBounds(_imageBounds);

        Rect drawableBounds = getDrawable().getBounds();
        // If the image fills the whole drawable, no border is drawn.
        if (!(_imageBounds.left == drawableBounds.left && _imageBounds.top == drawableBounds.top
                && _imageBounds.right == drawableBounds.right && _imageBounds.bottom == drawableBounds.bottom)) {
            // Shifts the bounds by the padding so the border lines up with where the image appears
            // inside the view.
            _imageBounds.offset(getPaddingLeft(), getPaddingTop());

            // Round the right edge and widen it by one pixel when it meets the drawable's right edge
            _imageBounds.right = Math.round(_imageBounds.right);
            // Example: a right edge of 99.6 rounds to 100, and if the drawable's right edge is
            // also 100 the border is drawn at 101.
            if (_imageBounds.right == getDrawable().getBounds().right) {
                _imageBounds.right++;
            }
            canvas.drawRect(_imageBounds, _borderLinePaint);
        }
    }


}
