/*
 * Drawee view with an optional placeholder background: a translucent tint of the theme's primary
 * color. The choice comes from the has_default_background XML attribute or from
 * setPlaceholderBackgroundEnabled. Only constructors that receive an AttributeSet read the
 * attribute, so views built with just a context or a hierarchy start with it off.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.ralvavan.dp.kioskwidgets.R;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class CustomSimpleDraweeView extends SimpleDraweeView {

    /**
     * Off by default; turning it on applies the tint at once.
     */
    private boolean _placeholderBackgroundEnabled;

    public CustomSimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public CustomSimpleDraweeView(Context context) {
        super(context);
    }

    public CustomSimpleDraweeView(Context context, AttributeSet attrs) {
        // Passes defStyle 0 on to the three-argument constructor so the custom attribute is still
        // read.
        this(context, attrs, 0);
    }

    public CustomSimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getCustomAttribute(attrs);
    }

    private void getCustomAttribute(AttributeSet attrs) {
        if (attrs != null) {

            // The TypedArray is recycled in finally so it is given back even if reading the value
            // throws.
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.cache_simple_drawee_view, 0 /* def style attr */, 0 /* def style res */);
            try {
                _placeholderBackgroundEnabled = ta.getBoolean(R.styleable.cache_simple_drawee_view_has_default_background, false);
            } finally {
                ta.recycle();
            }

            if (_placeholderBackgroundEnabled) {
                setColorFilterOnPlaceholder();
            }
        }
    }

    /**
     * Passing false does not clear a background that was already set; it only skips applying the
     * tint.
     */
    public void setPlaceholderBackgroundEnabled(boolean isPlaceholderBackgroundEnabled) {
        _placeholderBackgroundEnabled = isPlaceholderBackgroundEnabled;
        if (_placeholderBackgroundEnabled) {
            setColorFilterOnPlaceholder();
        }
    }

    private void setColorFilterOnPlaceholder() {
        // An alpha of 50 out of 255 gives the primary color at about 20 percent opacity.
        setBackgroundColor(ColorUtils.setAlphaComponent(getPrimaryColor(), 50));
    }

    private int getPrimaryColor() {
        TypedValue typedValue = new TypedValue();
        // Resolving references with true makes data hold the final color value rather than a
        // reference to it.
        getContext().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        return typedValue.data;
    }
}
