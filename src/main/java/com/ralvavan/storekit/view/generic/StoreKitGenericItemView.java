package com.ralvavan.storekit.view.generic;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * @brief StoreKitGenericItemView This class represent a generic item view. It will handle any type of data.
 */
public abstract class StoreKitGenericItemView<T> extends FrameLayout {
    /**
     * @brief The data associated with the view.
     */
    protected T _data;

    /**
     * Constructor.
     * @param context The context of the view.
     */
    public StoreKitGenericItemView(Context context) {
        this(context, null);
    }

    /**
     * @brief Constructor.
     * @param context The context of the view.
     * @param attrs The AttributeSet for the view.
     */
    public StoreKitGenericItemView(Context context, AttributeSet attrs) {
        // The one- and two-argument constructors end here with defStyleAttr -1. Subclass setup is
        // therefore needed only here and in the four-argument constructor, which does not pass
        // through this one.
        this(context, attrs, -1);
    }

    /**
     * @brief Constructor.
     * @param context The context of the view.
     * @param attrs The AttributeSet for the view.
     * @param defStyleAttr The default style attribute.
     */
    public StoreKitGenericItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @brief Constructor.
     * @param context The context of the view.
     * @param attrs The AttributeSet for the view.
     * @param defStyleAttr The default style attribute.
     * @param defStyleRes The default style ressources.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StoreKitGenericItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Only available from Lollipop, which the annotation marks.
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * @brief Update the view with the new data.
     * @param data The data for the view.
     */
    public abstract void updateView(T data);
}
